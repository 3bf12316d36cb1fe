package com.pridera.tw.home;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.pridera.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homePageShowsTheServersBanners() {
        logIn();
        HomeActivity activity = startHome();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
    }
}
