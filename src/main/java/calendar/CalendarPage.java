/*
 * A fragment that starts the DM list request in onCreate, with a CallbackHandler that posts
 * MSG_DM_FETCHED or MSG_DM_ERROR to the handler below. The handler hides the progress dialog and
 * then either fills the shared items list or reports the error. Once the list is loaded, a
 * LinkTarget in the arguments opens the matching DM a single time. Taps and links both go through
 * openDm, which hands the DM's link to the parent HomeFragment.
 */
package calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridera.tw.R;

import java.util.ArrayList;
import java.util.List;

import app.api.BannerListRequest;
import app.banner.BannerItem;
import app.callback2.Listener;
import app.deeplink.HomeFragment;
import app.network.MetroApiRequest;
import app.promo.LinkTarget;
import app.ui.BaseActivity;
import app.ui.ItemAdapter;
import app.ui.ItemBinder;
import app.ui.ItemClickListener;
import app.ui.RecyclerViewFactory;
import app.ui2.UiUtils;
import network.CallbackHandler;

/**
 * The DM list (GET /dm). A tap opens the DM's page; a "dm" link opens the DM with its id.
 */
public class CalendarPage extends Fragment {
    /**
     * These message codes are passed to the CallbackHandler, and handleMessage dispatches on them.
     */
    private static final int MSG_DM_FETCHED = 1;
    private static final int MSG_DM_ERROR = 2;

    private BaseActivity activity;
    private final ArrayList<BannerItem> items = new ArrayList<>();
    private ItemAdapter adapter;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is hidden for both outcomes, because showProgress ran before the
            // request.
            activity.hideProgressDialog();
            if (msg.what == MSG_DM_FETCHED) {
                // This cast relies on the request delivering a List of BannerItem as msg.obj.
                onDmLoaded((List<BannerItem>) msg.obj);
            } else if (msg.what == MSG_DM_ERROR) {
                Listener.Payload payload = (Listener.Payload) msg.obj;
                // An empty list only leaves the page empty.
                if (!String.valueOf(311603).equals(payload.code)) {
                    // Every other error code goes to showFormattedMessageAndFinish with the
                    // payload's message and code.
                    UiUtils.showFormattedMessageAndFinish(activity, false, payload.message, payload.code);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
        // The adapter wraps the items list itself, so onDmLoaded refreshes the rows by changing
        // that list and notifying the adapter. It is built here so onCreateView has it ready.
        adapter = new ItemAdapter(new DmBinder(), items, R.layout.item_dm);

        activity.showProgress();
        CallbackHandler callbackHandler = new CallbackHandler(handler, MSG_DM_FETCHED, MSG_DM_ERROR);
        MetroApiRequest.getDm(activity, new BannerListRequest(activity, callbackHandler)).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view gets a fresh RecyclerView around the same adapter, so rows already loaded
        // show again after the view is recreated.
        return RecyclerViewFactory.createRecyclerView(getContext(), inflater, container, adapter, new DmClickListener());
    }

    @Override
    public void onResume() {
        activity.setLeftVisibility(View.VISIBLE);
        activity.setStatusBar(R.color.colorPrimary);
        activity.showToolbar();
        activity.setTitleResource(R.string.title_dm);

        // The toolbar and status bar are set up before super.onResume runs.
        super.onResume();
    }

    private void onDmLoaded(List<BannerItem> data) {
        // Each load replaces the whole list rather than appending to it.
        items.clear();
        items.addAll(data);
        adapter.notifyDataSetChanged();

        Bundle bundle = getArguments();
        // The arguments may be absent, and getParcelable returns null when the key is missing;
        // both cases open nothing.
        LinkTarget link = bundle == null ? null : (LinkTarget) bundle.getParcelable("BUNDLE_DPLINK");
        if (link != null) {
            // The link is used once.
            bundle.remove("BUNDLE_DPLINK");
            // Only the first item whose id equals targetId opens. If none matches, nothing opens,
            // but the link has already been removed.
            for (BannerItem item : items) {
                if (item.id.equals(link.targetId)) {
                    openDm(item);
                    break;
                }
            }
        }
    }

    /**
     * The parent fragment must be a HomeFragment, or this cast fails.
     */
    private void openDm(BannerItem item) {
        ((HomeFragment) getParentFragment()).showWebPage(item.link);
    }

    private class DmClickListener implements ItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            // The position indexes items, the same list the adapter shows, so it matches the
            // tapped row.
            openDm(items.get(position));
        }
    }

    /**
     * A static binder whose fields hold the row's views, looked up in bindItemView and filled in
     * bindItem.
     */
    private static class DmBinder extends ItemBinder {
        private ImageView imageView;
        private TextView nameView;

        @Override
        public void bindItemView(View itemView) {
            imageView = itemView.findViewById(R.id.dm_image);
            nameView = itemView.findViewById(R.id.dm_name);
        }

        @Override
        public void bindItem(Context itemContext, Object itemObject) {
            BannerItem item = (BannerItem) itemObject;
            nameView.setText(item.name);
            UiUtils.getImageLoader(itemContext).displayImage(item.imageSrc, imageView);
        }
    }
}
