/*
 * Plain mutable record for one notification, shared by the list, the pager and the stored read
 * state.
 */
package app.notification;

public class NotificationItem {
    public String type;
    public String category;
    public String title;
    public String time;
    public String content;
    public String id;
    public boolean isRead;
}
