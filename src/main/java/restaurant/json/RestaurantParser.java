/*
 * Turns one meal JSON object into a FilterForm and first copies the owning restaurant's display
 * fields into it. The restaurant comes from the caller. Failing that, it comes from a nested
 * "Restaurant" object parsed by StoreParser.parseStore. StoreParser calls back here for each entry
 * of its meals array.
 */
package restaurant.json;

import dining.FilterForm;
import dining.Restaurant;

import static app.ui2.UiUtils.hasValue;
import static app.ui2.UiUtils.toStringArray;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantParser {

    public static FilterForm parseMeal(JSONObject jsonObject, Restaurant store) throws JSONException {
        // With no store passed and no "Restaurant" key, the meal keeps its restaurant fields
        // unset.
        if (store == null && hasValue(jsonObject, "Restaurant")) {
            store = StoreParser.parseStore(jsonObject.getJSONObject("Restaurant"));
        }
        FilterForm meal = new FilterForm();
        if (store != null) {
            meal.restaurantName = store.name;
            meal.restaurantProperty = store.property;
            meal.restaurantLocation = store.location;
            meal.logo = store.logo;
            meal.phone = store.phone;
            meal.linkUrl = store.linkUrl;
        }

        // Each optional key yields null when hasValue rejects it.
        meal.name = hasValue(jsonObject, "name") ? jsonObject.getString("name") : null;
        meal.priceText = hasValue(jsonObject, "priceText") ? jsonObject.getString("priceText") : null;
        meal.price = hasValue(jsonObject, "price") ? jsonObject.getString("price") : null;
        meal.info = hasValue(jsonObject, "info") ? jsonObject.getString("info") : null;
        meal.description = hasValue(jsonObject, "description") ? jsonObject.getString("description") : null;
        meal.note = hasValue(jsonObject, "note") ? jsonObject.getString("note") : null;
        meal.shareText = hasValue(jsonObject, "shareText") ? jsonObject.getString("shareText") : null;
        // recommend and list_image are read without a guard. org.json throws JSONException when
        // such a key is missing, which aborts this parse and any enclosing store parse.
        meal.recommend = jsonObject.getBoolean("recommend");
        meal.listImage = jsonObject.getString("list_image");
        // listImage and listImageUrl both end up holding the list_image string.
        meal.listImageUrl = hasValue(jsonObject, "list_image") ? jsonObject.getString("list_image") : null;

        // Without images, the field keeps whatever FilterForm's constructor left in it.
        if (hasValue(jsonObject, "images")) {
            meal.images= toStringArray(jsonObject.getJSONArray("images"));
        }
        return meal;
    }
}
