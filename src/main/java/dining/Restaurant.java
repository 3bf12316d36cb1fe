/*
 * A plain holder for one restaurant with public mutable fields. meals lists its FilterForm
 * entries, each carrying copies of this restaurant's details. RestTab's row reads name, category,
 * phone and listImageUrl.
 */
package dining;

import java.util.ArrayList;

/**
 * A restaurant of the restaurant list, with its meals.
 */
public class Restaurant {
    public String name;
    public String category;
    public String property;
    public String location;
    public String listImage;
    public String logo;
    public String prideraCard;
    public String chapiCard;
    public String description;
    public String shareText;
    public String phone;
    public String listImageUrl;
    public String[] images;
    public String[] services;
    public ArrayList<FilterForm> meals;
    public String offPeriod;
    public String averagePrice;
    public String note;
    public String linkUrl;
}
