/*
 * Lists the member's prize-draw activities and opens the draw screen for a tapped row or for a
 * deep-link target. Each resume sends a list request whose outcome reaches uiHandler. A successful
 * load replaces items, toggles the empty image and reloads the list. It then checks the parent
 * fragment's arguments for a pending link in group 3 whose targetId matches an activeId. The list
 * view's delegate and data source both read the shared items list, which stays null until the
 * first load.
 */
package app.award;

import app.api.ActiveListRequest;
import app.callback2.Listener;
import app.deeplink.HomeFragment;
import app.network.MetroApiRequest;
import app.promo.DialogHelper;
import app.promo.LinkTarget;
import app.ui.BaseActivity;
import app.ui2.UiUtils;
import app.util.DialogUtil;
import network.CallbackHandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solritia.android.framework.ui.GHWIndexPath;
import com.solritia.android.framework.ui.GHWListView;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PrizeListFragment extends Fragment {
    private BaseActivity activity;
    private HomeFragment parentFragment;
    View rootView;
    private GHWListView listView = null;
    private ImageView emptyView = null;
    private ItemHolder itemHolder;
    private ArrayList<ActivityItem> items;

    /**
     * Receives the list outcome from CallbackHandler. The success object must be an ArrayList of
     * ActivityItem and the failure object a Listener.Payload, because both are cast without a
     * check.
     */
    private final Handler uiHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case R.id.activity_list_success:
                    onListLoaded((ArrayList<ActivityItem>) message.obj);
                    break;

                case R.id.activity_list_failed:
                    onRequestFailed((Listener.Payload) message.obj);
                    break;
            }
        }
    };

    private void requestList() {
        activity.showProgress();
        CallbackHandler callbackHandler = new CallbackHandler(uiHandler, R.id.activity_list_success, R.id.activity_list_failed);
        ActiveListRequest activeListRequest = new ActiveListRequest(activity, callbackHandler);
        MetroApiRequest.getMemberActive(activity, activeListRequest).start();
    }

    /**
     * Only failure code "312103" is shown as an empty list. Any other code goes to
     * showFormattedMessageAndFinish with the server message.
     */
    private void onRequestFailed(Listener.Payload payload) {
        this.activity.hideProgressDialog();

        if (!payload.code.equals(String.valueOf(312103))) {
            UiUtils.showFormattedMessageAndFinish(this.activity, false, payload.message, payload.code);
        } else {
            setEmptyVisible(true);
        }

    }

    /**
     * A group-3 link is removed from the bundle once read, so later resumes, which reload the
     * list, do not reopen the same draw. A link whose targetId matches no activeId is still
     * removed but opens nothing. For example, targetId "A2" against rows with activeIds "A1" and
     * "A2" opens index 1.
     */
    private void onListLoaded(ArrayList<ActivityItem> arr_data) {
        activity.hideProgressDialog();
        items = arr_data;
        int array_size = arr_data.size();
        setEmptyVisible(array_size == 0);
        listView.reloadData();
        // Without a parent fragment there are no arguments that could hold a link, so only the
        // list refresh happens.
        if (getParentFragment() == null)
            return;

        Bundle bundle = getParentFragment().getArguments();
        if (bundle != null) {
            LinkTarget linkTarget = bundle.getParcelable("BUNDLE_DPLINK");
            if (linkTarget != null && linkTarget.group == 3) {
                bundle.remove("BUNDLE_DPLINK");
                if (linkTarget.targetId != null) {
                    int find_idx = -1;
                    for (int i=0;i<items.size(); i++) {
                        ActivityItem item = items.get(i);
                        Log.e("ContentValues", "ACTIVE_ID=" + item.activeId);
                        if (linkTarget.targetId.equals(item.activeId) == true) {
                            find_idx = i;
                            break;
                        }
                    }
                    Log.e("ContentValues", "find_idx=" + find_idx);
                    if (find_idx >= 0) {
                        parentFragment.showPrizeDraw(items, find_idx);
                    }
                } else
                    Log.e("ContentValues", "no target id");

            } else
                Log.e("ContentValues", "another group id");
        } else
            Log.e("ContentValues", "null bundle");

        Log.e("ContentValues", "arr_data count = " + items.size());
    }

    /**
     * A row tap passes the whole list and the row index, so the draw screen receives the same
     * items the list shows.
     */
    private void bindListView() {
        listView.delegate = new GHWListView.Delegate() {
            public void didSelectRowAtIndexPath(View view, GHWIndexPath indexPath) {
                parentFragment.showPrizeDraw(items, indexPath.row);
            }
        };
        listView.dataSource = new GHWListView.DataSource() {
            public int numberOfRowsInSection(GHWListView.GHWBaseAdapter adapter, int section) {
                return items == null ? 0 : items.size();
            }

            public int numberOfSectionsInListView(GHWListView.GHWBaseAdapter adapter) {
                return 0;
            }

            public View getSectionView(GHWListView listView, View convertView, int section) {
                return null;
            }

            // Builds a new row for each position. The start and end dates are each divided by
            // 1000, formatted as MM/dd and joined with a hyphen. A position beyond the end of
            // items leaves the row blank.
            public View getItemView(GHWListView listView, View convertView, GHWIndexPath indexPath) {
                View rowView = activity.getLayoutInflater().inflate(R.layout.i_award_item, null);
                itemHolder = new ItemHolder();
                itemHolder.imageView = rowView.findViewById(R.id.iv_award_image);
                itemHolder.titleView = rowView.findViewById(R.id.tv_award_name);
                itemHolder.dateView = rowView.findViewById(R.id.tv_award_date);
                rowView.setTag(itemHolder);
                if (items.size() > indexPath.row) {
                    ActivityItem item = items.get(indexPath.row);
                    ImageLoader imageLoader = UiUtils.getImageLoader(getContext());
                    imageLoader.displayImage(item.iconImg, itemHolder.imageView);
                    String dateRange = String.format("%s-%s", DialogUtil.formatTime(Long.parseLong(item.eventStartDate) / 1000, "MM/dd"), DialogUtil.formatTime(Long.parseLong(item.eventEndDate) / 1000, "MM/dd"));
                    itemHolder.dateView.setText(dateRange);
                    itemHolder.titleView.setText(item.activeTitle);
                }
                return rowView;
            }
        };
    }

    static class ItemHolder {
        ImageView imageView;
        TextView titleView;
        TextView dateView;
    }

    /**
     * Same router choice as the draw screen: an exact HomeFragment parent, otherwise the
     * HomeActivity router.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        if (getParentFragment().getClass().getName().equals(HomeFragment.class.getName()))
            parentFragment = (HomeFragment) getParentFragment();
        else
            parentFragment = ((HomeActivity)activity).getContentRouter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_award, container, false);
        emptyView = rootView.findViewById(R.id.iv_message_empty);
        emptyView.setVisibility(View.GONE);
        listView = rootView.findViewById(R.id.lv_data);
        bindListView();
        // Without a network only a toast is shown; the list request is still sent from onResume.
        if (UiUtils.isNetworkAvailable(activity) == false)
            DialogHelper.showToast(activity);
        return rootView;
    }
    /**
     * Reloads on every resume, which also reruns the deep-link check against the new list.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestList();
    }
    /**
     * Does nothing until onCreateView has set rootView, so a failure callback that arrives early
     * does not touch views that do not exist yet.
     */
    public void setEmptyVisible(Boolean visible) {
        if(rootView!=null) {
            if (visible == true) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notice_empty));
            } else
                emptyView.setVisibility(View.GONE);
        }
    }
}
