/*
 * Builds the home screen: a banner carousel with a tab strip, a floating shortcut button and a row
 * of shortcut buttons, whose taps and deep links open screens on the parent HomeFragment. The
 * app's request classes get a CallbackHandler built from messageHandler and a success/failure code
 * pair, and messageHandler's switch on msg.what calls the matching on... method; the two OkHttp
 * calls instead post their parsing with runOnUiThread. onCreate asks once for the newest app
 * version. Each onResume reports the installed version when needed, refreshes the ad unless a deep
 * link is pending, checks the member card, fetches the update times that turn shortcut icons red,
 * and dispatches any deep link half a second later. Update times are held in fields until a button
 * tap saves them as preferences, which isUpdated later compares against.
 */
package app.deeplink;

import app.analytics.Analytics;
import app.api.BannerRequest;
import app.api.ContentRequest;
import app.api.FeaturedItemRequest;
import app.api.MemberCardRequest;
import app.api.ResultFlagRequest;
import app.callback2.ActivityCallback;
import app.callback2.ApiCallback;
import app.callback2.Listener;
import app.util.AppLogger;
import app.user.UserInfo;
import app.network.EventDbHelper;
import app.network.MemberWebServiceRequest;
import app.network.MetroApiRequest;
import app.util.DialogUtil;
import app.promo.DialogHelper;
import app.promo.ImagePagerAdapter;
import app.promo.LinkTarget;
import app.registration.CardInfo;
import app.ui.BaseActivity;
import app.ui2.UiUtils;
import network.CallbackHandler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.ViewPager;

import com.pridera.tw.PrideRaActivity;
import com.pridera.tw.PrideRaApplication;
import com.pridera.tw.R;
import com.pridera.tw.common.DragFloatActionButton;
import com.pridera.tw.home.HomeActivity;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tw.evsaria.ui.WrapContentViewPager;

/**
 * Runs only as a child of HomeFragment inside a HomeActivity: getParentFragment() is cast to
 * HomeFragment throughout, and getActivity() is cast to HomeActivity and BaseActivity in onCreate.
 */
public class HomeFragment2 extends Fragment
{
    private static final String TAG = "HomeFrag";               // logging identifier
    /**
     * Handed to WrapContentViewPager.setAutoFlipPeriodTime; that class decides the unit.
     */
    private static final int PAGE_SWITCH_PERIOD = 3;            // auto-flip period

    /**
     * Each success/failure pair goes to a CallbackHandler together with messageHandler.
     * handleMessage tells results apart by msg.what alone, so the codes only need to differ from
     * one another within this fragment.
     */
    private static final int MSG_ADVERT_FETCHED = 2131296766;   // ad retrieval completed
    private static final int MSG_ADVERT_ERROR = 2131296765;     // error in ad retrieval

    private static final int MSG_FLOAT_FETCHED = 2131296800;    // floating button retrieval completed
    private static final int MSG_FLOAT_ERROR = 2131296799;      // error in floating button retrieval

    private static final int MSG_CARDS_FETCHED = 2131296780;    // banner retrieval completed
    private static final int MSG_CARDS_ERROR = 2131296779;      // error in banner retrieval

    private static final int REC_CARD_ERROR = 2131296821;       // error in card check
    private static final int REC_CARD_FETCHED = 2131296824;     // remote card data received

    /**
     * The first pair is used by the version check in onCreate and the second by the version report
     * in onResume. handleMessage has no case for any of these four codes, so such a message passes
     * through the switch with no effect.
     */
    private static final int MSG_APP_VERSION_FETCHED = 2131296774;
    private static final int MSG_APP_VERSION_FAILED = 2131296773;
    private static final int MSG_VERSION_SET_FLAG = 2131296852;
    private static final int MSG_VERSION_SET_ERROR = 2131296851;

    /**
     * Public static, so it is shared across instances. fetchLastUpdate resets it to null, and the
     * response's Broadcast field fills it again.
     */
    public static String broadcastUpdate;
    /**
     * Index of the banner page shown. It is reset to 0 when new cards arrive and is used as the
     * spacer's weight in the tab strip.
     */
    private int currentPage = 0;
    private DragFloatActionButton floatButton;
    /**
     * The same activity object as the activity field, cast to BaseActivity; it is used only to
     * show and hide the progress indicator.
     */
    private BaseActivity hostCallback;
    /**
     * Created only while null in onCreateView, so it survives a rebuild of the view, and loadCards
     * runs only on that first creation.
     */
    private ImagePagerAdapter bannerAdapter;         // (refreshed) banner adapter
    private WrapContentViewPager bannerPager;        // banner view pager
    /**
     * Holds an ad error that arrived while the fragment was hidden; onResume passes it to
     * showError.
     */
    private Listener.Payload pendingError;           // (saved) error data

    private EventDbHelper eventDb;
    /**
     * Set when an ad error arrives while hidden. Cleared when showError displays it.
     */
    private boolean pendingFailure = false;          // error pending boolean flag
    /**
     * Null until the first banner response arrives; CardClickListener looks up taps in this list
     * by index.
     */
    private ArrayList<BannerItem> cards;
    private LinearLayout bannerLayout;               // banner layout (with tabs)
    private Space spacer;
    private HomeButtonListener buttonListener;
    private PageChangeListener pageListener;
    /**
     * The parent HomeFragment. It is the same object that getParentFragment() returns in the
     * listeners.
     */
    private HomeFragment mainFragment;
    /**
     * Kept so that the last-update response can swap their icons; each stays null until
     * onCreateView assigns it.
     */
    private ImageButton newsButton = null, broadcastButton = null, couponButton = null, productButton = null, restaurantButton = null, memberButton = null;
    /**
     * Id and update time of the last promo dialog shown, used to avoid showing the same one twice.
     */
    private String shownId;                    // (saved) promo id
    private String shownUpdatedAt;             // (saved) promo update time
    /**
     * Server update times, reset to null before each fetchLastUpdate. A button tap writes its date
     * to preferences only when the date is non-null, so a tap made before the response arrives
     * writes nothing.
     */
    private String couponDate = null, newsDate = null, productDate = null, restaurantDate = null, memberDate = null;
    private final Boolean falseFlag = false;
    /**
     * Installed versionName, rewritten on every onResume.
     */
    public static String appVersion;
    private HomeActivity activity;
    /**
     * Starts empty and is replaced by the msg field of the app-option response. The settings
     * button and link group 5 pass it to showWebPage.
     */
    public static String announcement = "";

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        // Assigned before the requests below, which take it as their context.
        activity = (HomeActivity) getActivity();
        buttonListener = new HomeButtonListener();
        pageListener = new PageChangeListener();

        mainFragment = ((HomeFragment) getParentFragment());
        hostCallback = ((BaseActivity) getActivity());
        // ApiCallback's onResponse is overridden below, so a successful response is parsed there
        // rather than in messageHandler.
        CallbackHandler handler = new CallbackHandler(messageHandler,MSG_APP_VERSION_FETCHED,MSG_APP_VERSION_FAILED);
        ApiCallback versionCallback = new ApiCallback(getContext(),handler, 0) {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread. If the fragment has detached by then,
                // getActivity() is null and the response is dropped.
                final String responseBody=response.body().string();
                final Activity hostActivity = getActivity();
                if (hostActivity == null)
                    return;
                final JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject(responseBody);
                    Log.v("TAG","api:"+jsonObject.getString("android")+" app:"+hostActivity.getPackageManager().getPackageInfo(hostActivity.getApplicationContext().getPackageName(),0).versionName);
                    String currentVersion=hostActivity.getPackageManager().getPackageInfo(hostActivity.getApplicationContext().getPackageName(),0).versionName;
                    // A missing android key makes getString throw JSONException, which is only
                    // printed below, so no dialog appears. Example: server "3.0" against installed
                    // "3.0.1" compares "0" with "1" in the third part, giving a negative result,
                    // so nothing is shown.
                    String newVersion=jsonObject.getString("android");
                    // compareVersions compares the dot-separated parts as numbers, so "1.10" is
                    // after "1.9". The dialog appears only when the server's "android" value is
                    // after the installed versionName; equal or lower values do nothing.
                    if( compareVersions(newVersion, currentVersion)>0){
                        //newVersion > currentVersion
                        hostActivity.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                // This runs on the UI thread because the response arrived on a
                                // background thread; getActivity() is read again here when the
                                // runnable runs.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                String part1 = getActivity().getString(R.string.update_message_part1);
                                String part2 = getActivity().getString(R.string.update_message_part2);
                                String message = part1 + newVersion + "\n" + part2;
                                builder.setMessage(message)
                                        .setTitle(R.string.update_title);
                                // The dialog cannot be cancelled, so the user must pick a button,
                                // and both buttons finish the activity.
                                builder.setCancelable(false);
                                builder.setPositiveButton(getString(R.string.title_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //open google play URL
                                        UserInfo.setUpdateRequested(activity,true);
                                        // Opens the store listing for this app's package name
                                        // through a market URI.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getActivity().getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                });
                                builder.setNegativeButton(R.string.title_cancel, new DialogInterface.OnClickListener() {
                                    // Declining the update closes the activity as well.
                                    public void onClick(DialogInterface dialog, int which) {
                                        //finish
                                        getActivity().finish();
                                    }
                                });
                               AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                                // The message view is looked up after show(), once the dialog's
                                // views exist; setTextSize takes the value in sp.
                                TextView msg = (TextView) alertDialog.findViewById(android.R.id.message);
                                msg.setTextSize(18);

                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed body, a missing key or an unknown package name is only printed,
                    // and the user sees nothing.
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }  ;
        // Runs once per fragment creation, not on every resume.
        MetroApiRequest.getAppVersion(getContext(), versionCallback).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
    {
        final View layout = inflater.inflate(R.layout.fragment_main, container, false);

        if (bannerAdapter == null) {
            bannerAdapter = new ImagePagerAdapter();
            // Until setItems is called, the adapter shows the bg_banner drawable as a placeholder.
            bannerAdapter.enablePlaceholder();
            bannerAdapter.setPlaceholderResId(R.drawable.bg_banner);
            bannerAdapter.setItemClickListener(new CardClickListener());

            loadCards();
        }

        // Runs on every view creation, unlike loadCards.
        loadFloatButton();

        // initialize banner auto-flip
        bannerPager = layout.findViewById(R.id.viewpager);
        bannerPager.setAutoFlipPeriodTime(PAGE_SWITCH_PERIOD);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setOnPageChangeListener(pageListener);
        // The pager may still be empty here; onCardsLoaded starts auto-flip again once the data
        // arrives.
        bannerPager.startAutoFlip();

        // The spacer must be found before updateCardLayout, which reads the spacer's layout
        // params.
        spacer = layout.findViewById(R.id.spacer);
        bannerLayout = layout.findViewById(R.id.banner_layout);
        // On the first creation cards is null, so the tab strip starts invisible; after a view
        // rebuild the kept list and page are used.
        updateCardLayout(bannerLayout, cards, currentPage);
        ImageButton broadcast = layout.findViewById(R.id.broadcastButton);
        broadcast.setOnClickListener(buttonListener);
        broadcastButton = broadcast;
        ImageButton coupon = layout.findViewById(R.id.couponButton);
        coupon.setOnClickListener(buttonListener);couponButton = coupon;
        // The settings, calendar and search buttons are not kept in fields because no code changes
        // their icons.
        ImageButton settings = layout.findViewById(R.id.settingButton);
        settings.setOnClickListener(buttonListener);
        ImageButton member = layout.findViewById(R.id.memberButton);
        member.setOnClickListener(buttonListener);memberButton = member;
        ImageButton news = layout.findViewById(R.id.newsButton);
        news.setOnClickListener(buttonListener);newsButton = news;
        ImageButton product = layout.findViewById(R.id.productButton);
        product.setOnClickListener(buttonListener);productButton = product;
        ImageButton resto = layout.findViewById(R.id.restoButton);
        resto.setOnClickListener(buttonListener);restaurantButton = resto;
        ImageButton calendar = layout.findViewById(R.id.calendarButton);
        calendar.setOnClickListener(buttonListener);
        ImageButton search = layout.findViewById(R.id.searchButton);
        search.setOnClickListener(buttonListener);
        return layout;
    }
    @Override
    public void onPause()
    {
        // bannerPager is null until onCreateView runs, hence the check; auto-flip restarts in
        // onResume.
        if (bannerPager != null)
            bannerPager.stopAutoFlip();
        // The helper opened in onResume is closed; the next resume opens a new one.
        eventDb.close();
        // Pages opened above the home page take back the toolbar's left button.
        mainFragment.prepareNavigation();
        super.onPause();
    }

    @Override
    public void onResume() {


        try {
            // appVersion is refreshed from the package manager on every resume.
            HomeFragment2.appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0).versionName;
            // The version is sent when it differs from the saved one or UserInfo asks for a check,
            // and only when a member id exists. Saving it first means the next resume skips the
            // call unless needsVersionCheck still returns true.
            if ((!UserInfo.getSavedAppVersion(activity).equals(appVersion) || UserInfo.needsVersionCheck(activity)) && UserInfo.getMemberId(activity) != null) {
                UserInfo.saveAppVersion(activity, appVersion);
                    String id = UserInfo.getMemberId(activity);
                    CallbackHandler handler = new CallbackHandler(messageHandler, MSG_VERSION_SET_FLAG, MSG_VERSION_SET_ERROR);
                    ResultFlagRequest request = new ResultFlagRequest(activity, handler);
                    MemberWebServiceRequest.setServerMemberAppVersion(activity, request, id).start();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The home page hides the toolbar and its left button, and the left listener opens the
        // drawer.
        activity.setLeftVisibility(View.INVISIBLE);
        activity.setStatusBar(R.color.transparent);
        activity.hideToolbar();
        activity.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainFragment.openDrawer();
            }
        });

        // Read before the refreshes below so that a pending deep link can suppress loadAd. The
        // extra stays on the intent until the delayed runnable removes it.
        final LinkTarget link = getActivity().getIntent().getParcelableExtra("BUNDLE_DPLINK");

        if (bannerPager != null)
            bannerPager.startAutoFlip();

        // Shows the ad error that onAdFailed held back while the fragment was hidden.
        if (pendingFailure)
            showError(pendingError);

        if (link == null) // refresh only if no deep link
            loadAd();

        // report card data when online and logged in
        if(UiUtils.isNetworkAvailable(activity) && UserInfo.isLoggedIn(activity)){
            checkMemberCard();
        }

        // A new EventDbHelper is created and opened on every resume, and closed in onPause.
        eventDb = new EventDbHelper(activity.getApplicationContext());
        eventDb.open();

        // Runs on every resume, so the red icons follow the server times after the user returns
        // from another screen.
        fetchLastUpdate();
        super.onResume();
        if (link != null) {

            // The Handler is bound to this thread's looper, and the dispatch runs 500 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().getIntent().removeExtra("BUNDLE_DPLINK");

                    // In the switch below, groups 3, 11 and 12 open awards; 4, 10 and 13 open
                    // coupon tabs; group 5 opens the announcement page instead of anything from
                    // the link; any group not listed (9, for example) falls to promo tabs. Unlike
                    // banner and floating-button taps, none of these checks login first.
                    final HomeFragment parent = (HomeFragment) getParentFragment();
                    // dispatch by link group
                    switch (link.group)
                    {
                        case 0:
                            parent.showMessages(link);
                            break;
                        case 1:
                            parent.showNotifications(link);
                            break;
                        case 2:
                            parent.showPromoTabs(link);
                            break;
                        case 3:
                        case 11:
                        case 12:
                            parent.showAwards(link);
                            break;
                        case 4:
                            parent.showCouponTabs(link);
                            break;
                        case 5:
                            mainFragment.showWebPage(announcement);
                            break;
                        case 6:
                            parent.showDiningTabs();
                            break;
                        case 7:
                            parent.showCalendarEditor(link);
                            break;
                        case 8:
                            parent.showWebPageWithToolbar(link.targetId);
                            break;
                        case 13:
                        case 10:
                            parent.showCouponTabs(link);
                            break;
                        default:
                            parent.showPromoTabs(link);
                            break;
                    }
                }
            }, 500);
        }
        // announcement changes only when this response arrives, so code that reads it earlier sees
        // the previous value, which is empty on a fresh start.
        fetchAppOption();
    }

    // Helper Methods
    /**
     * Compares two versions part by part between the dots; parts of digits only compare as
     * numbers, any other part as text, and a missing part counts as "0".
     */
    private static int compareVersions(String newVersion, String currentVersion)
    {
        // The split is on a literal dot. Example: "2.0.1" against "2.0" pads the second version
        // with "0", and "1" against "0" returns 1. An empty string splits to a single empty part,
        // which fails the digit test and compares as text.
        String[] newParts = newVersion.split("\\.");
        String[] currentParts = currentVersion.split("\\.");
        for (int i = 0; i < Math.max(newParts.length, currentParts.length); i++) {
            String newPart = i < newParts.length ? newParts[i] : "0";
            String currentPart = i < currentParts.length ? currentParts[i] : "0";
            // BigInteger keeps long digit runs from overflowing. Mixed parts compare as text:
            // "10a" against "9a" is negative because '1' sorts before '9'.
            int result = newPart.matches("\\d+") && currentPart.matches("\\d+")
                    ? new BigInteger(newPart).compareTo(new BigInteger(currentPart)) : newPart.compareTo(currentPart);
            if (result != 0)
                return result;
        }
        return 0;
    }

    /**
     * Returns true when the user is logged in. Otherwise it shows the DialogHelper dialog, whose
     * button starts the activity with a skipLauncher extra, and returns false at once, so callers
     * skip the target screen.
     */
    private boolean requireLogin()
    {
        if(!UserInfo.isLoggedIn(activity)){
            DialogHelper.showUpdateDialog(activity,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, PrideRaActivity.class);
                    intent.putExtra("skipLauncher", "skipLauncher");
                    startActivity(intent);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * A failure does nothing, so announcement keeps its value. The body is read on OkHttp's thread
     * and parsed on the UI thread, and a missing msg key is logged while the old value stays.
     */
    private final okhttp3.Callback getAppOptionCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }
        @Override
        public void onResponse(Call call, okhttp3.Response response) throws IOException {
            final String body = response.body().string();
            final Activity hostActivity = getActivity();
            if (hostActivity == null)
                return;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(body);
                        announcement = json.getString("msg");
                    } catch(Exception e) {
                        Log.e(TAG, "Get data error reason = " + e);
                    }
                }
            });
        }
    };

    private void fetchAppOption(){

        // A new OkHttpClient is built for each call. enqueue returns at once, and
        // getAppOptionCallback runs later.
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url("https://app.shopping-portal.example/appapi/GetAppOption_card").build();
        client.newCall(request).enqueue(getAppOptionCallback);

    }

    private void loadAd()
    {
        // The result arrives as MSG_ADVERT_FETCHED with a PageRecord or as MSG_ADVERT_ERROR with a
        // Listener.Payload.
        CallbackHandler callbackHandler = new CallbackHandler(messageHandler, MSG_ADVERT_FETCHED, MSG_ADVERT_ERROR);
        ContentRequest request = new ContentRequest(activity, callbackHandler);
        MetroApiRequest.getAd(activity,request).start();
    }

    private void loadCards()
    {
        // The progress indicator shown here is hidden by onCardsLoaded or onBannerFailed.
        hostCallback.showProgress();

        CallbackHandler callbackHandler = new CallbackHandler(messageHandler, MSG_CARDS_FETCHED, MSG_CARDS_ERROR);
        BannerRequest request = new BannerRequest(activity, callbackHandler);
        MetroApiRequest.getBanner(activity,request).start();
    }

    private void loadFloatButton()
    {
        // The result arrives as a FeaturedItem or a Listener.Payload, handled by
        // onFloatButtonLoaded or onFloatButtonFailed.
        CallbackHandler callbackHandler = new CallbackHandler(messageHandler, MSG_FLOAT_FETCHED, MSG_FLOAT_ERROR);
        FeaturedItemRequest request = new FeaturedItemRequest(activity, callbackHandler);
        MetroApiRequest.getFloatButton(activity,request).start();
    }

    private void checkMemberCard()
    {
        // check the member's card with the server
        CardInfo card = new CardInfo();
        // The card object is attached to the request with setExtra; the mobile number travels only
        // in it, not in the call's arguments.
        card.memberId = UserInfo.getMemberId(activity);
        card.mobile = UserInfo.getMobile(activity);

        // REC_CARD_FETCHED is routed to saveCard. REC_CARD_ERROR is routed to onRefreshCard,
        // which binds whatever card number is already saved.
        CallbackHandler callbackHandler = new CallbackHandler(messageHandler, REC_CARD_FETCHED, REC_CARD_ERROR);
        ActivityCallback request = new MemberCardRequest(activity, callbackHandler);
        request.setExtra(card);

        // The server check is keyed on the member id and the birthday.
        MemberWebServiceRequest.checkChaPiMember(activity,request,card.memberId, UserInfo.getBirthday(activity)).start();
    }
    private void bindCardNumber(){
        // register the saved card number with the application
        String cardNumber = UserInfo.getCardNumber(activity);
        // A null or empty saved number does nothing, so a failed check before any card was ever
        // saved binds nothing.
        if (cardNumber != null && !cardNumber.isEmpty())
        {
            PrideRaApplication mainApp = (PrideRaApplication) activity.getApplication();
            mainApp.bindCard(cardNumber);

        }
    }
    private void updateCardLayout(LinearLayout layoutView, ArrayList<? extends Object> cardList, int pageIndex)
    {
        // A null list counts as zero cards. With zero or one card the strip is INVISIBLE and keeps
        // its space. Example: 3 cards on page 1 give a weight sum of 3 and a spacer weight of 1.
        int cardCount = cardList == null ? 0 : cardList.size();
        if (cardCount > 1) // render tabs only if more than 1 item
        {
            layoutView.setWeightSum(cardCount);
            layoutView.setVisibility(View.VISIBLE);
            // adjust spacing
            LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) spacer.getLayoutParams();
            tabParams.weight = pageIndex;
            spacer.setLayoutParams(tabParams);
        }
        else layoutView.setVisibility(View.INVISIBLE);
    }

    /**
     * Tells whether a category's server date differs from the date saved when its button was last
     * tapped. When nothing is saved yet, every category except notification counts as updated. For
     * notification the sense is reversed: the result is true only when the saved date equals date.
     * Example: saved coupon date "X" and server date "Y" return true, which turns the coupon icon
     * red.
     */
    private Boolean isUpdated(String category, String date){
        if(category.equals("notification")){
            //check null
            if(DialogUtil.getPref(getContext(),category)==null) return false;
            else if(DialogUtil.getPref(getContext(),category).equals(date)) return true;
            else return false;
        }else{
            //check null
            if(DialogUtil.getPref(getContext(),category)==null) return true;
            if(DialogUtil.getPref(getContext(),category).equals(date)) return false;
            else    return true;
        }

    }


    // Asynchronous Communications
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            final Object info = msg.obj;

            // Each cast assumes the request for that code sends the matching type. A code with no
            // case, such as the four version codes, falls through with no action.
            switch (msg.what)
            {
                case MSG_ADVERT_FETCHED:
                    onAdLoaded((PageRecord) info);
                    break;

                case MSG_ADVERT_ERROR:
                    onAdFailed((Listener.Payload) info);
                    break;

                case MSG_CARDS_FETCHED:
                    onCardsLoaded((ArrayList<BannerItem>) info);
                    break;

                case MSG_CARDS_ERROR:
                    onBannerFailed((Listener.Payload) info);
                    break;
                case MSG_FLOAT_FETCHED:
                    onFloatButtonLoaded((FeaturedItem) info);
                    break;
                case MSG_FLOAT_ERROR:
                    onFloatButtonFailed((Listener.Payload) info);
                    break;

                case REC_CARD_FETCHED:
                    saveCard((CardInfo) info);
                    break;

                case REC_CARD_ERROR:
                    onRefreshCard();
                    break;
            }
        }
    };
    private void onRefreshCard(){
        // When the card check fails, the previously saved number is still bound.
        bindCardNumber();
    }
    private void onAdFailed(Listener.Payload errorPayload)
    {
        Log.e("requestAdFailed", errorPayload.toString());
        // An error whose code equals 310103 is dropped entirely: no dialog and nothing held for
        // later.
        if (!errorPayload.code.equals(String.valueOf(310103)))
        {
            // While the fragment is hidden the payload waits for onResume; a later error replaces
            // an earlier one that is still waiting.
            if (isVisible()) showError(errorPayload);
            else {
                pendingError = errorPayload;
                pendingFailure = true;
            }
        }
    }

    private void onAdLoaded(PageRecord ad)
    {
        showNotice(ad);
    }


    private void onBannerFailed(Listener.Payload errorPayload)
    {
        // Only the progress indicator is touched here, so the adapter keeps its placeholder or
        // previous items, and the tab strip is unchanged.
        hostCallback.hideProgressDialog();
        final String err = String.format("requestBannerFailed - errCode:%s, errMsg:%s", errorPayload.code, errorPayload.message);
        AppLogger.logError(err);
    }

    private void onCardsLoaded(ArrayList<BannerItem> data)
    {
        // Reset to 0 because the old index may lie beyond the end of the new list. The tab strip
        // is redrawn for the new list.
        currentPage = 0;
        cards = data;

        bannerAdapter.setItems(cards);
        bannerAdapter.notifyDataSetChanged();
        bannerPager.startAutoFlip();

        updateCardLayout(bannerLayout, cards, currentPage);

        hostCallback.hideProgressDialog();
    }

    private void onFloatButtonFailed(Listener.Payload errorPayload)
    {
        // floatButton stays null until the first successful load, hence the check.
        if (floatButton != null) {
            floatButton.hide();
        }
        final String err = String.format("requestFloatBtnFailed - errCode:%s, errMsg:%s", errorPayload.code, errorPayload.message);
        AppLogger.logError(err);
    }

    private void onFloatButtonLoaded(final FeaturedItem dataSet){
        // A null dataSet leaves the button as it was. The header is measured so that its height
        // can be passed to the button through setStatusHeight.
        if (dataSet != null) {
            RelativeLayout toolbarView = this.activity.findViewById(R.id.home_header);
            toolbarView.measure(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The view is found once and reused; on later loads the old listener is removed before
            // the new one is set.
            if(floatButton == null)
                floatButton = this.activity.findViewById(R.id.fab_button1);
            else
                floatButton.setOnClickListener(null);
            floatButton.setStatusHeight(toolbarView.getMeasuredHeight());
            // dataSet.title is used as the image URL.
            floatButton.setImageFromURL(dataSet.title);
            floatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Group 0 opens messages without a login check; groups 2 and 9 open promo
                    // tabs, and each other listed group opens its screen only after requireLogin
                    // passes. Groups 1 and 10, and any group not listed, do nothing.
                    if (dataSet.link != null) {
                        HomeFragment parent = ((HomeFragment) getParentFragment());
                        // dispatch by link group
                        switch (dataSet.link.group) {
                            case 0:
                                parent.showMessages(dataSet.link);
                                break;
                            case 2:
                            case 9:
                                if(requireLogin())parent.showPromoTabs(dataSet.link);
                                break;
                            case 3:
                                if(requireLogin())parent.showAwards(dataSet.link);
                                break;
                            case 4:
                            case 13:
                                if(requireLogin())parent.showCouponTabs(dataSet.link);
                                break;
                            case 5:
                                if(requireLogin())((HomeFragment) getParentFragment()).showWebPage(announcement);
                                break;
                            case 6:
                                if(requireLogin())parent.showDiningTabs();
                                break;
                            case 7:
                                if(requireLogin())parent.showCalendarEditor(dataSet.link);
                                break;
                            case 8:
                                if(requireLogin())((HomeFragment) getParentFragment()).showWebPageWithToolbar(dataSet.link.targetId);
                                break;
                            case 11:
                            case 12:
                                if(requireLogin())parent.showAwards(dataSet.link);
                                break;

                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    private void fetchLastUpdate(){
        // Every date is cleared first, so a tap before the response arrives saves nothing and the
        // fields never keep times from an earlier response.
        couponDate = null;
        productDate = null;
        newsDate=null;
        restaurantDate = null;
        memberDate = null;
        broadcastUpdate = null;
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url("https://app.shopping-portal.example/appapi/GetLastUpdate?cardNumber="+UserInfo.getCardNumber(activity)).build();
        client.newCall(request).enqueue(getLastUpdateCallback);
    }
    /**
     * A failed request leaves every date null and every icon as it was.
     */
    private final okhttp3.Callback getLastUpdateCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }
        @Override
        public void onResponse(Call call, okhttp3.Response response) throws IOException {
            final String body = response.body().string();
            final Activity hostActivity = getActivity();
            if (hostActivity == null)
                return;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(body);
                        // All six keys are read before any icon changes, so a missing key throws
                        // before any image is set, while the dates read before it stay set.
                        JSONObject update = json.getJSONObject("update");

                        couponDate = update.getString("Coupon");
                        newsDate = update.getString("news");
                        productDate = update.getString("product");
                        restaurantDate = update.getString("Restaurant");
                        memberDate = update.getString("MemberActive");
                        broadcastUpdate = update.getString("Broadcast");
                        Log.v(TAG, "[Broadcast]LastUpdated at " + broadcastUpdate);

                        // Only the coupon, product and broadcast icons depend on isUpdated. The
                        // news and restaurant icons are always reset to plain, and the member icon
                        // is always set to its red image.
                        if (isUpdated("coupon", couponDate)) {
                            couponButton.setImageResource(R.drawable.home_icon_coupon_red);
                            Log.v(TAG, "[Coupon]Updated at" + couponDate);

                        } else {couponButton.setImageResource(R.drawable.home_icon_coupon);}
                        newsButton.setImageResource(R.drawable.home_icon_news);
                        if (isUpdated("product", productDate)) {
                            productButton.setImageResource(R.drawable.home_icon_shop_red);
                            Log.v(TAG, "[Product]Updated at" + productDate);

                        } else {productButton.setImageResource(R.drawable.home_icon_shop);
                        }

                        restaurantButton.setImageResource(R.drawable.home_icon_restaurant);
                        memberButton.setImageResource(R.drawable.home_icon_me_red);

                        // The pref key Broadcast matches the one the broadcast button writes, so
                        // tapping it clears the red state on the next fetch.
                        if (isUpdated("Broadcast", broadcastUpdate)) {
                            broadcastButton.setImageResource(R.drawable.home_icon_msg_red);
                            // HomeActivity.feedbackButton is a static field, and its icon follows
                            // the same broadcast state as broadcastButton.
                            HomeActivity.feedbackButton.setImageResource(R.drawable.home_icon_msg_other_red);
                            Log.v(TAG, "[Broadcast]Updated at" + broadcastUpdate);

                        } else {
                            HomeActivity.feedbackButton.setImageResource(R.drawable.home_icon_msg_other);
                            broadcastButton.setImageResource(R.drawable.home_icon_msg);
                        }
                    } catch(Exception e) {
                        Log.e(TAG, "Get data error reason = " + e);
                    }
                }
            });
        }
    };


    private void saveCard(CardInfo cardInfo)
    {
        // save the returned card data when both values are present
        if (cardInfo != null && !cardInfo.cardNo.isEmpty() && !cardInfo.qrCode.isEmpty()) {
            UserInfo.saveCardInfo(activity, cardInfo.cardNo, cardInfo.qrCode);
            bindCardNumber();
        }
    }

    /**
     * The dialog is skipped when the id matches the cached one and the update time matches too (or
     * no update time is cached). The cache is updated only when showPromoDialog reports it was
     * shown, so a refused dialog can appear again.
     */
    private void showNotice(PageRecord promo)
    {
        // show the promo dialog unless the same one was already shown
        if (shownId == null || !shownId.equals(promo.title) ||
                (shownUpdatedAt != null && !shownUpdatedAt.equals(promo.url))) {
            // promo.title acts as the id and promo.url as the update time. Example: cached A with
            // time T1 and a new promo A with time T2 show the dialog again, while a second A with
            // T1 is skipped.
            if (DialogHelper.showPromoDialog(getContext(), promo)) {
                shownId = promo.title;
                shownUpdatedAt = promo.url;
            }
        }
    }

    private void showError(Listener.Payload errorInfo)
    {
        // A null payload does nothing and leaves pendingFailure as it was.
        if (errorInfo != null)
        {
            UiUtils.showFormattedMessageAndFinish(activity, false, errorInfo.message, errorInfo.code);
            pendingFailure = false;
        }
    }

    // Inner Classes
    private class CardClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The view tag must hold an Integer index into cards.
            int dataIndex = ((Integer) v.getTag());
            BannerItem data = cards.get(dataIndex);

            if (data.link != null)
            {
                final HomeFragment parent = (HomeFragment) getParentFragment();

                // track analytics event
                if (data.body != null) {
                    final Analytics tracker = Analytics.getInstance();
                    tracker.trackEvent(data.body);
                }

                // dispatch by link group
                switch (data.link.group)
                {
                    // Groups map to screens as for the floating button: 0 opens messages without a
                    // login check, each other listed group needs login, and groups 1 and 10, or
                    // any unlisted group, do nothing.
                    case 0:
                        parent.showMessages(data.link);
                        break;
                    case 2:
                    case 9:
                        if(requireLogin()) parent.showPromoTabs(data.link);
                        break;
                    case 3:
                        if(requireLogin())parent.showAwards(data.link);
                        break;
                    case 4:
                    case 13:
                        if(requireLogin())parent.showCouponTabs(data.link);
                        break;
                    case 5:
                        if(requireLogin())((HomeFragment) getParentFragment()).showWebPage(announcement);
                        break;
                    case 6:
                        if(requireLogin())parent.showDiningTabs();
                        break;
                    case 7:
                        if(requireLogin())parent.showCalendarEditor(data.link);
                        break;
                    case 8:
                        if(requireLogin())((HomeFragment) getParentFragment()).showWebPageWithToolbar(data.link.targetId);
                        break;
                    case 11:
                    case 12:
                        if(requireLogin())((HomeFragment) getParentFragment()).showAwards(data.link);

                        break;
                }
            }
        }
    }

    /**
     * Keeps currentPage and the spacer weight in step with the page the pager selects.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position)
        {
            currentPage = position;

            // adjust spacing
            LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) spacer.getLayoutParams();
            tabParams.weight = position;
            spacer.setLayoutParams(tabParams);
        }
    }

    /**
     * Coupon, product and broadcast save their dates under the keys that isUpdated checks, which
     * clears the red icon on the next fetch. Broadcast saves even when login fails, while coupon,
     * member and product save only after login passes.
     */
    private class HomeButtonListener implements View.OnClickListener
    {

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v)
        {
            final HomeFragment parent = (HomeFragment) getParentFragment();
            switch (v.getId())
            {

                case R.id.settingButton:
                    // The settings button opens the announcement page, and only once announcement
                    // is non-empty; the search button further down opens the settings screen.
                    if(!announcement.isEmpty())
                        ((HomeFragment) getParentFragment()).showWebPage(announcement);
                break;
                case R.id.broadcastButton:
                    if(requireLogin()){
                        parent.showDefaultPoints();
                    }
                    if(broadcastUpdate!=null)
                        DialogUtil.putPref(getContext(), "Broadcast", broadcastUpdate);
                    break;
                case R.id.couponButton:
                    if(requireLogin()) {
                        parent.showDefaultCouponTabs();
                        if (couponDate != null)
                            DialogUtil.putPref(getContext(), "coupon", couponDate);
                    }
                    break;
                case R.id.memberButton:
                    if(requireLogin()) {
                        parent.showDefaultAwards();
                        if(memberDate!=null)
                            DialogUtil.putPref(getContext(), "member_active_time", memberDate);

                    }
                    break;
                case R.id.productButton:
                    if(requireLogin()) {
                    parent.showProduct();
                    if(productDate!=null)
                        DialogUtil.putPref(getContext(), "product", productDate);
                    }
                    break;
                // This opens showDiningTabs without a login check.
                case R.id.restoButton:
                    parent.showDiningTabs();
                    if(restaurantDate!=null)
                        DialogUtil.putPref(getContext(), "restaurant", restaurantDate);
                    break;
                case R.id.calendarButton:
                    // Calendar and search open their screens without a login check and save no
                    // date.
                    parent.showCalendar();
                    break;
                case R.id.newsButton:
                    parent.showDefaultMessages();
                    if(newsDate!=null)
                        DialogUtil.putPref(getContext(), "news", newsDate);
                    break;
                case R.id.searchButton:
                    parent.showSettings();
                    break;
            }
        }
    }
}
