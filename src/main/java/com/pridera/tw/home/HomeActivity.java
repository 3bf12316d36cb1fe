/*
 * Main member screen: it hosts a HomeFragment in the content frame, a toolbar, and a navigation
 * drawer whose header shows member details. Opening the drawer starts a points request when logged
 * in. Network replies come back as messages to the activity's Handler, which routes each one by
 * its what code to the matching handle method. Drawer items and the new-item button first pass a
 * login check, and the modify item also asks for the stored birthday in a dialog. Each resume
 * fetches the member status, and analytics are paused and resumed with the activity.
 */
package com.pridera.tw.home;

import app.api.MemberPointRequest;
import app.api.MemberProfileRequest;
import app.analytics.Analytics;
import network.CallbackHandler;
import app.callback2.Listener;
import app.deeplink.HomeFragment;
import app.deeplink.HomeFragment2;
import app.util.DialogUtil;
import app.network.MemberWebServiceRequest;
import app.permission.PermissionHelper;
import pointlist.PointListFragment;
import app.promo.DialogHelper;
import app.registration.AccountInfo;
import app.registration.MemberData;
import app.registration.MemberFormFragment;
import app.ui.BaseActivity;
import app.ui2.UiUtils;
import app.user.UserInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pridera.tw.PrideRaActivity;
import com.pridera.tw.R;

import java.util.List;

import tw.evsaria.ui.FeedbackImageButton;

/**
 * Activity for "主頁" menu.
 */
public class HomeActivity extends BaseActivity {
	public static FeedbackImageButton feedbackButton;

	private DrawerLayout drawerLayout;
	private Toolbar toolbar;
	private HomeActivity activity;

	private TextView nameText;
	private TextView idText;
	private TextView pointText;
	private ProgressBar progressBar;

	// 主頁內容
	private HomeFragment contentRouter;

	// 網路要求
	private MemberWebServiceRequest loadingTask;
	/**
	 * Blocks a second points request while one is running; stopLoading clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Network and points error prompts are shown at most once per activity instance; only onCreate
	 * sets this back to true.
	 */
	private boolean canShowPrompt = true;
	private AlertDialog dialog = null;

	// 由Listener端送過來的訊息，參考 HandlerMessenger
	private final static int LOAD_POINT_RESULT = 2131296832;
	private final static int LOAD_POINT_ERROR = 2131296829;
	private final static int LOAD_STS_RESULT = 2131296826;
	private final static int STS_ERROR = 2131296825;

	/**
	 * Created without a looper argument, the Handler is bound to the looper of the thread
	 * constructing the activity, so replies sent from listeners are handled there. Any what value
	 * without a branch, STS_ERROR included, falls through without action.
	 */
	private final Handler handler =
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == LOAD_POINT_RESULT) {
						handlePointsResult((AccountInfo) msg.obj);
					} else if (msg.what == LOAD_POINT_ERROR) {
						handlePointsError((Listener.Payload) msg.obj);
					} else if (msg.what == LOAD_STS_RESULT) {
						handleStatusResult((MemberData) msg.obj);
					}
				}
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		activity = this;
		canShowPrompt = true;

		if(!Analytics.getInstance().isInitialized()) {
            Analytics.getInstance().init(this.getApplication());
        }

		// Setup the main fragment
		contentRouter = new HomeFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, contentRouter)
				.commit();

		// Setup toolbar
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Setup menu buttons
		bindButtons(toolbar, R.id.home_button, R.id.back_button, R.id.reload_button);

		// Setup drawer
		drawerLayout = findViewById(R.id.drawer_layout);
		drawerLayout.addDrawerListener(new DrawerStateListener());
		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(new NavigationListener());
		navigationView.setLeft((int)UiUtils.dpToPx(this, 10));
		View headerView = navigationView.getHeaderView(0);
		nameText = headerView.findViewById(R.id.name_label);
		idText = headerView.findViewById(R.id.id_label);
		pointText = headerView.findViewById(R.id.point_label);
		progressBar = headerView.findViewById(R.id.progress_bar);

		// Setup button click event listeners
		nameText.setText(R.string.label_default_member_name);
		idText.setText("0");
		pointText.setText("0");
        ButtonClickListener listener = new ButtonClickListener();
		feedbackButton = findViewById(R.id.feedback_button);
		feedbackButton.setOnClickListener(listener);
		((FeedbackImageButton) findViewById(R.id.new_item_button)).setOnClickListener(listener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Each attached fragment is offered the result through PermissionHelper, so fragments
		// hosted here see results of requests routed through the activity.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				PermissionHelper.dispatchPermissionsResult(fragment, requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first acts on the drawer when the drawer is open. Only otherwise does the listener or
		// the default handler see it.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (listener == null || !listener.handleBackPressed())
			super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Cancels any points request still running before the activity is torn down.
		stopLoading();
		super.onDestroy();
	}

	private class DrawerStateListener implements DrawerLayout.DrawerListener {
		@Override public void onDrawerSlide(View drawerView, float slideOffset) {}

		@Override public void onDrawerClosed(View drawerView) {}

		@Override public void onDrawerStateChanged(int newState) {}

		@Override
		public void onDrawerOpened(View drawerView) {
			// Each opening of the drawer asks for fresh points. loadPointData returns at once when
			// logged out or already loading.
			loadPointData();
			Log.e("Robin", "loadPointData");
		}
	}

	/**
	 * Handle the navigation menu click.
	 */
	private class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {
		@Override
		public boolean onNavigationItemSelected(MenuItem menuItem) {
			int id = menuItem.getItemId();

			if (id == R.id.main_directory) {
				if(ensureLoggedIn()){
					// Before the default notifications are shown, any pending broadcast update
					// from HomeFragment2 is saved under the key "Broadcast".
					if(HomeFragment2.broadcastUpdate != null){
						DialogUtil.saveObject(getApplicationContext(),"Broadcast",HomeFragment2.broadcastUpdate);
					}
					contentRouter.showDefaultNotifications();
                }
			} else if (id == R.id.points_directory) {
				if(ensureLoggedIn())
					openPointListFragment();
			} else if (id == R.id.modify_directory) {
				if(ensureLoggedIn()){
					// The dialog is kept in a field so the confirm callback can dismiss it. The
					// callback runs only after the entered text matches the stored birthday.
					dialog=showPasswordDialog(activity, new ConfirmCallback() {
						@Override
						public void onConfirmed() {
							openModifyFragment();
							dialog.dismiss();
						}
						
					});
					
				}
			} 

			// The drawer closes after every selection, including when the login check failed and a
			// dialog was shown instead.
			drawerLayout.closeDrawer(GravityCompat.START);
			return true;
		}
	}

	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.feedback_button:
					drawerLayout.openDrawer(GravityCompat.START);
					break;
				case R.id.new_item_button:
					if(ensureLoggedIn()){
						contentRouter.showMemberCard();
					}
					break;
			}
		}
	}
	
	 /**
	  * Builds a vertical form of a number field, a hidden error line and a confirm button, and
	  * shows it with builder.show(). The dialog has no built-in buttons, so only the custom button
	  * acts. A wrong entry reveals the error line and leaves the dialog open.
	  */
	 private AlertDialog showPasswordDialog(final Context context, final ConfirmCallback callback) {
		 final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 LinearLayout inputLayout = new LinearLayout(context);
		 inputLayout.setOrientation(LinearLayout.VERTICAL);
		 LinearLayout mainLayout = new LinearLayout(context);
		 mainLayout.setOrientation(LinearLayout.VERTICAL);
		 final EditText input = new EditText(context);
		 input.setHint("格式範例：19910101");
		 input.setInputType(InputType.TYPE_CLASS_NUMBER);
		 final TextView passwordError = new TextView(context);
		 passwordError.setText("*密碼錯誤");
		 passwordError.setTextSize(10);
		 passwordError.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		 passwordError.setTextColor(context.getResources().getColor(R.color.red));
		 passwordError.setVisibility(View.GONE);
		 
		 final Button button = new Button(context);
		 button.setText("確定");
		 button.setBackgroundColor(context.getResources().getColor(R.color.colorDrawerStart));
		 button.setTextSize(19);
		 button.setTextColor(context.getResources().getColor(R.color.gray));
		 button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String birthday = UserInfo.getBirthday(activity);
				  // This is an exact string comparison: input 19910101 matches only a birthday
				  // stored as 19910101, and a null birthday never matches.
				  if (input.getText().toString().equals(birthday)){
					  if(callback!=null){
						  callback.onConfirmed();
					  }
					  
				  } else {
					 passwordError.setVisibility(View.VISIBLE);
				  }
			}
		});
		 inputLayout.addView(input);
		 inputLayout.addView(passwordError);
		 inputLayout.addView(button);
		 mainLayout.addView(inputLayout);
		 // set input to Dialog builder
		 builder.setView(mainLayout);
		 builder.setTitle("請輸入會員密碼\n(密碼為出生的西元年月日)");
			// create alert dialog
			return builder.show();
		}

	/**
	 * Check if the user is logged in, show the alert if he is not.
	 * @return logged in
	 */
	private boolean ensureLoggedIn() {
		// Returns false at once because the dialog does not block. Its button opens
		// PrideRaActivity with the "skipLauncher" extra, which reaches HostFragment as an
		// argument.
		if (!UserInfo.isLoggedIn(activity)) {
			DialogHelper.showUpdateDialog(activity, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(HomeActivity.this.activity, PrideRaActivity.class);
					intent.putExtra("skipLauncher", "skipLauncher");
					HomeActivity.this.startActivity(intent);
				}
			});
			return false;
		}

		return true;
	}

	/**
	 * Needs login, no request in flight and a network connection. It sets isLoading and shows the
	 * progress bar before starting the request. The reply arrives through CallbackHandler to the
	 * Handler as LOAD_POINT_RESULT or LOAD_POINT_ERROR, and both paths call stopLoading.
	 */
	private void loadPointData(){
		if (!UserInfo.isLoggedIn(activity) || isLoading) return;
		if(UiUtils.isNetworkAvailable(this)){
			isLoading = true;
			progressBar.setVisibility(View.VISIBLE);
			String userId = UserInfo.getUserId(activity);
			CallbackHandler listener = new CallbackHandler(handler, LOAD_POINT_RESULT, LOAD_POINT_ERROR);
			MemberPointRequest request = new MemberPointRequest(activity, listener);
			loadingTask = MemberWebServiceRequest.getChaPiPoint(activity, request, userId);
			loadingTask.start();
		}
		else
		{
			// Without a network, the error dialog appears only the first time; later drawer
			// openings stay silent.
			if(canShowPrompt) {
				canShowPrompt=false;
				DialogHelper.showNetworkError(this);
			}
		}
		
		
	}
	
	/**
	 * Runs on every resume with no in-flight guard. The request is not stored, so stopLoading does
	 * not cancel it. A HandlerMessenger posts the reply to the Handler as LOAD_STS_RESULT or
	 * STS_ERROR.
	 */
	private void loadUserData() {
		String userId = UserInfo.getUserId(this);
		// With no stored user id, nothing is requested.
		if (userId == null)
			return;

		HandlerMessenger listener = new HandlerMessenger(LOAD_STS_RESULT, STS_ERROR);
		MemberProfileRequest request = new MemberProfileRequest(this, listener);
		MemberWebServiceRequest webServiceRequest = MemberWebServiceRequest.selectChaPiMemberData(this, request, userId);
		webServiceRequest.start();
	}

	private void handlePointsError(Listener.Payload payload) {
		// Loading state is cleared before any prompt, so a later drawer opening can try again.
		stopLoading();
		if(canShowPrompt){
			canShowPrompt = false;
			// The payload's message and code are passed along with false. canShowPrompt limits
			// this to once per activity instance.
			UiUtils.showFormattedMessageAndFinish(this, false, payload.message, payload.code);
		}
		
	}

	private void handlePointsResult(AccountInfo info) {
		stopLoading();
		showUserInfo(info);
	}
	
	private void handleStatusResult(MemberData data) {
		UserInfo.setStatus(this,data.status);
	}

	/**
	 * Shared by both reply paths and onDestroy: it hides the progress bar, cancels and drops the
	 * current request, and clears isLoading so the next drawer opening can load again.
	 */
	private void stopLoading() {
		progressBar.setVisibility(View.INVISIBLE);
		if (loadingTask != null) {
			loadingTask.cancel();
			loadingTask = null;
		}

		isLoading = false;
	}
	
	private void openModifyFragment(){
		MemberFormFragment fragmentModify = new MemberFormFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean("ModifyMode",true);
		
		fragmentModify.setArguments(arguments);
		contentRouter.showFragment(fragmentModify, true, true);
	}

	private void showUserInfo(AccountInfo info) {
		nameText.setText(info.name);
		idText.setText(info.phone);
		pointText.setText(info.email);
	}

	/**
	 * Display the list of point records.
	 */
	void openPointListFragment() {
		PointListFragment fragment = new PointListFragment();
		contentRouter.showFragment(fragment, true, true);
    }

	/**
	 * Adapts the Listener interface to Handler messages: onSuccess sends the result object with
	 * what, and onError sends the payload with errorWhat, dropping the extra argument. Because
	 * delivery goes through the Handler, replies are handled on its thread whatever thread calls
	 * these methods.
	 */
	public class HandlerMessenger implements Listener {
		int what;
		int errorWhat;

		public HandlerMessenger(int what, int errorWhat) {
			this.what = what;
			this.errorWhat = errorWhat;
		}

		@Override
		public void onSuccess(Object arg) {
			Message message = new Message();
			message.what = what;
			message.obj = arg;
			HomeActivity.this.handler.sendMessage(message);
		}

		@Override
		public void onError(Payload payload, Object arg) {
			Message message = new Message();
			message.what = errorWhat;
			message.obj = payload;
			HomeActivity.this.handler.sendMessage(message);
		}
	}

	@Override
	public void showToolbar() {
		toolbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideToolbar() {
		toolbar.setVisibility(View.GONE);
	}

	public void openDrawer() {
		drawerLayout.openDrawer(GravityCompat.START);
	}

	public HomeFragment getContentRouter() {
		return this.contentRouter;
	}

	@Override
	public void onPause() {
		super.onPause();
		String analyticsId = UserInfo.getAnalyticsId(this);
		// Pause and resume both pass the user's analytics id, keeping the two calls paired with
		// the activity lifecycle.
		Analytics.getInstance().pause(activity, analyticsId);

	}

	@Override
	public void onResume() {
		super.onResume();
		String analyticsId = UserInfo.getAnalyticsId(this);
		Analytics.getInstance().resume(activity, analyticsId);
		// The member status is fetched again on every resume and stored through
		// UserInfo.setStatus.
		loadUserData();
	}


	/**
	 * Called by the password dialog only after a correct entry.
	 */
	private interface ConfirmCallback{
		void onConfirmed();
	}
	
}
