package restaurant.json;

import dining.FilterForm;
import dining.Restaurant;

import static app.ui2.UiUtils.hasValue;
import static app.ui2.UiUtils.toStringArray;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantParser {

    /**
     * Builds a meal entry; store may be null, in which case a nested "Restaurant" object is parsed
     * if present.
     */
    public static FilterForm parseRestaurant(JSONObject jsonObject, Restaurant store) throws JSONException {
        // A caller-supplied store wins, so meals parsed by StoreParser do not parse their parent
        // store again.
        if (store == null && hasValue(jsonObject, "Restaurant")) {
            store = StoreParser.parseStore(jsonObject.getJSONObject("Restaurant"));
        }
        FilterForm restaurant = new FilterForm();
        // With no store, the restaurant fields stay at FilterForm defaults.
        if (store != null) {
            restaurant.restaurantName = store.name;
            restaurant.restaurantProperty = store.property;
            restaurant.restaurantLocation = store.location;
            restaurant.logo = store.logo;
            restaurant.phone = store.phone;
            restaurant.linkUrl = store.linkUrl;
        }

        restaurant.name = hasValue(jsonObject, "name") ? jsonObject.getString("name") : null;
        restaurant.priceText = hasValue(jsonObject, "priceText") ? jsonObject.getString("priceText") : null;
        restaurant.price = hasValue(jsonObject, "price") ? jsonObject.getString("price") : null;
        restaurant.info = hasValue(jsonObject, "info") ? jsonObject.getString("info") : null;
        restaurant.description = hasValue(jsonObject, "description") ? jsonObject.getString("description") : null;
        restaurant.note = hasValue(jsonObject, "note") ? jsonObject.getString("note") : null;
        restaurant.shareText = hasValue(jsonObject, "shareText") ? jsonObject.getString("shareText") : null;
        // No presence check: a missing "recommend" or "list_image" key throws JSONException and
        // aborts the whole parse.
        restaurant.recommend = jsonObject.getBoolean("recommend");
        restaurant.listImage = jsonObject.getString("list_image");
        restaurant.listImageUrl = hasValue(jsonObject, "list_image") ? jsonObject.getString("list_image") : null;

        // When "images" is absent, images keeps its FilterForm default.
        if (hasValue(jsonObject, "images")) {
            restaurant.images= toStringArray(jsonObject.getJSONArray("images"));
        }
        return restaurant;
    }
}
