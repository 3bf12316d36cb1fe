/*
 * Turns a link string of the form "head/sub;id" into a LinkTarget with numeric group and target
 * codes. The head before '/' picks the group, and for activity and notification heads the sub part
 * picks the target. The text after the first ';' becomes targetId. A string with no second
 * ';'-separated part, or one that throws while being parsed, gives null.
 */
package app.promo;

public class LinkParser {

    public static LinkTarget parse(String linkText) {
        if (linkText == null || linkText.isEmpty()) {
            return null;
        }
        LinkTarget result = null;
        try {
            String[] parts = linkText.split(";");
            // Java's split drops trailing empty strings, so "activity/promo;" yields one part and
            // returns null, as does text with no ';'.
            if (parts.length > 1) {
                String[] segments = parts[0].split("/");
                int group = -1;
                int target = -1;
                // Example: "activity/promo;42" gives group 0, target 1, targetId "42", and
                // "commodity;7" gives group 2, target -1. An unknown head keeps group -1 but still
                // produces a LinkTarget. "activity;42" has no segments[1], so the index throws,
                // the catch logs it and null comes back.
                if (segments[0].equals("activity")) {
                    group = 0;
                    if (segments[1].equals("global")) {
                        target = 0;
                    }
                    else if (segments[1].equals("promo")) {
                        target = 1;
                    }
                    else if (segments[1].equals("msg")) {
                        target = 2;
                    }
                }
                else if (segments[0].equals("notification")) {
                    group = 1;
                    if (segments[1].equals("message")) {
                        target = 0;
                    }
                }
                else if (segments[0].equals("commodity")) {
                    group = 2;
                }
                else if (segments[0].equals("commodity_classify")) {
                    group = 9;
                }
                else if (segments[0].equals("memberActivity")) {
                    group = 3;
                }
                else if (segments[0].equals("couponList")) {
                    group = 4;
                }
                else if (segments[0].equals("option_card")) {
                    group = 5;
                }
                else if (segments[0].equals("mealList")) {
                    group = 6;
                }
                else if (segments[0].equals("dm")) {
                    group = 7;
                }
                else if (segments[0].equals("ecashList")) {
                    group = 13;
                }
                else if (segments[0].equals("herf")) {
                    group = 8;
                }
                else if (segments[0].equals("coupon")) {
                    group = 10;
                }
                else if (segments[0].equals("loyalty")) {
                    group = 11;
                }
                else if (segments[0].equals("giftRedemption")) {
                    group = 12;
                }
                // Everything after the second ';' is dropped, because only parts[1] becomes
                // targetId.
                result = new LinkTarget();
                result.group = group;
                result.target = target;
                result.targetId = parts[1];
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
