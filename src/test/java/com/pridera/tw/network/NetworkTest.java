/*
 * Sends each kind of request through the app's own request classes and checks what reaches the
 * listener. A Handler on the main looper copies every delivered Message into answers. answer()
 * waits for the oldest one and removes it, so a test that sends two requests reads their answers
 * in arrival order. Every request gets a CallbackHandler built with OK and FAILED as the what
 * codes, and the assertions use those codes to tell success from failure. The tests cover a REST
 * list GET, two REST POSTs, a SOAP register-then-read pair, a form post driven from the award
 * page, a server refusal and two requests that get no answer.
 */
package com.pridera.tw.network;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.CardQrRequest;
import app.api.MemberProfileRequest;
import app.api.ObjectListRequest;
import app.api.ResultCheckRequest;
import app.api.ResultOnlyRequest;
import app.api.StringRequest;
import app.award.CollectAwardFragment;
import app.callback2.Listener;
import app.network.MemberWebServiceRequest;
import app.network.MetroApiRequest;
import app.registration.CardInfo;
import app.registration.MemberData;
import app.user.UserInfo;
import dining.Restaurant;
import network.BaseApiRequest;
import network.BaseSoapRequest;
import network.CallbackHandler;
import network.RequestUrl;

/**
 * Each family of requests (REST list, REST post, SOAP, literal form post) through the app's own
 * request classes to the stand-in server, and the error paths their callbacks handle.
 * Member N100000001 of stubs/server/data.json is used by these tests only.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * The member saved before the participation-record and award tests; its record carries the
     * award id 9001 used in the form post test.
     */
    private static final String NET_ID = "N100000001";
    /**
     * The what value CallbackHandler puts on a success message; FAILED below is the one it puts on
     * a failure.
     */
    private static final int OK = 1;
    private static final int FAILED = 2;

    /**
     * Messages in arrival order. JUnit makes a new test instance per test, so the list starts
     * empty each time.
     */
    private final List<Message> answers = new ArrayList<>();
    /**
     * Bound to the main looper, so handleMessage runs only while that looper is run, which happens
     * inside waitFor in answer().
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied with Message.obtain because the looper recycles the original
            // once handleMessage returns, which would clear its what and obj.
            answers.add(Message.obtain(msg));
        }
    };

    /**
     * A fresh callback for each request, but all of them post to the same handler and list.
     */
    private CallbackHandler listener() {
        return new CallbackHandler(handler, OK, FAILED);
    }

    private Message answer() {
        // FIFO: index 0 is the earliest answer. The wait keeps going until at least one answer has
        // been delivered.
        waitFor(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    /**
     * A plain set-up Activity for the request classes that take an Activity rather than a context.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void restListHoldsTheStoresOfTheCategorySent() {
        MetroApiRequest.getRestaurant(context(), new ObjectListRequest(context(), listener()), "異國料理").start();
        Message m = answer();
        assertEquals(OK, m.what);
        // On success the list request's obj is a List whose elements are Restaurant objects, so
        // the cast to Restaurant below holds.
        List<?> stores = (List<?>) m.obj;
        assertEquals(1, stores.size());
        assertEquals("Trattoria 義式餐廳", ((Restaurant) stores.get(0)).name);
    }

    @Test
    public void restPostWithoutParametersIsSent() {
        // The base is given as an array of strings, and the path is joined to it by RequestUrl.
        RequestUrl option = new RequestUrl(new String[] {"https://app.mall.example/appapi/"}, "/GetAppOption");
        // The empty braces create an anonymous subclass. A null Bundle sends the POST with no
        // parameters at all.
        new BaseApiRequest(option, (Bundle) null, BaseApiRequest.HttpMethod.POST, new StringRequest(context(), listener(), 0), 5) {
        }.start();
        // Only the what code is checked; the body is not read.
        assertEquals(OK, answer().what);
    }

    @Test
    public void restPostAnswersForTheStoredMemberAndTheActivitySent() throws Exception {
        // The request takes its member from what UserInfo has stored, so the member must be saved
        // before the request is built.
        UserInfo.saveMember(context(), NET_ID, "0933000111", "19920202", "林網測");
        MetroApiRequest.getParticipationRecord(context(), new StringRequest(context(), listener(), 313001), "WHEEL-XMAS").start();
        // Here obj is the raw JSON text. RECORD is expected to hold exactly one entry, id 9001.
        JSONArray records = new JSONObject((String) answer().obj).getJSONArray("RECORD");
        assertEquals(1, records.length());
        assertEquals(9001, records.getJSONObject(0).getInt("MY_AWARDS_ID"));
    }

    @Test
    public void soapRegistersAMemberAndReadsTheProfileBack() throws Exception {
        Activity activity = activity();
        CardQrRequest register = new CardQrRequest(activity, listener());
        // The register request is given an empty CardInfo as its extra; the answer's obj is then
        // read as a CardInfo.
        register.setExtra(new CardInfo());
        // The single ADDRESS string sent here comes back split into three fields in the profile
        // read below.
        String data = new JSONObject().put("NAME", "黃新會").put("SEX", "2").put("BIRTHDAY", "19950505").put("IDNO", "S200000001")
                .put("MOBILE", "0922000111").put("ADDRESS", "台南市安平區安平路1號").toString();
        // The read below looks up the same IDNO, so it depends on this registration having
        // succeeded first.
        MemberWebServiceRequest.addChaPiMemberData(activity, register, data).start();
        CardInfo card = (CardInfo) answer().obj;
        assertEquals(1, card.result);
        // The card number is passed as the assertion message, so a failure shows the number that
        // was given.
        assertTrue(card.cardNo, card.cardNo.startsWith("88000001"));

        MemberWebServiceRequest.selectChaPiMemberData(activity, new MemberProfileRequest(activity, listener()), "S200000001").start();
        MemberData profile = (MemberData) answer().obj;
        assertEquals("黃新會", profile.name);
        // The city, the district and the rest of the address are split out of the one ADDRESS
        // string that was sent.
        assertEquals("台南市", profile.district);
        assertEquals("安平區", profile.subDistrict);
        assertEquals("安平路1號", profile.address);
    }

    @Test
    public void formPostCollectsTheAwardOnceAndOnlyWithItsPassword() {
        UserInfo.saveMember(context(), NET_ID, "0933000111", "19920202", "林網測");
        // The member is stored and marked logged in before the home page starts.
        UserInfo.setLoggedIn(context(), true);
        HomeActivity activity = startHome();
        // The record holds only MY_AWARDS_ID, the award from the participation record above.
        HashMap<String, Object> record = new HashMap<>();
        record.put("MY_AWARDS_ID", 9001);
        CollectAwardFragment page = new CollectAwardFragment();
        page.setData(record);
        // Idling the main looper lets the pushed fragment create its view, so getView() below is
        // not null.
        router(activity).pushFragment(page, true);
        shadowOf(Looper.getMainLooper()).idle();
        EditText password = page.getView().findViewById(R.id.editTextPassword);

        // The three steps must run in this order: a wrong password, the right one, then the right
        // one again. The third message depends on the second having collected the award.
        for (String[] step : new String[][] {{"0000", "兌領密碼錯誤"}, {"1234", "兌換成功"}, {"1234", "此獎項已兌領"}}) {
            password.setText(step[0]);
            page.getView().findViewById(R.id.buttonSubmit).performClick();
            // Only the latest dialog is checked, so a dialog left over from the step before cannot
            // satisfy this step.
            waitFor(() -> {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && step[1].equals(String.valueOf(shadowOf(shown).getMessage()));
            });
        }
    }

    @Test
    public void serverRefusalReachesTheListenerWithItsCode() throws Exception {
        Activity activity = activity();
        // An update for an ID number that the server refuses, so the answer arrives as FAILED.
        String data = new JSONObject().put("IDNO", "Z999999999").put("EMAIL", "none@mail.example").toString();
        MemberWebServiceRequest.updateChaPiMemberData(activity, new ResultCheckRequest(activity, listener()), data).start();
        Message m = answer();
        assertEquals(FAILED, m.what);
        // The payload carries the server's code, and its message is the string resource rtk301.
        assertEquals("210703", ((Listener.Payload) m.obj).code);
        assertEquals(activity.getString(R.string.rtk301), ((Listener.Payload) m.obj).message);
    }

    @Test
    public void noAnswerGivesTheCallbacksOwnErrorCode() throws Exception {
        // A host the hosts file does not list.
        RequestUrl unlisted = new RequestUrl(new String[] {"https://unlisted.example/appapi/"}, "/restaurant");
        // Nothing answers for this host, so the code asserted below is the one the
        // ObjectListRequest callback reports on a failure with no response.
        new BaseApiRequest(unlisted, (Bundle) null, BaseApiRequest.HttpMethod.GET, new ObjectListRequest(context(), listener()), 5) {
        }.start();
        Message m = answer();
        assertEquals(FAILED, m.what);
        assertEquals("310903", ((Listener.Payload) m.obj).code);

        // A server that takes the connection and never answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Activity activity = activity();
            String url = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/metroapp.asmx";
            BaseSoapRequest request = new BaseSoapRequest(activity, url, null, "http://tempuri.org/", "updateChaPiMemberAPPStatusJSON",
                    new ResultOnlyRequest(activity, listener()));
            // The timeout is set before start(), so the request fails by itself and answer() ends
            // with that failure.
            request.setTimeout(500);
            request.start();
            m = answer();
            assertEquals(FAILED, m.what);
            // The code and the unknown_error message come from the ResultOnlyRequest callback,
            // since no server reply was ever read.
            assertEquals("210801", ((Listener.Payload) m.obj).code);
            assertEquals(activity.getString(R.string.unknown_error), ((Listener.Payload) m.obj).message);
        }
    }
}
