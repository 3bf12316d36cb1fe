package app.model;

import builders.EncoderBuilder;
import com.google.auto.value.AutoValue;
import encoding.Encoder;

import java.util.List;

/**
 * AutoValue generates the AutoValue_ItemList implementation, including equals and hashCode.
 */
@AutoValue
public abstract class ItemList {
    public abstract List<Item> getItems();

    public static ItemList of(List<Item> items) {
        return new AutoValue_ItemList(items);
    }

    /**
     * Builds a new encoder on every call, using ItemListEncoderConfig.CONFIG with setOption(true).
     */
    public static Encoder defaultOptions() {
        return new EncoderBuilder()
                .configure(ItemListEncoderConfig.CONFIG)
                .setOption(true)
                .build();
    }
}
