// Stand-in for the unserved ksoap2 library, written from its callers (network.BaseSoapRequest).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes the outgoing SoapObject as a SOAP 1.1 envelope and reads the response body back into
 * SoapObject / SoapPrimitive / SoapFault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    // .NET services expect the method's children in the method's namespace.
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The result of the call: the first child of the response element.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        if (response == null || response.propertyValues.isEmpty()) {
            return null;
        }
        return response.propertyValues.get(0);
    }

    public String write() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header />");
        sb.append("<v:Body>");
        String tag = dotNet ? body.name : "n0:" + body.name;
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(body.namespace)).append("\">");
        for (int i = 0; i < body.propertyNames.size(); i++) {
            String name = body.propertyNames.get(i);
            Object value = body.propertyValues.get(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\" />");
            }
            else {
                sb.append('<').append(name).append(" i:type=\"d:string\">").append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
        sb.append("</").append(tag).append('>');
        sb.append("</v:Body>");
        sb.append("</v:Envelope>");
        return sb.toString();
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        }
        catch (ParserConfigurationException | SAXException e) {
            throw new XmlPullParserException(e.getMessage());
        }
        Element body = firstChild(document.getDocumentElement(), "Body");
        if (body == null) {
            throw new XmlPullParserException("soap:Body expected");
        }
        Element first = firstChild(body, null);
        if (first == null) {
            bodyIn = null;
        }
        else if ("Fault".equals(first.getLocalName())) {
            bodyIn = new SoapFault(text(firstChild(first, "faultcode")), text(firstChild(first, "faultstring")));
        }
        else {
            bodyIn = read(first);
        }
    }

    private static Object read(Element element) {
        if (firstChild(element, null) == null) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                object.addProperty(node.getLocalName(), read((Element) node));
            }
        }
        return object;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
