package app.metro;

import com.pridera.tw.R;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.promo.DialogHelper;
import app.ui.BaseActivity;
import app.ui.NavigationFragment;
import app.ui2.UiUtils;

import java.util.Arrays;
import java.util.List;

public class MetroFragment extends Fragment implements ViewPager.PageTransformer {
    private BaseActivity host;
    private NavigationFragment parentCallback;
    private WebBackHandler backHandler;
    private ProgressBar progressBar;
    private WebView webView;
    private ViewPager viewPager = null;
    private MetroPagerAdapter adapter = null;
    private String pendingUrl = null;
    /**
     * Indexed in step with titles and urls: pager position i shows ids[i] as main text and
     * titles[i] as detail text, and loads urls[i].
     */
    private final String[] ids = {
            "SunnyHome",
            "HarborMall",
            "GlowStyle",
            "HarborMall",
            "TastyCorner",
            "ChatLounge"};
    private final String[] titles = {
            "樂樂家",
            "示範商場",
            "時尚手帖",
            "雲朵小精靈",
            "美食達人",
            "悠然生活"};
    private final String[] urls = {
            "https://www.facebook.com/examplepage1/",
            "https://www.facebook.com/examplepage2/",
            "https://www.facebook.com/examplepage3/",
            "https://www.facebook.com/examplepage4/",
            "https://www.facebook.com/examplepage5/",
            "https://www.facebook.com/examplepage6/"};

    private final List<String> idlist = Arrays.asList(ids);
    private final List<String> titlelist = Arrays.asList(titles);

    /**
     * Returns true when it steps the WebView back, consuming the press; false, when there is no
     * WebView or no history, leaves the press to the parent.
     */
    private class WebBackHandler implements NavigationFragment.BackListener {
        @Override
        public boolean handleBack() {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        // Both casts throw ClassCastException unless the activity is a BaseActivity and the parent
        // fragment is a NavigationFragment.
        host = (BaseActivity) getActivity();
        parentCallback = (NavigationFragment) getParentFragment();
        backHandler = new WebBackHandler();
    }

    // Returns the pager page lying under the touch point, or null.
    private View findTouchedPage(MotionEvent event) {
        // Horizontal bounds come from the page's on-screen left plus its width, vertical bounds
        // from the pager's top and bottom. Strict comparisons mean a point exactly on an edge
        // matches no page, and the first child containing the point wins.
        View page = null;
        int pageCount = viewPager.getChildCount();
        int pageLeft, pageTop, pageRight, pageBottom;
        float x = event.getX();
        float y = event.getY();
        int[] location = new int[2];
        for (int i = 0; i < pageCount; i++) {
            page = viewPager.getChildAt(i);
            page.getLocationOnScreen(location);
            pageLeft = location[0];
            pageTop = viewPager.getTop();
            pageRight = location[0] + page.getWidth();
            pageBottom = viewPager.getBottom();
            if ((x > pageLeft) && (x < pageRight) && (y > pageTop) && (y < pageBottom)) {
                return page;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a network only a toast is shown and no view is returned, so webView and
        // viewPager stay null, which the back handler's null check on webView allows for.
        if (!UiUtils.isNetworkAvailable(host)) {
            DialogHelper.showToast(host);
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_metro, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.fb_progress_bar);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Third-party cookies are enabled for this WebView each time a navigation is
                // checked.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                if (url != null && url.startsWith("fb://") && pendingUrl != null) {
                    view.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.6019.69 Safari/537.36");
                    view.loadUrl(pendingUrl);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is visible from each page start until that page finishes.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        viewPager = (ViewPager) view.findViewById(R.id.view_page);
        adapter = new MetroPagerAdapter(this.getContext(), idlist, titlelist);
        viewPager.setAdapter(adapter);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Side margins of a third of the screen width each leave the pager the middle third; a
        // 1080 px wide screen gives 360 px margins and a 360 px pager. The cast requires the
        // pager's parent to be a FrameLayout.
        int margin = screenWidth / 3;
        FrameLayout.LayoutParams pagerParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        pagerParams.leftMargin = margin;
        pagerParams.rightMargin = margin;
        viewPager.setLayoutParams(pagerParams);
        viewPager.setPageMargin(0);
        // Keeps up to three pages on each side of the current one instantiated; at position 2 all
        // six pages, 0 to 5, are kept.
        viewPager.setOffscreenPageLimit(3);
        // true draws pages in reverse order; transformPage below sets each page's text colour.
        viewPager.setPageTransformer(true, this);

        ViewGroup parent = (ViewGroup) viewPager.getParent();
        // Touches on the margins around the pager reach its parent; this listener forwards them to
        // the pager so swipes work across the whole strip, except a tap on a non-current page,
        // which it handles itself.
        parent.setOnTouchListener(new View.OnTouchListener() {
            float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                }
                // A tap (not a swipe) on a side page selects that page
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A move under 20 px between down and up counts as a tap: down at 100 and up
                    // at 112 differ by 12, while up at 130 is a swipe and goes to the pager.
                    if (Math.abs(event.getX() - downX) < 20) {
                        View page = findTouchedPage(event);
                        if (page != null) {
                            int index = adapter.indexOfView(page);
                            // Tapping the page that is already current changes nothing here, and
                            // the event goes on to the pager.
                            if (index != viewPager.getCurrentItem()) {
                                viewPager.setCurrentItem(index);
                                pendingUrl = urls[index];
                                webView.loadUrl(urls[index]);
                                return true;
                            }
                        }
                    }
                }
                return viewPager.dispatchTouchEvent(event);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of exactly 0 means page position sits fully in place, so its URL is
                // loaded at that point.
                if (positionOffset == 0) {
                    pendingUrl = urls[position];
                    webView.loadUrl(urls[position]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts on the second page and loads its URL directly, since no scroll has happened yet.
        viewPager.setCurrentItem(1);
        pendingUrl = urls[1];
        webView.loadUrl(urls[1]);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause and set again in onResume, so the parent routes back presses here only
        // while this fragment is resumed.
        parentCallback.setBackListener(null);
    }

    @Override
    public void onResume() {
        host.setLeftVisibility(View.INVISIBLE);
        host.setStatusBar(R.color.colorFB);
        parentCallback.setBackListener(backHandler);
        host.showToolbar();
        host.setTitleResource(R.string.fb_fan_page);
        super.onResume();
    }

    @Override
    public void transformPage(View view, float position) {
        TextView maintext = (TextView) view.findViewById(R.id.pager_main_text);
        TextView detailtext = (TextView) view.findViewById(R.id.pager_detail_text);

        // position is relative to the current page: 0 is centred, -1 one page left, 1 one page
        // right. Only [0, 1) gets orange text, so in a swipe to the next page the current page at
        // -0.3 is already grey while the incoming one at 0.7 is orange.
        if (position < -1) {
            maintext.setTextColor(Color.rgb(128, 128, 128));
            detailtext.setTextColor(Color.rgb(128, 128, 128));
        } else if (position < 0) {
            maintext.setTextColor(Color.rgb(128, 128, 128));
            detailtext.setTextColor(Color.rgb(128, 128, 128));
        } else if (position < 1) {
            maintext.setTextColor(Color.rgb(255, 103, 27));
            detailtext.setTextColor(Color.rgb(255, 103, 27));
        } else {
            maintext.setTextColor(Color.rgb(128, 128, 128));
            detailtext.setTextColor(Color.rgb(128, 128, 128));
        }
    }
}
