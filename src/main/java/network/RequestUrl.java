/*
 * Walks a list of base URLs in order, each with the same suffix appended, and keeps the current
 * choice so get returns it until next advances.
 */
package network;

public class RequestUrl
{
    private String current;
    private String[] urls;
    private String suffix;
    private int index = -1;

    public RequestUrl(String[] urls, String suffix)
    {
        this.urls = urls;
        this.suffix = suffix;
    }

    /**
     * With urls {a, b} and suffix /x, get gives a/x and next gives b/x. A further next returns
     * null and current stays b/x.
     */
    public String next() {
        if (hasNext()) {
            index += 1;
            current = urls[index] + suffix;
            return current;
        }
        else {
            return null;
        }
    }
    public String get() {
        if (current == null) {
            current = next();
        }
        return current;
    }
    public boolean hasNext() {
        return index + 1 < urls.length;
    }
}
