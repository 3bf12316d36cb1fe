/*
 * An immutable pair of a sub-district name and its postal code; DistrictData uses the name as its
 * map key.
 */
package area;

/**
 * One sub-district and its postal code.
 */
public class ZipCodeData {
    private final String name;
    private final String zipCode;

    public ZipCodeData(String name, String zipCode) {
        this.name = name;
        this.zipCode = zipCode;
    }

    public String getName() {
        return name;
    }

    public String getZipCode() {
        return zipCode;
    }
}
