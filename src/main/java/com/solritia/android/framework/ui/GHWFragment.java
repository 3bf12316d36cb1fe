/*
 * A Fragment that inflates a layout given by resource id and, when hasNavigationBar is set, stacks
 * a GHWFragmentBar above it in a vertical LinearLayout. The built view is kept in view and
 * detached from any old parent when the view is created again. viewDidLoad runs only after the
 * first successful inflation, while onResume and onPause call viewDidAppear and viewDidDisappear.
 * hidesBackButton and hasNavigationBar are read during onCreateView, so they must be set before it
 * runs. The host activity must be a GHWFragmentActivity.
 */
package com.solritia.android.framework.ui;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.solritia.android.framework.activity.GHWFragmentActivity;
import com.solritia.android.framework.dataobject.DataObject;

public class GHWFragment extends Fragment {

    private boolean isNew = true;
    /**
     * Zero means no layout: onCreateView then returns null and no bar is built.
     */
    private int layoutResId = 0;

    public String title = new String();
    public Object object = null;
    public GHWFragmentBar fragmentBar = null;
    public boolean hidesBackButton = false;


    /**
     * Fixed view id given to the bar so it can be found inside the wrapped layout.
     */
    final protected static int fragmentBarId = 70391143;
    public ViewGroup view = null;

    private DataObject data = new DataObject();

    public boolean hasNavigationBar = true;

    public GHWFragment(){

    }

    /**
     * Both children get zero height and share the layout by weight, 44 to 387, so the bar takes
     * 44/431 of the height, about a tenth.
     */
    private ViewGroup addFragmentBarWithView(ViewGroup view){
        GHWFragmentActivity activity = (GHWFragmentActivity) this.getActivity();

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        GHWFragmentBar bar = this.initFragmentBar();
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,44f);
        bar.setId(GHWFragment.fragmentBarId);
        bar.setLayoutParams(layoutParams);
        layout.addView(bar);
        this.fragmentBar = bar;


        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,387);
        view.setLayoutParams(layoutParams);

        layout.addView(view);

        return layout;
    }

    public GHWFragmentActivity getFragmentActivity(){
        return (GHWFragmentActivity) getActivity();
    }

    public Object getVariable(String key){
        return data.getVariable(key);
    }

    /**
     * Unless hidesBackButton is true, a button with no text that pops the activity's back stack
     * replaces the bar's hidden left placeholder, so it is visible.
     */
    protected GHWFragmentBar initFragmentBar(){
        GHWFragmentActivity activity = (GHWFragmentActivity) this.getActivity();
        GHWFragmentBar bar = new GHWFragmentBar(activity);
        if(hidesBackButton==false){
            GHWButton button = bar.createFragmentButton(null, new GHWButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            bar.setLeftButton(button);
        }

        return bar;
    }

    public GHWFragment initWithLayoutResourceId(int id){
        this.layoutResId = id;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A view kept from an earlier call may still be attached to an old container, so it is
        // removed from it.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
            if (parent != null) parent.invalidate();
        }
        try {
            if (layoutResId == 0) {
                return null;
            }
            // If inflate throws InflateException, the empty catch keeps view unchanged, so the
            // earlier view, or null the first time, is returned.
            ViewGroup contentView = (ViewGroup) inflater.inflate(layoutResId, container, false);
            if(this.hasNavigationBar){
                contentView = this.addFragmentBarWithView(contentView);
            }
            view = contentView;

            // Later inflations build a fresh view but do not call viewDidLoad again.
            if (isNew) {
                viewDidLoad(view,container,savedInstanceState);
                isNew = false;
            }
        }
        catch(InflateException e){

        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();
        // view is null here if no layout id was set.
        this.viewDidDisappear(view);

    }

    @Override
    public void onResume() {
        super.onResume();
        this.viewDidAppear(view);

    }

    public void removeVariable(String name){
        data.removeVariable(name);
    }

    public GHWFragment setLayoutResourceId(int id){
        this.layoutResId = id;
        return this;
    }

    public void setVariable(String name,Object obj){
        data.setVariable(name, obj);
    }

    protected void viewDidAppear(ViewGroup view){

    }

    protected void viewDidDisappear(ViewGroup view){

    }

    protected void viewDidLoad(ViewGroup view,ViewGroup container,Bundle savedInstanceState){

    }
}
