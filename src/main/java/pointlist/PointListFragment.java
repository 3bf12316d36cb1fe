/*
 * Fragment that shows a member's account details, a list of point items and a message body. Two
 * network requests report back through Messages posted to one Handler. ResultCallback covers the
 * purchase-history request, CallbackHandler covers the app-option request, and handleMessage sends
 * each code to a show method. onCreate fetches the points only. Each onResume fetches the points
 * again and also requests the message body. The show methods use views bound in onCreateView, so
 * results are expected to arrive after the view exists.
 */
package pointlist;

import com.pridera.tw.R;
import app.api.PurchaseHistoryRequest;
import app.api.StringRequest;
import app.callback2.Listener;
import app.util.AppLogger;
import app.user.UserInfo;
import app.network.MetroApiRequest;
import app.network.MemberWebServiceRequest;
import app.promo.DialogHelper;
import app.registration.AccountInfo;
import app.ui.BaseActivity;
import app.ui.ItemAdapter;
import app.ui.RecyclerViewFactory;
import app.ui2.UiUtils;
import network.CallbackHandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PointListFragment extends Fragment {

  /**
   * Cast from getActivity() in onCreate; an activity that is not a BaseActivity throws
   * ClassCastException there.
   */
  private BaseActivity host;
  /**
   * Stays null until the first result, and is handed to the adapter as it stands when the view is
   * created.
   */
  private ArrayList<PointItem> items;
  private ItemAdapter adapter;
  private TextView nameV, phoneV, emailV;
  private TextView bodyV;
  /**
   * Changed only through setHasData; when true, onResume leaves the host's title unchanged.
   */
  private boolean hasData = false;

  /**
   * Codes must match those given to CallbackHandler and set in ResultCallback. Any other code is
   * ignored.
   */
  private final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      int code = msg.what;
      // Sent by ResultCallback.onSuccess with the parsed result.
      if (code == 2131296831) {
        PointListResult data = (PointListResult) msg.obj;
        PointListFragment.this.showResult(data);
      } else if (code == 2131296830) {
        Listener.Payload error = (Listener.Payload) msg.obj;
        PointListFragment.this.showAlert(error);

      } else if(code == 2131296771) {
        Listener.Payload error = (Listener.Payload) msg.obj;
        PointListFragment.this.showError(error);
      } else if(code == 2131296772) {
        String content = (String) msg.obj;
        PointListFragment.this.showMessage(content);
      }
    }
  };

  private void requestData(){
    // Responses are delivered through the shared handler rather than by direct calls.
    CallbackHandler callbackHandler = new CallbackHandler(handler, 2131296772, 2131296771);
    StringRequest request = new StringRequest(host, callbackHandler, 313101);
    MetroApiRequest.getAppOption(host, request).start();
  }

  private void showError(Listener.Payload error){
    host.hideProgressDialog();
    // Unlike showAlert, this only hides the progress dialog and logs; the host stays open and
    // bodyV keeps its text.
    Log.e("Dana", "Get data error reason = " + error.toString());
  }

  private void showMessage(String content){
    try {
      // Invalid JSON or a missing "msg" key is caught and logged, and bodyV is left unchanged.
      JSONObject json = new JSONObject(content);
      bodyV.setText(json.getString("msg"));

    }
    catch (Exception e){
      Log.e("Dana", "Get data error reason = " + e);
    }
  }

  private void fetchPoints() {
    String userId = UserInfo.getUserId(host);
    // Without a user id no request is made and only a log line is written.
    if(userId != null) {
      PurchaseHistoryRequest request = new PurchaseHistoryRequest(host, new ResultCallback());
      MemberWebServiceRequest.getPurchaseHistory(host, request, userId).start();
    } else {
      AppLogger.log("MallApp: no user id for PointList.");
    }
  }

  private void showAlert(Listener.Payload err) {
    host.hideProgressDialog();
    UiUtils.showFormattedMessageAndFinish(host, false, err.message, err.code);
  }

  /**
   * Account fields are overwritten only when present. A null or empty list leaves the adapter's
   * items as they were, but items is still replaced and the adapter is still notified.
   */
  private void showResult(PointListResult result) {
    // A null pointInfo skips all three account fields.
    AccountInfo data = result.pointInfo;

    if(data != null) {
      if(data.name != null)  nameV.setText(data.name);
      if(data.phone != null)  phoneV.setText(data.phone);
      if(data.email != null)  emailV.setText(data.email);
    }

    items = result.items;
    if (items != null && !items.isEmpty()) {
      // Only a non-empty list reaches the adapter.
      adapter.setItems(items);
    }

    adapter.notifyDataSetChanged();
    host.hideProgressDialog();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    host = (BaseActivity) getActivity();
    // When offline, only a toast is shown and no request is made.
    if(UiUtils.isNetworkAvailable(host))
      fetchPoints();
    else
      DialogHelper.showToast(host);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.activity_pointlist, container, false);
    LinearLayout listContainer = (LinearLayout) rootView.findViewById(R.id.pointlist_layout);

    nameV = (TextView) rootView.findViewById(R.id.title);
    phoneV = (TextView) rootView.findViewById(R.id.point_phone);
    emailV = (TextView) rootView.findViewById(R.id.point_email);
    bodyV = (TextView) rootView.findViewById(R.id.body);

    // The adapter receives the current items field, which is null unless a result has already
    // arrived.
    adapter = new ItemAdapter(new PointItemHolder(), items, R.layout.view_pointitem);
    View recycler = RecyclerViewFactory.createRecyclerView(getContext(), inflater, container, adapter, null);
    RecyclerView recyclerView = (RecyclerView) recycler.findViewById(R.id.recycler_view);
    // Adds a divider under each row of the list.
    recyclerView.addItemDecoration(new DividerDecoration(getContext()));
    listContainer.addView(recycler);
    return rootView;
  }

  @Override
  public void onResume() {
    // The host's chrome is reset on every resume, before any request starts.
    host.setLeftVisibility(View.INVISIBLE);
    host.setStatusBar(R.color.top_bar_bg);

    if(UiUtils.isNetworkAvailable(host))
      fetchPoints();
    else
      DialogHelper.showToast(host);

    // Runs whether or not the network check above passed.
    requestData();

    host.showToolbar();
    if(!hasData)
      host.setTitleResource(R.string.title_points);

    // super.onResume() is called last, after all host setup.
    super.onResume();
  }

  public void setHasData(boolean has) {
    hasData = has;
  }

  /**
   * Adapts the purchase-history Listener to Messages, so results reach the views through the
   * handler.
   */
  private class ResultCallback implements Listener {

    ResultCallback() { }

    @Override
    public void onSuccess(Object data) {
      Message msg = new Message();
      // Must equal the success code checked in handleMessage; any other value would be ignored
      // there.
      msg.what = 2131296831;
      msg.obj = data;
      handler.sendMessage(msg);
    }

    @Override
    public void onError(Payload error, Object data) {
      Message msg = new Message();
      // Must equal the failure code checked in handleMessage.
      msg.what = 2131296830;
      msg.obj = error;
      handler.sendMessage(msg);
    }

  }

}
