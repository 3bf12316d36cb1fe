/*
 * Fetches a list of loyalty activities on every resume and shows each as an image, title and time
 * row, with an empty-state picture when there are none. A row tap, or a deep link found in the
 * parent fragment's arguments, opens the activity card through the host with the full list and the
 * chosen index. Replies come back as Messages to handler, which sends success to
 * onActiveListLoaded and failure to showRequestError.
 */
package app.award;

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

import app.api.ActivityListRequest;
import app.callback2.Listener;
import app.deeplink.HomeFragment;
import app.network.MetroApiRequest;
import app.promo.DialogHelper;
import app.promo.LinkTarget;
import app.ui.BaseActivity;
import app.ui2.UiUtils;
import com.solritia.android.framework.ui.GHWIndexPath;
import com.solritia.android.framework.ui.GHWListView;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import network.CallbackHandler;

import java.util.ArrayList;

public class LoyaltyFragment extends Fragment {

    private HomeFragment host;
    private BaseActivity activity;
    private ArrayList<ActivityItem2> activeItems;
    private GHWListView listView = null;
    private LoyaltyItemHolder itemHolder;
    private ImageView emptyImage = null;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) this.getActivity();
        // Exact class name match: only a direct HomeFragment parent is used as host, otherwise the
        // activity is cast to HomeActivity and its content router is used.
        if (this.getParentFragment().getClass().getName().equals(HomeFragment.class.getName()))
        {
            host = (HomeFragment) this.getParentFragment();
        }
        else
        {
            HomeActivity homeActivity = (HomeActivity) activity;
            host = homeActivity.getContentRouter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = null;
        rootView = inflater.inflate(R.layout.fragment_loyalty_list, container, false);
        emptyImage = rootView.findViewById(R.id.empty_image);
        emptyImage.setVisibility(View.GONE);

        listView = rootView.findViewById(R.id.loyalty_listview2);
        setupListView();

        // With no network only a toast is shown here; the request in onResume still runs.
        if(!UiUtils.isNetworkAvailable(activity))
            DialogHelper.showToast(this.activity);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from a card view fetches the list again.
        requestLoyaltyActive();
    }

    private void setupListView()
    {
        this.listView.delegate = new GHWListView.Delegate() {
            @Override
            public void didSelectRowAtIndexPath(View view, GHWIndexPath indexPath) {
                // The host gets the whole list plus the tapped position, letting it show that
                // activity among the others.
                host.showLoyaltyCard(activeItems,indexPath.row);
            }
        };

        this.listView.dataSource = new GHWListView.DataSource() {
            @Override
            public int numberOfSectionsInListView(GHWListView.GHWBaseAdapter adapter) {
                return 0;
            }

            @Override
            public int numberOfRowsInSection(GHWListView.GHWBaseAdapter adapter, int section) {
                // activeItems stays null until the first successful load, so the list is empty
                // before then.
                return activeItems == null ? 0 : activeItems.size();
            }

            @Override
            public View getItemView(GHWListView listView, View convertView, GHWIndexPath indexPath) {
                // Each call inflates a new row and ignores convertView.
                View view = activity.getLayoutInflater().inflate(R.layout.item_loyalty, null);
                itemHolder = new LoyaltyItemHolder();
                itemHolder.image = view.findViewById(R.id.image);
                itemHolder.title = view.findViewById(R.id.title);
                itemHolder.subtitle = view.findViewById(R.id.subtitle);
                view.setTag(itemHolder);

                // Guards against a row index beyond the current list, in which case the row stays
                // blank.
                if(activeItems.size() > indexPath.row)
                {
                    // 下載圖片
                    ActivityItem2 item = activeItems.get(indexPath.row);
                    UiUtils.getImageLoader(getContext()).displayImage(item.listImg, itemHolder.image);
                    itemHolder.subtitle.setText(item.activeTime);
                    itemHolder.title.setText(item.title);
                }

                return view;
            }

            @Override
            public View getSectionView(GHWListView listView, View convertView, int index) {
                return null;
            }
        };

    }


    /**
     * Shows progress and starts the activity-list call; the reply arrives as
     * eGetLoyaltyActiveSucceed with a list or eGetLoyaltyActiveFailed with a payload.
     */
    private void requestLoyaltyActive() {
        Log.e("tag", "requestGetLoyaltyActive");
        this.activity.showProgress(); //show loading view
        CallbackHandler handler = new CallbackHandler(this.handler, R.id.eGetLoyaltyActiveSucceed, R.id.eGetLoyaltyActiveFailed);
        ActivityListRequest req = new ActivityListRequest(this.activity, handler);
        MetroApiRequest.getLoyaltyList(this.activity, req).start();
    }


    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case R.id.eGetLoyaltyActiveSucceed:
                    onActiveListLoaded((ArrayList<ActivityItem2>) msg.obj);
                    break;

                case R.id.eGetLoyaltyActiveFailed:
                    showRequestError((Listener.Payload) msg.obj);
                    break;
            }
        }
    };



    private void showRequestError(Listener.Payload payload) {

        this.activity.hideProgressDialog();
        // Code 312003 is treated as an empty result and shows the empty picture; any other code
        // goes to the shared message helper.
        if(!payload.code.equals(String.valueOf(312003))) {
            UiUtils.showFormattedMessageAndFinish(this.activity, false, payload.message, payload.code);
        }
        else {
            setEmptyState(Boolean.TRUE);
        }
    }


    private void onActiveListLoaded(ArrayList<ActivityItem2> arr_data) {
        this.activity.hideProgressDialog(); //hide loading view

        this.activeItems = arr_data;
        // An empty list shows the empty picture, a non-empty one hides it.
        this.setEmptyState(arr_data.size() == 0 ? Boolean.TRUE : Boolean.FALSE);
        listView.reloadData();

        Log.e("res", "res = " + arr_data);

        // 如果有帶動態連結過來
        Bundle bundle = this.getParentFragment().getArguments();
        if (bundle!=null) {
            LinkTarget target = bundle.getParcelable("BUNDLE_DPLINK");

            if ((target!=null)&&(target.group==11)) {
                // Removing the link from the parent's arguments makes it act only once, so later
                // reloads on resume don't reopen the card.
                bundle.remove("BUNDLE_DPLINK");

                if (target.targetId != null){
                    int find_idx = -1;
                    int currentIdx = 0;
                    // Finds the first activity whose id equals targetId: with ids p, q, r and
                    // target q the index is 1; with no match it stays -1 and nothing opens.
                    for(ActivityItem2 item : activeItems)
                    {
                        Log.e("ContentValues", "ACTIVE_ID=" + item.id);
                        if (target.targetId.equals(item.id)) {
                            find_idx = currentIdx;
                            break;
                        }
                        currentIdx++;
                    }

                    Log.e("ContentValues", "find_idx=" + find_idx);
                    if(find_idx >= 0)
                        host.showLoyaltyCard(activeItems,find_idx);
                }
                else{
                    Log.e("ContentValues","no target id");
                }
            }
            else{
                Log.e("ContentValues","another group id");
            }
        }
        else{
            Log.e("ContentValues","null bundle");
        }

        Log.e("ContentValues","arr_data count = "+activeItems.size());
    }

    /**
     * Does nothing before the view exists; otherwise toggles the empty picture, setting its
     * drawable each time it is shown.
     */
    public void setEmptyState(Boolean isEmpty) {
        if(rootView != null)
        {
            if(isEmpty)
            {
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.image_bg_empty));
            }
            else
            {
                emptyImage.setVisibility(View.GONE);
            }
        }
    }

    static class LoyaltyItemHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
    }

}
