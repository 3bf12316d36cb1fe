/*
 * Image item that returns a URL held in a public mutable field.
 */
package app.promo;

public class UrlImageItem extends ImageItem {

    public String url;

    @Override
    public String getUrl() {
        return url;
    }
}
