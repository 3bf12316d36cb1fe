package area;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A city or county with its sub-districts, in the order of the data file.
 */
public class DistrictData {
    private final Map<String, ZipCodeData> zipCodes = new LinkedHashMap<>();

    void add(ZipCodeData zipCode) {
        zipCodes.put(zipCode.getName(), zipCode);
    }

    public String[] getSubDistrictNames() {
        return zipCodes.keySet().toArray(new String[0]);
    }

    public Map<String, ZipCodeData> getZipCodes() {
        return zipCodes;
    }
}
