/*
 * Sets up the screen: it inflates the layout, installs the toolbar as the action bar with its
 * title hidden, and binds three toolbar buttons. It starts Analytics if not yet initialized, then
 * places a HostFragment in the content frame. The fragment gets the launching intent's extras as
 * its arguments, so an extra such as the one HomeActivity adds reaches it.
 */
package com.pridera.tw;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.analytics.Analytics;
import app.main.HostFragment;
import app.ui.BaseActivity;

public class PrideRaActivity extends BaseActivity {
    HostFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pridera);

        // Setup toolbar
        Toolbar menuToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(menuToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Setup menu buttons
        bindButtons(menuToolbar, R.id.home_button, R.id.back_button, R.id.reload_button);
        if(!Analytics.getInstance().isInitialized()) {
            Analytics.getInstance().init(this.getApplication());
        }

        // Setup the main fragment
        this.mainFragment = new HostFragment();
        // Extras are null when the activity is started without any; they are handed to the
        // fragment as they are.
        mainFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, mainFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (listener == null || !listener.handleBackPressed())
            super.onBackPressed();
    }
}
