/*
 * Registers Firebase encoders so an ItemList encodes as an object whose "items" field holds its
 * entries, and each Item, having no fields, as an empty object; CONFIG is the shared instance to
 * pass to an encoder builder.
 */
package app.model;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

/**
 * Encoders for ItemList: {"items": [...]}, each Item as an empty object.
 */
final class ItemListEncoderConfig implements Configurator {

    static final Configurator CONFIG = new ItemListEncoderConfig();

    @Override
    public void configure(EncoderConfig<?> config) {
        config.registerEncoder(ItemList.class, (ObjectEncoder<ItemList>) (value, context) -> context.add("items", value.getItems()));
        config.registerEncoder(Item.class, (ObjectEncoder<Item>) (value, context) -> { });
    }
}
