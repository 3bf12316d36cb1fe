/*
 * Pager screen that shows notifications one per page and marks each page read when it is
 * displayed. onCreate finds the host router and builds a NotificationPagerAdapter over the
 * inherited items list. onResume registers a page listener and marks the current page, because the
 * listener only reports later page changes. Marking a page read sets the flag on the in-memory
 * item and then starts a background thread that rewrites the stored notification JSON with the new
 * flag for that id.
 */
package app.notification;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.deeplink.HomeFragment;
import app.user.UserInfo;
import app.promo.PagerFragment;
import app.ui.BaseActivity;
import app.util.DialogUtil;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailFragment extends PagerFragment {
    private BaseActivity activity;
    private HomeFragment homeFragment;

    /**
     * Only onPageSelected does anything: it marks the page at the selected position read. The other
     * two are intentionally empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(int position) {
            markRead(position);
        }
    }

    /**
     * The cast requires items to hold NotificationItem objects. The write is skipped for an
     * already-read item, so revisiting a page does not start another thread.
     */
    private void markRead(int pos) {
        NotificationItem item = (NotificationItem)items.get(pos);
        if (!item.isRead){
            item.isRead = true;
            updateReadStatus(item.id, true);
        }
    }

    public void updateReadStatus(final String notificationId,final  boolean status) {

        // Builds a new copy of the whole stored array rather than editing it in place. Only the
        // element whose id matches gets the new flag: with notificationId "7" and status true,
        // that element's isRead becomes "true", and every other element keeps its stored value.
        // All values are written as strings.
        Thread writeThread = new Thread(){
            @Override
            public void run() {
                JSONArray data = UserInfo.getNotificationData(activity);
                JSONArray newdata = new JSONArray();
                try {

                    // If any element lacks one of the four keys, getString throws, the catch below
                    // logs it, and setNotificationData is never reached, so the stored data stays
                    // unchanged.
                    for (int i = 0; i < data.length(); i++){
                        Map<String, String> dataMap = new HashMap<>();
                        JSONObject element = data.getJSONObject(i);
                        String id = element.getString("id");
                        String isRead = id.equals(notificationId) ? String.valueOf(status) : element.getString("isRead");
                        dataMap.put("id", id);
                        dataMap.put("isRead", isRead);
                        dataMap.put("time", element.getString("time"));
                        dataMap.put("title", element.getString("title"));
                        JSONObject json = new JSONObject(dataMap);
                        newdata.put(json);
                    }
                    Log.v("NFDetailFrag", newdata.toString());
                    UserInfo.setNotificationData(activity, newdata);
                } catch (JSONException e) {
                    Log.e("NFDetailFrag", "parse json data error reason = "+ e);
                }
            }
        };
        writeThread.start();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getPageHost();

        // The parent's class name must match HomeFragment exactly, so a subclass falls into the
        // else branch, which requires the host activity to be a HomeActivity.
        if (this.getParentFragment().getClass().getName().equals(HomeFragment.class.getName())){
            homeFragment = ((HomeFragment)this.getParentFragment());
        } else {
            homeFragment = ((HomeActivity)activity).getContentRouter();
        }

        // The adapter receives the items list once, here; the list is not passed to it again in
        // this class.
        NotificationPagerAdapter adapter = new NotificationPagerAdapter(activity);
        adapter.setItems(items);
        this.adapter = adapter;

        this.layoutId = R.layout.fragment_pager;
        this.backgroundRes = R.drawable.ic_background0;
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        getPageHost().setLeftVisibility(View.VISIBLE);
        getPageHost().setStatusBar(R.color.colorWhite);
        // This listener only reports page changes after registration, so markRead(currentPage) on
        // the next line covers the page already on screen.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        markRead(currentPage);
        DialogUtil.setPreference(getContext(),"notification", "no");
        super.onResume();
    }
}
