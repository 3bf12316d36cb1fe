/*
 * Shows a banner image fetched from the network, plus two text links that open fixed web pages,
 * inside a child fragment of HomeFragment. onResume calls requestBanner only when the device is
 * online, no request is loading and no banner is cached. The request's CallbackHandler posts the
 * result to the handler field, which clears the loading flag and passes a success message's
 * ImageLink to onBannerReceived. The received ImageLink is kept in bannerInfo, so onCreateView can
 * show it again when the view is rebuilt without another request. Every link opens through the
 * parent fragment's showWebPage, so the parent must be a HomeFragment.
 */
package app.banner;

import com.pridera.tw.R;
import app.api.ImageLinkRequest;
import app.deeplink.HomeFragment;
import app.network.MetroApiRequest;
import app.promo.DialogHelper;
import app.ui.BaseActivity;
import app.ui2.UiUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import network.CallbackHandler;

public class BannerFragment extends Fragment {

    private BaseActivity activity;

    private ImageLink bannerInfo;

    private ImageView bannerView;

    /**
     * Stops a second request while one is in flight; set in requestBanner and cleared by the
     * handler on any message, success or failure.
     */
    private boolean loading = false;
    /**
     * Built with the no-argument constructor, so messages are delivered on the looper of the
     * thread that constructs the fragment.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Cleared before the switch so that a failure code, which falls to the default branch,
            // still lets a later onResume retry.
            loading = false;
            switch (message.what) {
                // Success code passed to the CallbackHandler in requestBanner().
                case 2131296828:
                    // The request is expected to put an ImageLink in obj; a null obj is ignored by
                    // onBannerReceived.
                    ImageLink info = (ImageLink) message.obj;
                    onBannerReceived(info);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_banner, container, false);

        LinkClickListener linkClicker = new LinkClickListener();
        TextView newestTextView = rootView.findViewById(R.id.text_newest_movies);
        newestTextView.setOnClickListener(linkClicker);

        TextView upcomingView = rootView.findViewById(R.id.text_upcoming);
        upcomingView.setOnClickListener(linkClicker);

        bannerView = rootView.findViewById(R.id.img_logo);
        // A banner kept from an earlier view is shown again at once, because onResume will not
        // request it again while bannerInfo is set.
        if (bannerInfo != null) {
            showBanner(bannerInfo);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for onResume; the host activity must be a BaseActivity or this cast throws.
        this.activity = (BaseActivity) getActivity();
    }

    @Override
    public void onResume() {
        activity.setLeftVisibility(View.VISIBLE);
        activity.setStatusBar(R.color.main_blue);
        activity.showToolbar();
        activity.setTitleResource(R.string.title_banner);

        // When offline, only a toast is shown and no request starts; the next onResume checks
        // again.
        if (!UiUtils.isNetworkAvailable(activity)) {
            DialogHelper.showToast(activity);
        } else if (!loading && bannerInfo == null) {
            requestBanner();
        }

        super.onResume();
    }

    private void requestBanner() {
        loading = true;

        // Success and failure message codes.
        CallbackHandler callbackHandler = new CallbackHandler(this.handler,
                2131296828,
                2131296827);

        ImageLinkRequest request = new ImageLinkRequest(
                activity,
                callbackHandler);

        // The request starts here and its result returns later through callbackHandler to handler.
        MetroApiRequest.getMovieEntrance(activity, request).start();
    }

    private void onBannerReceived(ImageLink info) {
        // A null result leaves any earlier banner and its click target unchanged.
        if (info != null) {
            bannerInfo = info;
            showBanner(info);
        }
    }

    private void showBanner(final ImageLink imageLink) {
        UiUtils.getImageLoader(getContext()).displayImage(imageLink.image, this.bannerView);

        String url = imageLink.link;
        // Only a non-empty link gets a click listener; otherwise none is set here.
        if (url != null && !url.isEmpty()) {
            this.bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeFragment) getParentFragment()).showWebPage(imageLink.link);
                }
            });
        }
    }

    /**
     * One instance serves both text links and picks the page by the clicked view's id.
     */
    private class LinkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final String url;

            // Any other view id, which here is text_upcoming, takes the else branch.
            if (v.getId() == R.id.text_newest_movies) {
                url = "https://www.theater.example/movie.php";
            } else {
                url = "https://www.theater.example/news.php";
            }

            ((HomeFragment) getParentFragment()).showWebPage(url);
        }
    }
}
