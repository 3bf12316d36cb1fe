package app.booking;

/**
 * Plain holder with no checks, so quantity can be any int, including zero or negative.
 */
public class BookingEntry {

    public String title;
    public int quantity;
}
