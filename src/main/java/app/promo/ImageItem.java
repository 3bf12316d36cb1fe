/*
 * Abstract image source whose subclasses supply a URL for each page.
 */
package app.promo;

public abstract class ImageItem {

    public abstract String getUrl();
}
