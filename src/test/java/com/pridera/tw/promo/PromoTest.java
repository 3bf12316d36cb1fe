/*
 * Tests the in-app web page and the promo dialog that the home page shows from GET /ad. webView
 * waits until the web page fragment is on top, then returns its WebView. The settings test follows
 * the announced URL and checks that links load in the same view while tel: links start the dialer.
 * The promo test taps the dialog's image, goes back to the home page and uses adRequests, a count
 * of /ad lines in the server log, to wait for the next ad request. It then waits one more second
 * and checks that no new dialog has replaced the first.
 */
package com.pridera.tw.promo;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.deeplink.HomeFragment2;
import app.promo.WebPageFragment;

/** The in-app web page and the home page's promo dialog (GET /ad). */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    private static WebView webView(HomeActivity activity) {
        waitFor(() -> topPage(activity) instanceof WebPageFragment);
        // The view is found through the activity after the fragment is on top, so it is the page's
        // own web_view.
        return activity.findViewById(R.id.web_view);
    }

    private static long adRequests() throws Exception {
        // The whole log is read on every call. The path is relative to the working directory.
        return Files.readAllLines(Paths.get("target/server/server.log")).stream()
                .filter(l -> l.contains("GET /appapi/ad ")).count();
    }

    @Test
    public void settingButtonShowsTheAnnouncedWebPage() {
        HomeActivity activity = startHome();
        // The click is made only after HomeFragment2.announcement has been filled.
        waitFor(() -> !HomeFragment2.announcement.isEmpty());
        activity.findViewById(R.id.settingButton).performClick();
        WebView web = webView(activity);
        assertEquals("https://www.mall.example/announcement.html", shadowOf(web).getLastLoadedUrl());
        // The progress view is still visible right after the load starts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_view).getVisibility());

        // A link in the page loads in the same view; a tel: link goes to the dialer.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.mall.example/newweb/home.aspx");
        assertEquals("https://www.mall.example/newweb/home.aspx", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0312345678");
        // The tel: link starts an activity with that URI as its data.
        assertEquals("tel:0312345678", shadowOf(activity).getNextStartedActivity().getDataString());
        // The web view keeps the page it had; the tel: link did not load in it.
        assertEquals("https://www.mall.example/newweb/home.aspx", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void promoDialogShowsOnceAndOpensItsLink() throws Exception {
        HomeActivity activity = startHome();
        // The wait ends only on a dialog that has an image_view, so another dialog is not taken
        // for the promo.
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.image_view) != null);
        Dialog promo = latestDialog();
        promo.findViewById(R.id.image_view).performClick();
        assertEquals("https://www.mall.example/newweb/anniversary.html", shadowOf(webView(activity)).getLastLoadedUrl());
        // Tapping the image closes the dialog as well as opening the linked page.
        assertTrue(!promo.isShowing());

        // The count is taken before going back, so any rise afterwards comes from the home page
        // asking /ad again.
        long before = adRequests();
        activity.onBackPressed();
        waitFor(() -> {
            try {
                return adRequests() > before;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // end is the wall-clock time one second from now; the wait below lasts until it has
        // passed.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // The latest dialog is still the first promo, so the second /ad answer did not show a
        // dialog again.
        assertSame(promo, latestDialog());
    }
}
