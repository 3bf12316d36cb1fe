/*
 * Wraps a private HashSet that starts as null; NavigationFragment creates one in
 * onActivityCreated.
 */
package app.ui;

import java.util.HashSet;

public class ItemSetHolder {
    private HashSet<Object> items = null;
}
