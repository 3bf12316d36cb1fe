package app.booking;

/**
 * Plain holder with no checks, so categoryId can be any int, including zero or negative.
 */
public class BookingEntry {

    public String title;
    public int categoryId;
}
