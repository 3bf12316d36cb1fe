/*
 * A built tab: kind and title from its TabInfo, plus the TabContent that makes its page.
 */
package dining;

public class TabItem {
    protected int kind;
    protected String title;
    protected TabContent content;
}
