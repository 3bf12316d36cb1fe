package com.pridera.tw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.pridera.tw.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.deeplink.HomeFragment;
import app.user.UserInfo;

/** Shared steps of the tests: the seeded member of stubs/server/data.json, and waiting on the server. */
public final class TestSupport {
    public static final String ID_NO = "A123456789";
    public static final String MOBILE = "0900000000";
    public static final String BIRTHDAY = "19900101";
    public static final String CARD_NO = "8800000001";

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the seeded member as HostFragment does after a log-in. */
    public static void logIn() {
        UserInfo.saveMember(context(), ID_NO, MOBILE, BIRTHDAY, "王小明");
        UserInfo.saveCardInfo(context(), CARD_NO, "QR" + CARD_NO);
        UserInfo.setLoggedIn(context(), true);
    }

    /** Runs the main looper until the condition holds; requests answer on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static HomeActivity startHome() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static HomeFragment router(HomeActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The page on top of the router's stack. */
    public static Fragment topPage(HomeActivity activity) {
        return router(activity).getChildFragmentManager().findFragmentById(R.id.main_toolbar);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first view of the given type in the tree under root, or null. */
    public static <T> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text view under root showing exactly this text, or null. */
    public static android.widget.TextView findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return (android.widget.TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for a shown alert dialog with the given message (null: any) and the given button, and
     * presses that button.
     */
    public static void answerDialog(String message, String button) {
        waitFor(() -> shownButton(message, button) != null);
        shownButton(message, button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button of the newest showing alert dialog with this message (any when null) and button. */
    private static Button shownButton(String message, String button) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                AlertDialog dialog = (AlertDialog) shown.get(i);
                Button b = dialogButton(dialog, button);
                if (b != null && (message == null || message.equals(String.valueOf(shadowOf(dialog).getMessage())))) {
                    return b;
                }
            }
        }
        return null;
    }

    private static Button dialogButton(AlertDialog dialog, String text) {
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button b = dialog.getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE && text.equals(b.getText().toString())) {
                return b;
            }
        }
        return null;
    }
}
