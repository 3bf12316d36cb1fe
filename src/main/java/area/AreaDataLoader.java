package area;

import android.content.Context;

import app.ui2.UiUtils;

/**
 * Reads the "area" asset: one "city,sub-district,zip code" line per sub-district. Runs off the
 * main thread.
 */
public class AreaDataLoader {
    public static final String ASSET = "area";

    public static AreaData load(Context context) {
        AreaData data = new AreaData();
        String raw = UiUtils.readAssetAsString(context, ASSET);
        if (raw != null) {
            for (String line : raw.split("\n")) {
                String[] parts = line.trim().split(",");
                if (parts.length == 3) {
                    data.add(parts[0], parts[1], parts[2]);
                }
            }
        }
        return data;
    }
}
