package app.event;

/**
 * One event of the getEventList reply. Numbers are boxed: an absent key leaves null.
 */
public class EventDetailItem {
    public String eventId;
    public Integer type;
    public Integer actionType;
    public String title;
    public String thumbnailUrl;
    public String imageUrl;
    public String detail;
    public String linkText;
    public String description;
    public String shareContent;
    public String registerUrl;
    public Long startTime;
    public Long endTime;
    public String dateText;
}
