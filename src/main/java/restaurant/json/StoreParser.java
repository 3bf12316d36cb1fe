/*
 * Builds a Restaurant from one store JSON object, copying its text fields, its images and services
 * arrays, and then its meals. The fields are set first because RestaurantParser.parseMeal parses
 * each "Meals" entry with this restaurant passed in and reads those fields from it. parseMeal can
 * also call back into parseStore when it gets no store and finds a nested "Restaurant" key. A
 * JSONException from an unguarded key stops the whole parse.
 */
package restaurant.json;

import dining.FilterForm;
import dining.Restaurant;

import static app.ui2.UiUtils.hasValue;
import static app.ui2.UiUtils.toStringArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreParser {
    public static Restaurant parseStore(JSONObject jsonObject) throws JSONException {
        Restaurant restaurant = new Restaurant();
        // Each optional key yields null when hasValue rejects it, so users of Restaurant must
        // allow null names, phones and other text fields.
        restaurant.name = hasValue(jsonObject, "name") ? jsonObject.getString("name") : null;
        restaurant.category = hasValue(jsonObject, "category") ? jsonObject.getString("category") : null;
        restaurant.property = hasValue(jsonObject, "property") ? jsonObject.getString("property") : null;
        restaurant.location = hasValue(jsonObject, "location") ? jsonObject.getString("location") : null;
        // list_image is read without a guard, so a missing key throws JSONException, even though
        // listImageUrl below checks the same key first.
        restaurant.listImage = jsonObject.getString("list_image");
        restaurant.logo = hasValue(jsonObject, "logo") ? jsonObject.getString("logo") : null;
        restaurant.prideraCard = hasValue(jsonObject, "prideraCard") ? jsonObject.getString("prideraCard") : null;
        restaurant.chapiCard = hasValue(jsonObject, "chapiCard") ? jsonObject.getString("chapiCard") : null;
        restaurant.description = hasValue(jsonObject, "description") ? jsonObject.getString("description") : null;
        restaurant.shareText = hasValue(jsonObject, "shareText") ? jsonObject.getString("shareText") : null;
        restaurant.phone = hasValue(jsonObject, "phone") ? jsonObject.getString("phone") : null;
        restaurant.listImageUrl = hasValue(jsonObject, "list_image") ? jsonObject.getString("list_image") : null;
        restaurant.offPeriod = hasValue(jsonObject, "offPeriod") ? jsonObject.getString("offPeriod") : null;
        restaurant.averagePrice = hasValue(jsonObject, "averagePrice") ? jsonObject.getString("averagePrice") : null;
        restaurant.note = hasValue(jsonObject, "note") ? jsonObject.getString("note") : null;
        restaurant.linkUrl = hasValue(jsonObject, "linkUrl") ? jsonObject.getString("linkUrl") : null;
        // When images or services is missing, the field keeps what the Restaurant constructor
        // left.
        if (hasValue(jsonObject, "images")) {
            restaurant.images = toStringArray(jsonObject.getJSONArray("images"));
        }
        if (hasValue(jsonObject, "services")) {
            restaurant.services = toStringArray(jsonObject.getJSONArray("services"));
        }
        if (hasValue(jsonObject, "Meals")) {
            JSONArray jsonArray = jsonObject.getJSONArray("Meals");
            // An empty Meals array leaves restaurant.meals untouched rather than setting an empty
            // list. With two entries the loop runs for i = 0 and 1 and stores a list of size two.
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<FilterForm> meals = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Passes the store being built, so each meal copies its name, property,
                    // location, logo, phone and link, which are set above, and skips any nested
                    // "Restaurant" key.
                    FilterForm meal = RestaurantParser.parseMeal(jsonArray.getJSONObject(i), restaurant);
                    meals.add(meal);
                }
                // The list is assigned only after every meal has parsed, so the restaurant never
                // holds a partial list.
                restaurant.meals = meals;
            }
        }
        return restaurant;
    }
}
