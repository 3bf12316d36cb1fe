/*
 * Drives PrideRaActivity under Robolectric from a cold start through member log-in, the SMS code
 * check, new-member registration and forgetting a remembered member. It asserts on the pages,
 * dialogs and toasts shown and on what UserInfo stores. Every test first runs start, directly or
 * through logInAndSendCode or openFormAndEnterId, because that fills the controller and activity
 * fields that every other helper reads. The current page is found as the fragment in the toolbar
 * slot of the HostFragment's child manager, and most UI helpers idle the main looper so that
 * posted work has run before the next assertion. SMS codes are read from the server's log file,
 * not from the app.
 */
package com.pridera.tw.registration;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridera.tw.PrideRaActivity;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import app.main.HostFragment;
import app.registration.MemberFormFragment;
import app.registration.ProfileFragment;
import app.registration.TermsFragment;
import app.registration.VerifyFragment;
import app.user.UserInfo;

/** Log-in, SMS check, registration and "forget me", each from the cold start (PrideRaActivity). */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * Kept from start so a test can drive the lifecycle itself, as
     * aLogInAnsweredAfterTheAppIsLeftIsDropped does with pause, stop and destroy.
     */
    private ActivityController<PrideRaActivity> controller;
    /**
     * Null until start runs, so each helper below that reads it needs start to have run first.
     */
    private PrideRaActivity activity;

    /**
     * setup takes the activity through create, start and resume; the extra idle then runs the
     * messages those callbacks posted before the test looks at the screen.
     */
    private PrideRaActivity start() {
        controller = Robolectric.buildActivity(PrideRaActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Two levels down: the HostFragment in content_frame holds the shown page in its child manager
     * under main_toolbar. It throws ClassCastException if content_frame holds another fragment
     * type, and NullPointerException if it holds none.
     */
    private Fragment page() {
        HostFragment host = (HostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return host.getChildFragmentManager().findFragmentById(R.id.main_toolbar);
    }

    /**
     * Sets the text directly without idling, so anything the change posts runs only at the next
     * idle.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so that handlers it posted on the main thread have run; results that
     * come back later are polled for with waitFor by the callers.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts to the framework AlertDialog, so it fails with ClassCastException when the latest
     * dialog is the AndroidX kind that pick handles.
     */
    private void clickButton(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward, so delayed posts that fall due in that window run.
     */
    private void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in on the first page, and has the SMS code sent on the verify page. */
    private void logInAndSendCode(String mobile, String birthday) {
        start();
        type(R.id.phone_input, mobile);
        type(R.id.name_input, birthday);
        click(R.id.send_button);
        // The verify page appears only after the log-in round trip, so it is polled for instead of
        // being checked right after the click.
        waitFor(() -> page() instanceof VerifyFragment);
        // The positive button of the dialog on the verify page asks for the code to be sent;
        // callers then poll the server log for it.
        clickButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Submits with the same send_button id the log-in page uses, then runs one second of delayed
     * main-thread work.
     */
    private void enterCode(String code) {
        type(R.id.code_input, code);
        click(R.id.send_button);
        later(1000);
    }

    /**
     * Builds the row view from the adapter because performItemClick needs one, and passes position
     * as both the position and the id.
     */
    private void pick(int position) {
        ListView list = ((androidx.appcompat.app.AlertDialog) latestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getComponent throws NullPointerException if no activity was started. Both checks are needed:
     * HomeActivity must be started and this activity must be finishing, so it is not left beneath.
     */
    private void assertWentHome() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void memberLogsInWithMobileAndBirthday() {
        // Counted before logging in, so that only a code sent by this test can satisfy the wait
        // below even if the log already holds lines.
        int sent = codesSent().size();
        logInAndSendCode(MOBILE, BIRTHDAY);
        waitFor(() -> codesSent().size() == sent + 1);
        // The last code in the log is the one just sent, since the wait saw the count grow by
        // exactly one.
        enterCode(lastCodeSent());
        waitFor(() -> activity.isFinishing());

        assertWentHome();
        assertTrue(UserInfo.isLoggedIn(activity));
        assertEquals(ID_NO, UserInfo.getIdNo(activity));
        assertEquals(CARD_NO, UserInfo.getCardNo(activity));
        assertEquals(BIRTHDAY, UserInfo.getBirthday(activity));
    }

    @Test
    public void wrongBirthdayShowsNotAMember() {
        start();
        type(R.id.phone_input, MOBILE);
        // Any birthday other than the seeded one, so the lookup for MOBILE fails.
        type(R.id.name_input, "19900102");
        click(R.id.send_button);
        // ProgressDialog is itself an AlertDialog, so the loader is excluded in order to wait for
        // the message dialog.
        waitFor(() -> latestDialog() instanceof AlertDialog && !(latestDialog() instanceof android.app.ProgressDialog));

        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals("您尚未成為會員（代碼：210903）", message.getText().toString());
        // The user stays on the first page, ProfileFragment, and is not logged in.
        assertTrue(page() instanceof ProfileFragment);
        assertFalse(UserInfo.isLoggedIn(activity));
    }

    @Test
    public void aLogInAnsweredAfterTheAppIsLeftIsDropped() {
        start();
        type(R.id.phone_input, MOBILE);
        type(R.id.name_input, BIRTHDAY);
        // Clicked without idling, so the log-in reply has not been handled when the activity is
        // torn down next.
        activity.findViewById(R.id.send_button).performClick();
        // The activity is destroyed while the request is out; the test then only requires that the
        // loader ends up hidden.
        controller.pause().stop().destroy();
        waitFor(() -> !activity.getLoader().isShowing());
    }

    @Test
    public void smsCodeIsSentAndAWrongOneRefused() {
        int sent = codesSent().size();
        logInAndSendCode(MOBILE, BIRTHDAY);
        waitFor(() -> codesSent().size() == sent + 1);
        // Drawn anew for each message (a fixed code is refused but once in 10,000 draws).
        assertNotEquals("9981", lastCodeSent());

        // Chooses a four-digit code that is certain to differ from the one sent: 4321 if the sent
        // code is 1234, otherwise 1234.
        enterCode(lastCodeSent().equals("1234") ? "4321" : "1234");
        assertEquals("驗證碼錯誤", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof VerifyFragment);
        assertFalse(UserInfo.isLoggedIn(activity));

        // A new code can be asked for only a day later.
        later(3000);
        // This dialog uses its own layout, so its text is read from txt_msg rather than from
        // android.R.id.message.
        click(R.id.change_button);
        assertEquals("驗證簡訊已發送，請於24小時後再試", ((TextView) latestDialog().findViewById(R.id.txt_msg)).getText().toString());
    }

    /** The codes the server was asked to text to the seeded mobile, from its log. */
    private static List<String> codesSent() {
        try {
            // Only whole lines ending in a four-digit code and MOBILE are kept, in file order, so
            // the last is the newest. For a line ending "verify code 4821 for " plus MOBILE, the
            // replacement keeps group 1 and gives "4821".
            return Files.readAllLines(Paths.get("target/server/server.log")).stream()
                    .filter(line -> line.matches(".* verify code \\d{4} for " + MOBILE))
                    .map(line -> line.replaceAll(".* verify code (\\d{4}) .*", "$1")).collect(Collectors.toList());
        } catch (Exception e) {
            // Any read failure, a missing log file included, fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    private static String lastCodeSent() {
        List<String> codes = codesSent();
        // Throws IndexOutOfBoundsException on an empty list; callers first wait for the count to
        // rise.
        return codes.get(codes.size() - 1);
    }

    /** From the first page through the terms to the form; the ID is checked on leaving its field. */
    private void openFormAndEnterId(String idNo) {
        start();
        // On the first page return_home leads to the terms page.
        click(R.id.return_home);
        assertTrue(page() instanceof TermsFragment);
        // The loader stays until the form below has its pickers' data.
        waitFor(() -> !activity.getLoader().isShowing());
        // back_button on the terms page goes on to the member form.
        click(R.id.back_button);
        assertTrue(page() instanceof MemberFormFragment);

        type(R.id.name, "林新會");
        EditText id = activity.findViewById(R.id.id_no);
        // Focus is put on the ID field before the text is set and moved to the name field
        // afterwards, so the focus loss that runs the ID check happens with the new text in place.
        id.requestFocus();
        id.setText(idNo);
        activity.findViewById(R.id.name).requestFocus();
    }

    @Test
    public void formWarnsOfAnIdAlreadyAMember() {
        // Lower case, yet the warning still shows, so the check does not depend on the letter
        // case.
        openFormAndEnterId(ID_NO.toLowerCase());
        waitFor(() -> activity.findViewById(R.id.warning_text).isShown());
        assertEquals("此身分證字號已是會員", ((TextView) activity.findViewById(R.id.warning_text)).getText().toString());
    }

    @Test
    public void newMemberRegistersAndGetsACard() {
        // An ID that is not yet a member; after submitting it is stored upper-cased, as asserted
        // below.
        openFormAndEnterId("b223456782");
        waitFor(() -> activity.findViewById(R.id.id_status).isShown());
        assertFalse(activity.findViewById(R.id.warning_text).isShown());

        click(R.id.member_female_button);
        click(R.id.birthday_button);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        ((NumberPicker) picker.getDatePicker().getChildAt(0)).setValue(1985);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1985年-01月-01日", ((TextView) activity.findViewById(R.id.birthday_button)).getText().toString());

        type(R.id.mobile, MOBILE);
        click(R.id.district_button);
        // Positions index into whatever lists the form has loaded; position 2 of the job list
        // gives the text asserted below.
        pick(1);
        click(R.id.sub_district_button);
        pick(0);
        type(R.id.address_detail, "港西街1號");
        click(R.id.job_button);
        pick(2);
        assertEquals("製造業", ((TextView) activity.findViewById(R.id.job_button)).getText().toString());
        // Tapping hint_text submits the form; the verify page follows once the server has
        // answered.
        click(R.id.hint_text);
        waitFor(() -> page() instanceof VerifyFragment);

        assertEquals("B223456782", UserInfo.getIdNo(activity));
        // The card number comes from the server, so only its prefix is fixed; the card pin is the
        // card number with QR in front.
        assertTrue(UserInfo.getCardNo(activity).startsWith("88000001"));
        assertEquals("QR" + UserInfo.getCardNo(activity), UserInfo.getCardPin(activity));

        // SMS check, then the new member's promotion code: a wrong one is cleared, a known one ends it.
        int sent = codesSent().size();
        // Asks for the SMS code, counted in the same way as in the log-in test.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> codesSent().size() == sent + 1);
        enterCode(lastCodeSent());
        // Waits for a showing dialog whose window holds an EditText, as the promotion dialog does.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && findView(latestDialog().getWindow().getDecorView(), EditText.class) != null);
        AlertDialog promoDialog = (AlertDialog) latestDialog();
        EditText promo = findView(promoDialog.getWindow().getDecorView(), EditText.class);
        promo.setText("NOPE");
        // Clicked without idling; the field being emptied, which is polled next, shows the code
        // was refused while the dialog stayed open.
        promoDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> promo.getText().length() == 0);
        // A known code, in lower case; accepting it finishes this activity and goes home.
        promo.setText("friend100");
        promoDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
        assertWentHome();
        assertTrue(UserInfo.isLoggedIn(activity));
    }

    @Test
    public void forgetMeClearsTheRememberedMember() {
        // Remembered from a log-in whose SMS check was not finished, so the launcher shows the first page.
        UserInfo.saveMember(context(), ID_NO, MOBILE, BIRTHDAY, null);
        // Stored directly without a log-in, so only the remembered data exists.
        UserInfo.saveCardInfo(context(), CARD_NO, "QR" + CARD_NO);
        start();
        // no_remember is the forget-me control on the first page.
        click(R.id.no_remember);

        assertWentHome();
        // The ID reads back as an empty string but the card number as null, so the two are cleared
        // differently.
        assertEquals("", UserInfo.getIdNo(activity));
        assertNull(UserInfo.getCardNo(activity));
    }
}
