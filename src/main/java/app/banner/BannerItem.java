package app.banner;

/**
 * One entry of the dm reply.
 */
public class BannerItem {
    public String id;
    public String name;
    public String imageSrc;
    public String activeTime;
    public String inactiveTime;
    public String info;
    public String link;
}
