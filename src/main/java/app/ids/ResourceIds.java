/*
 * Publishes one string resource id as a shared public constant.
 */
package app.ids;

import com.pridera.tw.R;

public final class ResourceIds {

    public static final int mapServiceIdRes = R.string.get_map_service_id;
}
