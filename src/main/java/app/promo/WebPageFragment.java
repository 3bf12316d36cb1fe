package app.promo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.ui.BaseActivity;
import app.ui.NavigationFragment;
import com.pridera.tw.R;

import java.net.URISyntaxException;

public class WebPageFragment extends Fragment {

    private BaseActivity host;
    private NavigationFragment parentCallback;

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Must be set before onCreateView, which loads it once.
     */
    private String url;
    private boolean showsToolbar;
    private GoBackListener backHandler;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShowsToolbar(boolean value) {
        showsToolbar = value;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        host = (BaseActivity)getActivity();
        // The parent fragment must be a NavigationFragment, or this cast fails at creation.
        parentCallback = (NavigationFragment)getParentFragment();
        backHandler = new GoBackListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(R.layout.fragment_se, container, false);

        progressBar = (ProgressBar)root.findViewById(R.id.progress_view);
        // Shown at creation and hidden when the first page finishes loading; later navigations
        // don't show it again.
        progressBar.setVisibility(View.VISIBLE);

        webView = (WebView)root.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport with overview mode lays pages out at their declared width and zooms out
        // to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Compatibility mode lets the WebView load some HTTP subresources on HTTPS pages, by the
        // WebView's own rules for which kinds.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setWebViewClient(
                new PageViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("tel:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                        else if (url.startsWith("intent://")) {
                            try {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (fallbackUrl != null) {
                                    url = fallbackUrl;
                                }
                            }
                            catch (URISyntaxException ex) {
                                Log.e("Webview", "Loading intent error");
                            }
                        }
                        // The URL is loaded here by hand, and returning true tells the WebView the
                        // request has been handled.
                        view.loadUrl(url);
                        return true;
                    }
                }
        );
        webView.setWebChromeClient(
                new WebChromeClient()
        );
        webView.setDownloadListener(
                new DownloadListener() {
                    // Every download is passed to an app that handles ACTION_VIEW for its URL;
                    // this fragment saves nothing itself.
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
        );
        webView.loadUrl(url);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener on pause stops the parent from routing back presses to a WebView
        // that is no longer in front.
        parentCallback.setBackListener(null);
    }

    @Override
    public void onResume() {
        host.setLeftVisibility(0);
        host.setStatusBar(R.color.logo_red);
        parentCallback.setBackListener(backHandler);
        if (showsToolbar) {
            // The toolbar is shown with its title set to an empty string.
            host.showToolbar();
            host.setTitleText("");
        }
        super.onResume();
    }

    class PageViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    private class GoBackListener implements NavigationFragment.BackListener {

        /**
         * True when the back press was consumed by stepping back in page history; false when there
         * is no history left.
         */
        public boolean handleBack() {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }
    }
}
