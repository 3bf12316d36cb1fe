/*
 * A horizontal title bar with a grey gradient background: a left button column, a centred bold
 * title and a right button column, set between blank spacer views. Each column holds an invisible
 * placeholder button with a fixed id. setLeftButton and setRightButton swap in a new button at the
 * same place with the same id, so the getters and any later swap still find it.
 * createFragmentButton only builds a styled button; it is placed in the bar by passing it to one
 * of those setters.
 */
package com.solritia.android.framework.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GHWFragmentBar extends LinearLayout {
    public GHWFragmentBar(Context context) {
        super(context);
        this.initContentView();
    }

    public GHWFragmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initContentView();
    }

    /**
     * Fixed ids by which the getters, setTitle and setButton find the children; a swapped-in
     * button takes over its slot's id.
     */
    final public static int fragmentLeftButtonId = 53761656;
    final public static int fragmentRightButtonId = 141972531;
    final public static int fragmentTitleId = 212594996;

    /**
     * The slot is found by id, and its index within its column is kept, so the new button lands
     * between the same spacers. The id must still be present in the bar.
     */
    private void setButton(int buttonId, GHWButton button){
        View currentButton = findViewById(buttonId);
        ViewGroup parentView = (ViewGroup) currentButton.getParent();
        int index = parentView.indexOfChild(currentButton);

        button.setId(buttonId);
        // Zero height with weight 22 matches the placeholder's params, so the swapped-in button
        // gets the same share of the column's height.
        button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 22));

        parentView.removeView(currentButton);
        parentView.addView(button,index);
    }

    /**
     * The button gets 14 scaled-pixel bold text, centred, with a light shadow. A null title leaves
     * it without text, as with the fragment's back button.
     */
    public GHWButton createFragmentButton(String title,GHWButton.OnClickListener l){

        GHWButton fragmentButton = new GHWButton(getContext());
        fragmentButton.setTextSize(14);
        fragmentButton.setFocusable(true);
        fragmentButton.setClickable(true);
        fragmentButton.setOnClickListener(l);
        fragmentButton.setTypeface(null, Typeface.BOLD);
        fragmentButton.setGravity(Gravity.CENTER);
        fragmentButton.setShadowLayer(0.8f,1f,1f,0xFFCCCCCC);
        if(title!=null){
            fragmentButton.setText(title);
        }
        return fragmentButton;
    }

    public GHWButton getLeftButton() {
        return (GHWButton) findViewById(fragmentLeftButtonId);
    }

    public GHWButton getRightButton() {
        return (GHWButton) findViewById(fragmentRightButtonId);
    }

    public TextView getTitleTextView() {
        return (TextView) findViewById(fragmentTitleId);
    }

    protected void initContentView(){
        Context context = this.getContext();

        this.setOrientation(LinearLayout.HORIZONTAL);
        // BOTTOM_TOP puts the first colour at the bottom, so the bar shades from darker at the
        // bottom to lighter at the top.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[]{0xFF444444,0xFF888888});
        this.setBackgroundDrawable(gradientDrawable);


        View view = new GHWLinearLayoutBlankView(context,14,0);
        addView(view);

        LinearLayout leftlayout = new LinearLayout(context);
        leftlayout.setOrientation(LinearLayout.VERTICAL);
        // The two columns and the title share the width by weights 105, 410 and 105, which gives
        // the title about four times the width of each column.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, 105);
        leftlayout.setLayoutParams(layoutParams);


        view = new GHWLinearLayoutBlankView(context,5,1);
        leftlayout.addView(view);

        //left button
        GHWButton leftButton = new GHWButton(context);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 22);
        leftButton.setLayoutParams(layoutParams);
        leftButton.setGravity(Gravity.CENTER);
        // INVISIBLE rather than GONE keeps the placeholder's space in its column while nothing
        // shows.
        leftButton.setVisibility(INVISIBLE);
        leftButton.setId(fragmentLeftButtonId);
        leftlayout.addView(leftButton);

        view = new GHWLinearLayoutBlankView(context,5,1);
        leftlayout.addView(view);


        addView(leftlayout);

        //title
        TextView titleView = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, 410);
        titleView.setLayoutParams(layoutParams);
        titleView.setTextSize(21);
        titleView.setTypeface(null,Typeface.BOLD);
        titleView.setId(fragmentTitleId);
        titleView.setGravity(Gravity.CENTER);

        addView(titleView);


        //right
        LinearLayout rightlayout = new LinearLayout(context);
        rightlayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, 105);
        rightlayout.setLayoutParams(layoutParams);


        view = new GHWLinearLayoutBlankView(context,5,1);
        rightlayout.addView(view);

        //right button
        GHWButton rightButton = new GHWButton(context);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 22);
        rightButton.setLayoutParams(layoutParams);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setVisibility(INVISIBLE);
        rightButton.setId(fragmentRightButtonId);
        rightlayout.addView(rightButton);

        view = new GHWLinearLayoutBlankView(context,5,1);
        rightlayout.addView(view);


        addView(rightlayout);

        view = new GHWLinearLayoutBlankView(context,14,0);
        addView(view);
    }

    public void setLeftButton(GHWButton button){
        setButton(fragmentLeftButtonId, button);
    }

    public void setRightButton(GHWButton button){
        setButton(fragmentRightButtonId, button);
    }

    /**
     * Sets the text of the title view found by its fixed id.
     */
    public void setTitle(String title) {
        TextView view = (TextView) findViewById(fragmentTitleId);
        view.setText(title);
    }
}
