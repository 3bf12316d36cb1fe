package network;

/**
 * One named parameter of a SOAP call, added to the request body in list order.
 */
public class SoapParam
{
    private String name;
    private String value;

    public SoapParam(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
