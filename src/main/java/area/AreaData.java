/*
 * Holds the parsed areas as districts keyed by name, each a DistrictData of ZipCodeData entries;
 * the LinkedHashMap returns names in the order they were first added.
 */
package area;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cities and counties by name, in the order of the data file.
 */
public class AreaData {
    private final Map<String, DistrictData> districts = new LinkedHashMap<>();

    /**
     * A district is created on its first sub-district; a repeated sub-district name replaces the
     * earlier entry, since DistrictData keys its map by name.
     */
    void add(String district, String subDistrict, String zipCode) {
        DistrictData data = districts.get(district);
        if (data == null) {
            data = new DistrictData();
            districts.put(district, data);
        }
        data.add(new ZipCodeData(subDistrict, zipCode));
    }

    public String[] getDistrictNames() {
        return districts.keySet().toArray(new String[0]);
    }

    public Map<String, DistrictData> getDistricts() {
        return districts;
    }
}
