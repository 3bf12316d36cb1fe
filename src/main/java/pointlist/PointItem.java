package pointlist;

/**
 * One purchase row: date, shop, amount/points as HTML, and the e-cash used.
 */
public class PointItem {
    public String title;
    public String subtitle;
    public String body;
    public String footer;
}
