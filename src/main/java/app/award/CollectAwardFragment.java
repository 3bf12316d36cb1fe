/*
 * Shows the expiry and attention text of one record map given through setData, then sends the
 * entered password to collect that award. The submit button runs onSubmitClicked, which refuses an
 * empty password and calls submitCollect. submitCollect posts IDNO, MY_AWARDS_ID and PASSWORD as a
 * form over OkHttp and hands the reply to CollectCallback. The callback's UI-thread runnables read
 * host, parentContainer and getActivity from this fragment to show the outcome, and on success
 * they pop it.
 */
package app.award;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.deeplink.HomeFragment;
import app.ui.BaseActivity;
import app.user.UserInfo;
import app.util.DialogUtil;

public class CollectAwardFragment extends Fragment{
    /**
     * Package-private because FailureRunnable, ResponseRunnable and NavigateBackListener reach
     * them through the callback.
     */
    BaseActivity host;
    HomeFragment parentContainer;
    private HashMap<String,Object> data;
    private View rootView = null;

    public CollectAwardFragment(){
        data = null;
    }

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
        rootView = inflater.inflate(R.layout.collect_award,container, false);
        return rootView;
    }

    @Override
    public void onResume(){
        host.setLeftVisibility(View.INVISIBLE);
        host.setStatusBar(R.color.white);
        host.showToolbar();
        host.setLeftVisibility(View.VISIBLE);
        super.onResume();
        // Without data no submit listener is set, so the button does nothing.
        if (data != null) {
            rootView.findViewById(R.id.buttonSubmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSubmitClicked();
                }
            });
            TextView expiryView = (TextView)rootView.findViewById(R.id.textViewExpiry);
            // EXPIRY is milliseconds turned into seconds for formatting; an absent or empty value
            // gives blank text.
            if (data.get("EXPIRY") != null && !data.get("EXPIRY").toString().equals("")) {
                expiryView.setText(DialogUtil.formatTime(Long.parseLong(data.get("EXPIRY").toString())/1000, "yyyy/MM/dd HH:mm:ss"));
            }
            else
                expiryView.setText("");
            TextView attentionView = (TextView)rootView.findViewById(R.id.textViewAttention);
            if (data.get("ATTENTION") != null)
                attentionView.setText(data.get("ATTENTION").toString());
            else
                attentionView.setText("");
        }
    }

    public void setData(HashMap<String,Object> data){
        this.data = data;
    }

    /**
     * Only a zero-length password is refused. Whitespace, such as a single space, is sent as it
     * is.
     */
    private void onSubmitClicked(){
        EditText passwordEntry = (EditText)rootView.findViewById(R.id.editTextPassword);
        String password = passwordEntry.getText().toString();
        if (password.isEmpty()){
            DialogUtil.createDialog(host, "提示", "請輸入密碼", "確定", null, null, null).show();
            return;
        }
        submitCollect(password);
    }

    /**
     * Package-private so that RetryListener can resend the same password. The call is queued
     * asynchronously, and progress stays up until a result runnable hides it. data must hold
     * MY_AWARDS_ID, or toString throws before anything is sent.
     */
    final void submitCollect(String password){
        host.showProgress();
        OkHttpClient httpClient = new OkHttpClient();
        String idno = UserInfo.getIdNo(host);
        String myAwardsId = data.get("MY_AWARDS_ID").toString();
        FormBody formBody = new FormBody.Builder()
                .add("IDNO", idno)
                .add("MY_AWARDS_ID", myAwardsId)
                .add("PASSWORD", password)
                .build();
        Request request = new Request.Builder()
                .url("https://app.transit-rewards.example/appapi/doAwardCollect")
                .post(formBody)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new CollectCallback(this, password));
    }
}
