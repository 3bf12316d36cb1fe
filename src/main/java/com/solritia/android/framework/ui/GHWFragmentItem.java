/*
 * Groups an optional left button, right button and title string, built directly or through the
 * create factory.
 */
package com.solritia.android.framework.ui;

public class GHWFragmentItem {

    public GHWButton rightButton = null;
    public GHWButton leftButton = null;
    public String title =  "";

    public GHWFragmentItem(GHWButton left,GHWButton right,String theTitle){
        rightButton = right;
        leftButton = left;
        title = theTitle;
    }

    public static GHWFragmentItem create(GHWButton left,GHWButton right,String theTitle){
        return new GHWFragmentItem(left,right,theTitle);
    }

}
