/*
 * Shows the user's bookings from the server in a GHWRecyclerView, with an empty-state image when
 * there are no rows. onCreate finds homeFragment, either from the parent fragment or from the
 * hosting HomeActivity, and onCreateView inflates the layout. Each onResume clears the shared
 * bookings list, wires the recycler view's data source and item listener, then calls loadBookings.
 * The reply comes back through handler, which sends it by message code to handleBookingResponse or
 * showApiError. A success refills bookings via parseBookings, reloads the rows and toggles the
 * empty image; tapping a row hands the whole list to homeFragment.
 */
package app.booking;

import app.api.StringRequest;

import android.content.DialogInterface;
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
import androidx.recyclerview.widget.RecyclerView;

import com.solritia.GHWLibrary.GHWRecyclerView;
import com.solritia.android.framework.ui.GHWIndexPath;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import app.deeplink.HomeFragment;

import network.CallbackHandler;

import app.callback2.Listener;

import app.ui.BaseActivity;

import app.network.MetroApiRequest;

import app.ui2.UiUtils;

import app.util.DialogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingListFragment extends Fragment {

    /**
     * Caches the five child views of one row, found once in createRow so bindRow can set them
     * without searching the view tree again.
     */
    static class BookingViewHolder extends GHWRecyclerView.SimpleViewHolder {
        ImageView iconImage;
        TextView dateText;
        TextView nameText;
        TextView priceText;
        TextView noteText;

        public BookingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Set in onCreate by casting getActivity(); used for the progress dialog and toolbar, and as
     * the Context for requests and inflation.
     */
    private BaseActivity activity = null;

    /**
     * Hidden when the view is created and only made visible by updateEmptyState once a successful
     * reply leaves the list empty.
     */
    ImageView emptyImage = null;
    private View rootView = null;
    private GHWRecyclerView recyclerView = null;
    /**
     * Holds only the holder most recently made by createRow; bindRow works on the holder it is
     * passed, not on this field.
     */
    private BookingViewHolder holder = null;
    /**
     * One map per booking in server order, each mapping a JSON key to its value; it is cleared on
     * resume and on every parse, so it holds only the latest reply.
     */
    private List<HashMap<String, Object>> bookings = new ArrayList<>();

    private HomeFragment homeFragment;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        activity = (BaseActivity)getActivity();

        // Compares exact class names, so a subclass of HomeFragment takes the else branch. The
        // fragment must be nested in a parent, since the result of getParentFragment() is
        // dereferenced.
        if( getParentFragment().getClass().getName().equals( HomeFragment.class.getName()) == true) {
            homeFragment = (HomeFragment) getParentFragment();
        }
        else {
            HomeActivity hostActivity = (HomeActivity)activity;
            homeFragment = hostActivity.getContentRouter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Passing false for attachToRoot lets the fragment framework attach the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_group_list, container, false);
        emptyImage = (ImageView) rootView.findViewById(R.id.imgEmptyIndicator);
        emptyImage.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResume() {
        // Toolbar and status bar are set up before super.onResume().
        activity.setLeftVisibility(View.INVISIBLE);
        activity.setStatusBar(R.color.color_LightGray);
        activity.showToolbar();

        super.onResume();

        // The list starts empty on every resume and stays empty until loadBookings gets a reply.
        if(bookings == null ) {
            bookings = new ArrayList<>();
        }
        else {
            bookings.clear();
        }

        // Looked up on each resume. setupRecyclerView must run before loadBookings so the data
        // source is in place when the reply calls reloadData.
        recyclerView = rootView.findViewById(R.id.recyclerView);
        setupRecyclerView();
        loadBookings();
    }


    /**
     * Created with the no-argument constructor, so it delivers messages on the looper of the
     * thread that builds the fragment.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // message codes are the ones handed to the CallbackHandler in loadBookings()
            switch (msg.what) {
                // Error path: msg.obj is cast to Listener.Payload, but only its arrival matters
                // here.
                case 2131296833:
                    showApiError((Listener.Payload) msg.obj);
                    break;

                // Response path: msg.obj carries the raw response body as a String.
                case 2131296834:
                    handleBookingResponse((String)msg.obj);
                    break;

                // Any other code only dismisses the progress dialog.
                default:
                    activity.hideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Hides the progress dialog, then offers retry. The retry button calls loadBookings again,
     * which shows progress and sends a new request; the other button has no listener, so it only
     * closes the dialog.
     */
    private void showApiError(Listener.Payload payload) {
        activity.hideProgressDialog();

        DialogUtil.buildAlert(getActivity(),
                "提示", "請確認您的網路連線狀態", "取消", "重試",
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadBookings();
                    }
                }).show();
    }

    /**
     * Only a body whose "CODE" is 200 changes the list. Another code shows the "REASON" text in an
     * alert, and a body without "CODE" does nothing beyond hiding progress. Bad JSON or a missing
     * "REASON" is caught and logged.
     */
    private void handleBookingResponse(String responseBody) {
        try {
            activity.hideProgressDialog();
            Log.e("DEVLOG", "json = " + responseBody);

            JSONObject responseObj = new JSONObject(responseBody);

            if( responseObj.has("CODE") == true) {
                if( responseObj.getInt("CODE") == 200) {
                    // parseBookings parses the same body string again to read "BOOKING_LIST".
                    parseBookings(responseBody);
                    // Must follow the parse, because numberOfRows reads bookings.size() during the
                    // reload.
                    recyclerView.reloadData();
                    updateEmptyState();
                }
                else {
                    String reason = responseObj.getString("REASON");
                    DialogUtil.buildAlert(getActivity(),
                            "提示", reason, "確定", null,
                            null, null).show();
                }
            }
        }
        catch( Exception ex) {
            Log.e("DEVLOG", "Get data error reason = " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Shows progress before the request; any message that reaches handler later hides it. The two
     * codes given to CallbackHandler are the same ones the switch in handler tests.
     */
    private void loadBookings() {
        activity.showProgress();
        CallbackHandler requestHandler = new CallbackHandler(handler, 2131296834, 2131296833);
        StringRequest taskRequest = new StringRequest(activity, requestHandler, 312901);
        MetroApiRequest.getBookingItemList(activity, taskRequest).start();
    }

    /**
     * Each element of "BOOKING_LIST" becomes one map holding that object's key/value pairs with
     * their JSON types kept. For example, [{"BOOKING_NAME":"A","PRICE":100}] gives one map with
     * two entries. If the key is missing the list stays empty. A non-object element stops the
     * loop, keeping the maps already added, and the error is logged.
     */
    private void parseBookings(String responseBody) {
        if( bookings == null ) {
            bookings = new ArrayList<>();
        }
        else {
            bookings.clear();
        }

        try {
            JSONObject recvBody = new JSONObject(responseBody);
            JSONArray bookingArray = recvBody.getJSONArray("BOOKING_LIST");

            for (int position = 0; position < bookingArray.length(); position++) {
                HashMap<String, Object> map = new HashMap<>();
                JSONObject jsonObj = bookingArray.getJSONObject(position);

                for (Iterator<String> keys = jsonObj.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, jsonObj.get(key));
                }

                bookings.add(map);
            }
        }
        catch (JSONException ex) {
            Log.e("DEVLOG", "parse booking data exception = " + ex);
        }
    }

    private void setupRecyclerView() {
        recyclerView.itemListener = new GHWRecyclerView.ItemListener() {
            @Override
            public void didSelectRowAtIndexPath(View view, GHWIndexPath indexPath) {
                // The raw cast lets the List be passed as an ArrayList; this holds because
                // bookings is only ever assigned an ArrayList.
                homeFragment.showMyBookings( (ArrayList)bookings, indexPath.row);
            }

            @Override
            public void onItemLongClick(View view, GHWIndexPath indexPath) {

            }

            @Override
            public void onViewAttached(RecyclerView.ViewHolder holder) {

            }

            @Override
            public void onViewDetached(RecyclerView.ViewHolder holder) {

            }
        };

        recyclerView.dataSource = new GHWRecyclerView.DataSource() {
            @Override
            public int numberOfSections(GHWRecyclerView.IndexedAdapter adapter) {
                return 0;
            }

            @Override
            public int numberOfRows(GHWRecyclerView.IndexedAdapter adapter, int section) {
                // The row count tracks bookings directly, so the list must be refilled before
                // reloadData is called.
                return bookings.size();
            }

            @Override
            public RecyclerView.ViewHolder createSectionHeader(RecyclerView parent, int section) {
                return null;
            }

            @Override
            public void bindSectionHeader(RecyclerView.ViewHolder holder, int section) {

            }

            @Override
            public RecyclerView.ViewHolder createRow(RecyclerView parent, GHWIndexPath indexPath) {
                View itemView = activity.getLayoutInflater().inflate(R.layout.item_booking_group, null);
                holder = new BookingViewHolder(itemView);
                holder.iconImage = itemView.findViewById(R.id.icon_img);
                holder.dateText = itemView.findViewById(R.id.dateText);
                holder.nameText = itemView.findViewById(R.id.booking_name);
                holder.noteText = itemView.findViewById(R.id.note_text);
                holder.priceText = itemView.findViewById(R.id.priceText);

                return holder;
            }

            @Override
            public void bindRow(RecyclerView.ViewHolder viewHolder, GHWIndexPath indexPath) {
                // The type check means only holders made by createRow are bound.
                if( viewHolder instanceof BookingListFragment.BookingViewHolder) {
                    try {
                        BookingViewHolder rowHolder = (BookingViewHolder) viewHolder;
                        HashMap<String, Object> item = bookings.get(indexPath.row);
                        // A missing key makes toString() throw, and the catch below logs it. Views
                        // set before the failing line keep their new values; the rest keep
                        // whatever they showed before.
                        UiUtils.getImageLoader(getContext()).displayImage(item.get("ICON_IMG").toString(), rowHolder.iconImage);

                        // The server values are parsed as milliseconds and divided by 1000 before
                        // formatDate. Integer division drops the remainder, so 1999 becomes 1. The
                        // text shows the start as yyyy/MM/dd and the end as MM/dd, joined by a
                        // hyphen.
                        long startSeconds = Long.parseLong( item.get("PRESALE_STARTDATE").toString()) /1000;
                        long endSeconds = Long.parseLong( item.get("PRESALE_ENDDATE").toString()) /1000;
                        String startDate = DialogUtil.formatDate(startSeconds, "yyyy/MM/dd");
                        String endDate = DialogUtil.formatDate(endSeconds, "MM/dd");
                        rowHolder.dateText.setText(String.format("%s-%s", startDate, endDate));
                        rowHolder.nameText.setText(item.get("BOOKING_NAME").toString());
                        rowHolder.noteText.setText(item.get("NOTE").toString());

                        // "#,###" adds thousands separators: 1234567 becomes "1,234,567". PRICE
                        // must parse as an int, so "12.5" throws and is logged, leaving priceText
                        // unchanged.
                        DecimalFormat myFormatter = new DecimalFormat("#,###");
                        String output = myFormatter.format(Integer.parseInt(item.get("PRICE").toString()));

                        rowHolder.priceText.setText(output);
                    }
                    catch( Exception ex) {
                        Log.e("DEVLOG", "get item view (recycler view) exception = " + ex);
                    }
                }
            }
        };
    }

    /**
     * Returns without effect if called before onCreateView has set rootView.
     */
    public void updateEmptyState() {
        if( rootView == null )
            return;

        ImageView emptyImage = (ImageView) rootView.findViewById(R.id.imgEmptyIndicator);

        // An empty list hides the recycler view and shows the indicator; otherwise the reverse.
        if( bookings.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }
    }
}
