/*
 * One entry of the tag list reply; TabsFragment copies kind and title into a TabItem.
 */
package dining;

public class TabInfo {
    public int kind;
    public String title;
}
