package app.event;

/**
 * One event of the activity list; activeTime and inactiveTime are formatted as month/day.
 */
public class EventItem {
    public String id;
    public String type;
    public String listImage;
    public String image;
    public String title;
    public String location;
    public String content;
    public String note;
    public String shareText;
    public String activeTime;
    public String inactiveTime;
    public String duration;
}
