/*
 * Lists notifications fetched from the server, restores each item's read flag from stored
 * notification data, and opens the pager when an item is tapped or a deep link asks for one.
 * onCreate starts loadData. The request reports back through a Handler on the thread that created
 * the fragment: a reject message shows an error dialog offering back or retry, and an accept
 * message goes to onDataLoaded. onDataLoaded merges read flags and overwrites the stored data,
 * then handleDeepLink refreshes the adapter, may open a notification page and hides the progress
 * indicator.
 */
package app.notification;

import app.api.NotificationListRequest;
import app.callback2.Listener;
import app.deeplink.HomeFragment;
import app.analytics.Analytics;
import app.network.MetroApiRequest;
import app.user.UserInfo;
import app.promo.LinkTarget;
import app.ui.BaseActivity;
import app.ui.ItemAdapter;
import app.ui.ItemBinder;
import app.ui.RecyclerViewFactory;
import app.util.DialogUtil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solritia.android.framework.request.RequestHandler;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import network.CallbackHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends Fragment {
    protected BaseActivity activity;
    protected HomeFragment host;
    protected ItemBinder holderFactory;
    protected app.ui.ItemClickListener itemClickListener;
    protected app.ui.ItemLongClickListener itemLongClickListener;

    protected int layoutRes;
    /**
     * Stays null until the first successful response arrives. onCreateView may run before that and
     * pass null to the adapter, and handleDeepLink supplies the list afterwards.
     */
    protected ArrayList<? extends Object> items;

    private ItemAdapter adapter;
    private RequestHandler requestHandler;
    /**
     * Changed only through setLoading; onResume leaves the title alone while it is true.
     */
    private boolean loading = false;
    private CountDownTimer timeoutTimer;

    /**
     * Setting the field to null after cancelling makes a second call, such as from a later
     * onPause, do nothing.
     */
    private void cancelTimer() {
        if (timeoutTimer != null) {
            Log.e("NFListFrag", "CountDownTimer Canceled!");
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private class NotificationClickListener implements app.ui.ItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            // The position indexes the same items list that backs the adapter, so it must hold
            // NotificationItem objects.
            NotificationItem item = (NotificationItem)items.get(position);
            Analytics.getInstance().logEvent(item.title);
            host.showNotificationPages(items, position);
        }
    }

    private class NotificationLongClickListener implements app.ui.ItemLongClickListener {
        @Override
        public void onItemLongClick(View v, int position) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            String[] items = activity.getResources().getStringArray(R.array.remove_item_array);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0){
                        Log.v("NFListFrag", "Do Nothing");
                    }
                }
            });
            builder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity)this.getActivity();

        if (this.getParentFragment().getClass().getName().equals(HomeFragment.class.getName())){
            host = ((HomeFragment)this.getParentFragment());
        } else {
            host = ((HomeActivity)activity).getContentRouter();
        }


        // The binder, listeners and row layout are set before loadData, so onCreateView has them
        // however quickly the response arrives.
        holderFactory = new NotificationViewHolder();

        itemClickListener = new NotificationClickListener();
        itemLongClickListener = new NotificationLongClickListener();
        layoutRes = R.layout.fragment_notification_item;
        Log.e("NFListFrag", "[onCreate]loadDataFromApi");
        // Loading happens once per fragment creation, not on every resume.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Works in either order: if the data arrives first, items is already set here, and if the
        // view comes first, handleDeepLink pushes the items into this adapter later.
        adapter = new ItemAdapter(holderFactory, items, layoutRes);

        return RecyclerViewFactory.createRecyclerViewWithLongClick(activity, inflater, container, adapter, itemClickListener, itemLongClickListener);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    };

    @Override
    public void onPause() {
        cancelTimer();
        requestHandler = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        activity.setLeftVisibility(View.INVISIBLE);
        activity.setStatusBar(R.color.colorWhite);
        activity.showToolbar();
        if (!loading) {
            activity.setTitleResource(R.string.my_notification);
        }
        // This has an effect only after PushManager.init has run; before that the call does
        // nothing.
        PushManager.getInstance().clearNotifications();
        DialogUtil.setPreference(getContext(),"notification", "no");
        super.onResume();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. The
     * callback's what values select the branch, and obj is cast without checks, so the request
     * code must post a Listener.Payload on reject and an ArrayList of NotificationItem on accept.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.request_reject_event:
                    showError((Listener.Payload)msg.obj);
                    break;
                case R.id.request_accept_event:
                    onDataLoaded((ArrayList<NotificationItem>)msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each call shows progress and sends a fresh request, which is why the retry buttons in
     * showError can simply call it again.
     */
    private void loadData() {
        activity.showProgress();
        CallbackHandler callbackHandler = new CallbackHandler(
                handler,
                R.id.request_accept_event,
                R.id.request_reject_event);
        NotificationListRequest request = new NotificationListRequest(activity, callbackHandler);
        MetroApiRequest.getBroadcast(activity, request).start();
    }

    private void showError(Listener.Payload payload) {
        activity.hideProgressDialog();

        // 312701: the server is busy
        if(payload.code.equals(String.valueOf(312701)))
        {
            // Both dialogs share the same two actions, where the first button leaves through
            // host.goBack and the second retries loadData. They differ only in their text.
            DialogUtil.createDialog(activity,
                    "\u63d0\u793a",
                    "\u4f3a\u670d\u5668\u6b63\u5728\u5fd9\u788c\u8acb\u7a0d\u5019",
                    "\u78ba\u8a8d",
                    "\u91cd\u8a66",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            host.goBack();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            loadData();
                        }
                    }).show();

        }
        else {
            DialogUtil.createDialog(activity,
                    "\u63d0\u793a",
                    "\u8acb\u78ba\u8a8d\u60a8\u7684\u7db2\u8def\u9023\u7dda\u72c0\u614b",
                    "\u53d6\u6d88",
                    "\u91cd\u8a66",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            host.goBack();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            loadData();
                        }
                    }).show();
        }
    }

    /**
     * Stores only id, isRead, time and title, with isRead written as "true" or "false" so
     * isItemRead can read it back with Boolean.parseBoolean. type, category and content are not
     * saved.
     */
    private JSONObject toJson(final NotificationItem item) {
        Map<String, String> map = new HashMap<>();
        map.put("id", item.id);
        map.put("isRead", String.valueOf(item.isRead));
        map.put("time", item.time);
        map.put("title", item.title);
        return new JSONObject(map);
    }

    /**
     * The stored array is replaced with one built from the server list, so ids the server no
     * longer returns lose their read state. For example, stored a=read and b=read with a server
     * reply of a and c gives a read, c unread, and b dropped. Each lookup scans the whole stored
     * array.
     */
    private void onDataLoaded(ArrayList<NotificationItem> data) {
        JSONArray readdata = UserInfo.getNotificationData(activity);
        JSONArray newdata = new JSONArray();
        for (NotificationItem item : data) {
            item.isRead = isItemRead(item.id, readdata);
            JSONObject json = toJson(item);
            newdata.put(json);
        }
        items = data;
        UserInfo.setNotificationData(activity, newdata);
        handleDeepLink();
    }

    /**
     * The first element with a matching id decides the flag. A missing id gives false, and a
     * JSONException stops the scan and also gives false, even if a later element would have
     * matched.
     */
    private boolean isItemRead(String id, JSONArray data) {
        boolean isRead = false;
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject element = data.getJSONObject(i);

                if (id.equals(element.getString("id"))) {
                    isRead = Boolean.parseBoolean(element.getString("isRead"));
                    break;
                }
            }
        } catch (JSONException e) {
            Log.e("NFListFrag", "parse json data error reason = " + e);
        }
        return isRead;
    }

    private void handleDeepLink() {
        // The adapter is still null when this runs before onCreateView; in that case onCreateView
        // picks up items itself.
        if (items != null && adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        Bundle args = getArguments();
        if (args != null) {
            LinkTarget target = args.getParcelable("BUNDLE_DPLINK");
            // The link is removed from the arguments before it is acted on, so a later load does
            // not reopen the same notification.
            if (target != null && target.group == 1) {
                getArguments().remove("BUNDLE_DPLINK");
                // 0: open a single notification
                if (target.target == 0) {
                    // Linear search by id. If targetId is null or matches no item, targetIndex
                    // stays -1 and no page opens.
                    int targetIndex = -1;
                    for (int i = 0; i < items.size(); i++) {
                        NotificationItem item = (NotificationItem) items.get(i);
                        if (target.targetId != null && target.targetId.equals(item.id)) {
                            targetIndex = i;
                            break;
                        }
                    }
                    if (targetIndex != -1) {
                        NotificationItem item = (NotificationItem) items.get(targetIndex);
                        Analytics.getInstance().logEvent(item.title);
                        host.showNotificationPages(items, targetIndex);
                    }
                }
            }
        }
        // Reached on every path through this method, so the progress started by loadData is always
        // hidden after a successful load.
        activity.hideProgressDialog();
    }
}
