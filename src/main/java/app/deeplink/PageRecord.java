/*
 * A plain record of page text fields, a url, date and author strings, and a link target.
 */
package app.deeplink;

import app.promo.LinkTarget;

public class PageRecord {
    public String title;
    public String subtitle;
    public String body;
    public String url;
    public String date;
    public String author;
    public LinkTarget link;
}
