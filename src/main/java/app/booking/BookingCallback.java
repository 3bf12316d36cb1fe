package app.booking;

import android.view.View;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.util.DialogUtil;

/**
 * Carries the arguments of one submitBooking call so the result handlers and a retry can reuse
 * them unchanged.
 */
class BookingCallback implements Callback {

    final PromoProdDetailFragment fragment;
    final int position;
    final View view;
    /**
     * The texts of the chosen color and size options.
     */
    final String color, size;
    final String itemId;
    final int additionId, number;

    BookingCallback(PromoProdDetailFragment fragment,
                                   int position, View view, String color, String size,
                                   String itemId, int addition, int number) {
        this.fragment = fragment;
        this.position = position;
        this.view = view;
        this.color = color;
        this.size = size;
        this.itemId = itemId;
        this.additionId = addition;
        this.number = number;
    }

    @Override
    public void onFailure(Call call, final IOException e) {

        // OkHttp calls back on a worker thread; the dialog has to be shown on the UI thread
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.host.hideProgressDialog();

                DialogUtil.createDialog(fragment.getActivity(),
                        "提示", "請確認您的網路連線狀態",
                        "取消",
                        "重試", null,
                        new RetryBookingListener(BookingCallback.this)
                ).show();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // The body is read here on the OkHttp thread; only the UI work is posted to the activity.
        final String json = response.body().string();

        // Prevent the error that {@link ViewRootImpl$CalledFromWrongThreadException:
        // only the original thread that created a view hierarchy can touch its views.}
        fragment.getActivity().runOnUiThread(
                new BookingResultRunnable(this, json)
        );
    }
}
