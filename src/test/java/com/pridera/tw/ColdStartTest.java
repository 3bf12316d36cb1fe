/*
 * Starts the launcher activity under Robolectric with native graphics and checks where a cold
 * start leads. Without the logged-in flag, it shows the log-in page inside HostFragment and writes
 * a PNG of the screen. With the flag, it starts HomeActivity and finishes itself. Each test idles
 * the main looper after setup so that posted fragment work has run before anything is looked up.
 */
package com.pridera.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pridera.tw.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.main.HostFragment;
import app.registration.ProfileFragment;
import app.user.UserInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColdStartTest {

    @Test
    public void launcherShowsTheLogInPage() throws Exception {
        PrideRaActivity activity = Robolectric.buildActivity(PrideRaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        HostFragment host = (HostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The page is a child of the host fragment, placed in the container with the id
        // main_toolbar, not a fragment of the activity itself.
        Fragment page = host.getChildFragmentManager().findFragmentById(R.id.main_toolbar);
        assertTrue(page instanceof ProfileFragment);
        assertTrue(activity.findViewById(R.id.back_button).hasOnClickListeners());

        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen-start.png")) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws the activity's window as the screen would. */
    private static Bitmap draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be laid
        // out; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void loggedInMemberGoesOnToHome() {
        // The flag is stored before the activity is built, so its start-up already sees the member
        // as logged in.
        UserInfo.setLoggedIn(RuntimeEnvironment.getApplication(), true);
        PrideRaActivity activity = Robolectric.buildActivity(PrideRaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The launcher's started intent is read back to check which activity it targets.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Home is built from that same intent and drawn, so the test fails if it cannot start or
        // draw with what the launcher passed.
        draw(Robolectric.buildActivity(HomeActivity.class, next).setup().get());
    }
}
