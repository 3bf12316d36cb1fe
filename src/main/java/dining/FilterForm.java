package dining;

/**
 * A meal, with the name, property, location, logo, phone and link of its restaurant copied in.
 */
public class FilterForm {
    public String restaurantName;
    public String restaurantProperty;
    public String restaurantLocation;
    public String logo;
    public String name;
    public String priceText;
    public String price;
    public String info;
    public String description;
    public String note;
    public String shareText;
    public boolean recommend;
    public String listImage;
    public String listImageUrl;
    public String[] images;
    public String hours;
    public String phone;
    public String linkUrl;
}
