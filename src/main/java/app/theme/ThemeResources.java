/*
 * Resolves colour-state-list and drawable attributes of a styled TypedArray through
 * AppCompatResources when the attribute references a resource. Otherwise it falls back to the
 * TypedArray's own value. Both methods apply the same three checks in the same order.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class ThemeResources {
    /**
     * Prefers the resource id through AppCompatResources. Falls back to the TypedArray value when the
     * attribute is absent, inline (id 0), or the lookup returns null.
     */
    public static ColorStateList resolveColorStateList(Context context, TypedArray attrs, int index) {
        if (attrs.hasValue(index)) {
            int id = attrs.getResourceId(index, 0);
            if (id != 0) {
                ColorStateList res = AppCompatResources.getColorStateList(context, id);
                if (res != null) {
                    return res;
                }
            }
        }
        return attrs.getColorStateList(index);
    }

    /**
     * Follows the order of resolveColorStateList: a referenced id goes through
     * AppCompatResources.getDrawable, and a missing or inline value, or a null lookup, falls back
     * to attrs.getDrawable.
     */
    public static Drawable resolveDrawable(Context context, TypedArray attrs, int index) {
        if (attrs.hasValue(index)) {
            int id = attrs.getResourceId(index, 0);
            if (id != 0) {
                Drawable res = AppCompatResources.getDrawable(context, id);
                if (res != null) {
                    return res;
                }
            }
        }
        return attrs.getDrawable(index);
    }
}
