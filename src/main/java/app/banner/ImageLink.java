package app.banner;

/**
 * An image with the link it opens (movie-entrance).
 */
public class ImageLink {
    public String image;
    public String link;
}
