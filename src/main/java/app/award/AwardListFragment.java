/*
 * Fetches the participation records for the activity set through setActivityInfo and lists them as
 * rows, each with a collect button. Each onResume empties the shared records list, wires the
 * recycler and starts the request. messageHandler routes a completed reply to handleResponse and a
 * failure to showNetworkError. handleResponse has parseRecords rebuild records, and the recycler's
 * data source reads its rows from that same list. A collect button tagged with its row index
 * pushes a CollectAwardFragment carrying that row's map.
 */
package app.award;

import app.api.StringRequest;
import app.deeplink.HomeFragment;
import app.callback2.Listener;
import app.ui2.UiUtils;
import network.CallbackHandler;
import app.network.MetroApiRequest;
import app.ui.BaseActivity;
import app.util.DialogUtil;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solritia.GHWLibrary.GHWRecyclerView;
import com.solritia.android.framework.ui.GHWIndexPath;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists participation records for the activity given through setActivityInfo. Each row can open a
 * CollectAwardFragment.
 */
public class AwardListFragment extends Fragment {
    /**
     * Set in onCreate from getActivity. It serves progress, toolbar and row inflation.
     */
    private BaseActivity host;
    private View rootView = null;
    private GHWRecyclerView recyclerView = null;
    /**
     * Holds one map per RECORD entry, with keys copied verbatim from the JSON. Rows and
     * collect-button tags are indexes into this list.
     */
    private List<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();
    private RecordHolder recordHolder;
    private ImageView emptyView = null;
    private HomeFragment parentContainer;
    private ActivityItem activityInfo = null;
    /**
     * The tag is the row index stored by bindRow, so the button tagged 2 opens records.get(2),
     * read from the list as it is at click time.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer tag = (Integer)view.getTag();
            HashMap<String, Object> data = records.get(tag);
            CollectAwardFragment fragment = new CollectAwardFragment();
            fragment.setData(data);
            parentContainer.pushFragment(fragment, true);
        }
    };

    public AwardListFragment(){
    }

    /**
     * The parent fragment is used as the container only when its class is exactly HomeFragment,
     * because class names are compared and a subclass does not match. Otherwise HomeActivity's
     * content router is used. A parent fragment must exist, since getClass on null throws.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.host = (BaseActivity)getActivity();
        String parentClassName = getParentFragment().getClass().getName();
        String homeClassName = HomeFragment.class.getName();
        if (parentClassName.equals(homeClassName))
            parentContainer = (HomeFragment)getParentFragment();
        else
            parentContainer = ((HomeActivity)host).getContentRouter();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.award_list,container, false);
        return rootView;
    }

    /**
     * This runs on every resume, so coming back from CollectAwardFragment refetches the list with
     * the current collect states. The list is emptied first so that stale rows do not show while
     * the request is in flight.
     */
    @Override
    public void onResume(){
        host.setStatusBar(R.color.white);
        host.showToolbar();
        host.setLeftVisibility(View.VISIBLE);
        super.onResume();
        if (records == null){
            records = new ArrayList<HashMap<String, Object>>();
        }
        else {
            records.clear();
        }
        recyclerView = (GHWRecyclerView)rootView.findViewById(R.id.recyclerView);
        setupRecycler();
        emptyView = rootView.findViewById(R.id.imageViewEmpty);
        // Stays hidden until a successful reply brings zero records.
        emptyView.setVisibility(View.GONE);
        requestRecords();
    }

    /**
     * Progress stays up until messageHandler handles the outcome. The CallbackHandler turns
     * success and failure into the two message ids that messageHandler switches on.
     */
    private void requestRecords(){
        host.showProgress();
        CallbackHandler handler = new CallbackHandler(messageHandler, R.id.cmRequestCompleted, R.id.cmRequestFailed);
        StringRequest request = new StringRequest(host, handler, 313001);
        // setActivityInfo must have been called before this runs, because activeCode is read from it.
        MetroApiRequest.getParticipationRecord(host, request, activityInfo.activeCode).start();
    }

    /**
     * The retry button calls requestRecords again, which shows progress anew; the other button
     * gets no listener.
     */
    private void showNetworkError(Listener.Payload failure) {
        host.hideProgressDialog();
        DialogUtil.createDialog(getActivity(), "提示", "請確認您的網路連線狀態", "取消", "重試", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestRecords();
                    }
                }).show();
    }

    /**
     * Only a CODE of 200 fills the list, and any other code shows REASON. A body with no CODE only
     * hides progress. Bad JSON or a missing REASON is logged and leaves the list empty.
     */
    private void handleResponse(String json) {
        try {
            host.hideProgressDialog();
            Log.e("DEVLOG","json = "+json);
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("CODE")) {
                int code = jsonObject.getInt("CODE");
                if (code != 200){
                    String message = jsonObject.getString("REASON");
                    DialogUtil.createDialog(getActivity(), "提示", message, "確定", null, null, null).show();
                }
                else {
                    // The reload must follow the parse so that the row count matches the new list.
                    parseRecords(json);
                    recyclerView.reloadData();
                    // The empty image is only switched on here; onResume switches it off again.
                    if (records.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e){
            Log.e("DEVLOG","Get data error reason = "+e);
        }
    }

    /**
     * Each value keeps its JSON type, so COLLECT may arrive as a number or as a string; this is
     * why bindRow reads values through toString. A missing RECORD array or a non-object element
     * stops the loop. For example, with three elements where the third is not an object, the first
     * two stay in the list.
     */
    private void parseRecords(String json) {
        if (records == null){
            records = new ArrayList<HashMap<String, Object>>();
        }
        else {
            records.clear();
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray jsonArray = object.getJSONArray("RECORD");
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> record = new HashMap<String, Object>();
                object = jsonArray.getJSONObject(i);
                for(Iterator<String> iter = object.keys(); iter.hasNext();) {
                    String key = iter.next();
                    Object value = object.get(key);
                    record.put(key, value);
                }
                records.add(record);
            }
        }
        catch (JSONException e) {
            Log.e("DEVLOG","parse record data exception = "+e);
        }
    }

    /**
     * Must be called before the fragment resumes, because requestRecords reads activeCode from it.
     */
    public void setActivityInfo(ActivityItem activityInfo_){
        activityInfo = activityInfo_;
    }

    /**
     * The item listener callbacks do nothing, so only the collect button reacts to taps. Rows are
     * built from records without section headers.
     */
    private void setupRecycler(){
        recyclerView.itemListener = new GHWRecyclerView.ItemListener() {
            @Override
            public void onViewAttached(RecyclerView.ViewHolder viewHolder) {

            }

            @Override
            public void onViewDetached(RecyclerView.ViewHolder viewHolder) {

            }

            @Override
            public void onItemLongClick(View view, GHWIndexPath indexPath) {

            }

            @Override
            public void didSelectRowAtIndexPath(View view, GHWIndexPath indexPath) {
            }
        };

        recyclerView.dataSource = new GHWRecyclerView.DataSource() {
            @Override
            public RecyclerView.ViewHolder createSectionHeader(RecyclerView parent, int section) {
                return null;
            }

            @Override
            public void bindSectionHeader(RecyclerView.ViewHolder viewHolder, int section) {

            }

            @Override
            public int numberOfSections(GHWRecyclerView.IndexedAdapter adapter) {
                return 0;
            }

            @Override
            public int numberOfRows(GHWRecyclerView.IndexedAdapter adapter, int section) {
                return records.size();
            }

            @Override
            public void bindRow(RecyclerView.ViewHolder viewHolder, GHWIndexPath indexPath) {
                if (viewHolder instanceof RecordHolder){
                    // bind into the holder passed in, not the last one created
                    recordHolder = (RecordHolder) viewHolder;
                    try{
                        HashMap<String,Object> data = records.get(indexPath.row);
                        UiUtils.getImageLoader(getContext()).displayImage(data.get("ICON").toString(), recordHolder.iconView);
                        // DATETIME is treated as milliseconds and divided down to seconds before
                        // formatting; for example, 5000 becomes 5.
                        String datetime = DialogUtil.formatTime(Long.parseLong(data.get("DATETIME").toString())/1000, "yyyy/MM/dd HH:mm:ss");
                        recordHolder.dateView.setText(datetime);
                        recordHolder.nameView.setText(data.get("NAME").toString());
                        // The button is set from COLLECT. A value of 1 enables it with the
                        // row-index tag. A value of 2 selects and disables it. A value of 3 turns
                        // it grey with fixed text and disables it. Any other number hides it. A
                        // NAME equal to the literal below hides the button without reading
                        // COLLECT.
                        try {
                            if (!data.get("NAME").equals("未中獎")) {
                                // Going through toString accepts COLLECT either as a JSON number
                                // or as a numeric string. A missing or non-numeric value throws
                                // into the catch below.
                                if (Integer.parseInt(data.get("COLLECT").toString()) == 1) {
                                    recordHolder.collectButton.setTag(indexPath.row);
                                    recordHolder.collectButton.setOnClickListener(itemClickListener);
                                    recordHolder.collectButton.setSelected(false);
                                    recordHolder.collectButton.setEnabled(true);
                                } else if (Integer.parseInt(data.get("COLLECT").toString()) == 2) {
                                    recordHolder.collectButton.setSelected(true);
                                    recordHolder.collectButton.setEnabled(false);
                                } else if (Integer.parseInt(data.get("COLLECT").toString()) == 3) {
                                    recordHolder.collectButton.setBackground(null);
                                    recordHolder.collectButton.setBackgroundColor(Color.GRAY);
                                    recordHolder.collectButton.setText("已逾期");
                                    recordHolder.collectButton.setTextColor(Color.WHITE);
                                    recordHolder.collectButton.setEnabled(false);
                                } else {
                                    recordHolder.collectButton.setVisibility(View.GONE);
                                }
                            }
                            else
                                recordHolder.collectButton.setVisibility(View.GONE);
                        }
                        catch (Exception e) {
                            // An unreadable COLLECT leaves the button visible in whatever state it
                            // already had.
                            Log.e("DEVLOG", "parse collect value exception = "+e);
                            recordHolder.collectButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e){
                        // A missing ICON, DATETIME or NAME throws on toString, and the fields
                        // before it stay bound. For example, a missing NAME leaves the icon and
                        // date set but not the name.
                        Log.e("DEVLOG","get item view (recycler view) exception = "+e);
                    }
                }
            }

            // The four views are looked up once and cached on the holder, so bindRow does not
            // search for them again.
            @Override
            public RecyclerView.ViewHolder createRow(RecyclerView parent, GHWIndexPath indexPath) {
                int layoutId = R.layout.award_item;
                View itemView = host.getLayoutInflater().inflate(layoutId, null);
                recordHolder = new RecordHolder(itemView);
                recordHolder.iconView = (ImageView)itemView.findViewById(R.id.imageViewIcon);
                recordHolder.dateView = (TextView)itemView.findViewById(R.id.textViewExpiry);
                recordHolder.nameView = (TextView)itemView.findViewById(R.id.textViewName);
                recordHolder.collectButton = (Button)itemView.findViewById(R.id.buttonCollect);
                return recordHolder;
            }
        };
    }

    static class RecordHolder extends GHWRecyclerView.SimpleViewHolder{
        ImageView iconView;
        TextView dateView;
        TextView nameView;
        Button collectButton;

        public RecordHolder(View view){
            super(view);
        }
    }

    /**
     * The no-argument Handler constructor ties it to the looper of the thread that constructed the
     * fragment. A completed message carries the raw JSON string and a failed one carries a
     * Listener.Payload; any other id only hides progress.
     */
    protected Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case R.id.cmRequestCompleted:
                    handleResponse((String)msg.obj);
                    break;
                case R.id.cmRequestFailed:
                    showNetworkError((Listener.Payload)msg.obj);
                    break;
                default:
                    host.hideProgressDialog();
                    break;
            }
        }
    };
}
