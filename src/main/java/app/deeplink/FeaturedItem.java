/*
 * An ImageItem carrying title, subtitle and body text plus a link target; getUrl returns the title
 * field.
 */
package app.deeplink;

import app.promo.ImageItem;
import app.promo.LinkTarget;

public class FeaturedItem extends ImageItem {
    public String title;
    public String subtitle;
    public String body;
    public LinkTarget link;

    @Override
    public String getUrl() {
        return title;
    }
}
