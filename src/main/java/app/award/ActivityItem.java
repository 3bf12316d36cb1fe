package app.award;

/**
 * One prize-draw activity of the GetMemberActive reply. Dates are epoch milliseconds as text;
 * awards is the AWARDS JSON text.
 */
public class ActivityItem {
    public String activeId;
    public String activeCode;
    public String activeTitle;
    public String activeRule;
    public String activeAttention;
    public String eventStartDate;
    public String eventEndDate;
    public String iconImg;
    public String outerImg;
    public String innerImg;
    public String awards;
}
