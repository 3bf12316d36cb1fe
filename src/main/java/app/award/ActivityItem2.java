package app.award;

/**
 * One loyalty (stamp) activity of the GetLoyalty_list reply; awardType is coupon, ecash or
 * userpoint and pointLevel the number of stamps to collect.
 */
public class ActivityItem2 {
    public String id;
    public String code;
    public String title;
    public String listImg;
    public String awardImg;
    public String stampImg;
    public String info;
    public String startDate;
    public String endDate;
    public String activeTime;
    public String awardType;
    public String pointLevel;
    public String awardPoint;
    public String limit;
    public String awardActiveCode;
    public String couponName;
    public String couponCode;
    public String couponEndDate;
    public String couponInfo;
}
