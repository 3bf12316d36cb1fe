/*
 * Wraps a list of items in an AutoValue value type and supplies a JSON encoder, configured by
 * ItemListEncoderConfig.CONFIG, that leaves null fields out of the output.
 */
package app.model;

import com.google.auto.value.AutoValue;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.List;

@AutoValue
public abstract class ItemList {
    public abstract List<Item> getItems();

    /**
     * The only way to build an instance; callers never see the generated implementation class.
     */
    public static ItemList of(List<Item> items) {
        return new AutoValue_ItemList(items);
    }

    /**
     * Builds a new encoder on every call, using ItemListEncoderConfig.CONFIG with ignoreNullValues(true).
     */
    public static DataEncoder createDataEncoder() {
        return new JsonDataEncoderBuilder()
                .configureWith(ItemListEncoderConfig.CONFIG)
                .ignoreNullValues(true)
                .build();
    }
}
