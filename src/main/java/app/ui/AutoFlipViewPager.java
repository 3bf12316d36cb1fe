/*
 * ViewPager that moves to the next page on a timer, wrapping from the last page to the first.
 * startAutoFlip reads the page count from the adapter and, only when there are at least two pages,
 * enables flipping, attaches a page listener and starts a one-shot CountDownTimer. When the timer
 * ends it posts a step to the main looper. Each page selection, by the user or by the timer,
 * restarts the timer, so each page stays for a full period. stopAutoFlip clears the state and
 * detaches the listener.
 */
package app.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class AutoFlipViewPager extends ViewPager {

    /**
     * In milliseconds; flipPeriod starts at this value until setAutoFlipPeriodTime changes it.
     */
    private final int defaultFlipPeriod = 3000;
    private CountDownTimer flipTimer;

    private boolean autoFlipEnabled;
    private int flipPeriod = defaultFlipPeriod;
    private int pageCount = 0;
    private int currentPage = 0;

    private Handler mainHandler;
    private PageChangeListener pageListener;

    public AutoFlipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mainHandler = new Handler(context.getMainLooper());
    }

    private void resetTimer() {
        if (autoFlipEnabled) {
            if (flipTimer != null) {
                flipTimer.cancel();
                flipTimer = null;
            }
            startTimer();
        }
    }

    private void startTimer() {
        // The tick interval equals the total time, so onTick does nothing useful and only onFinish
        // acts.
        flipTimer = new CountDownTimer(flipPeriod, flipPeriod) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                if (autoFlipEnabled) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageCount > 0) {
                                // With 3 pages, page 2 becomes (2+1)%3 = 0, which wraps to the
                                // first page; the onPageSelected that follows starts the next
                                // timer.
                                currentPage = (currentPage + 1) % pageCount;
                                setCurrentItem(currentPage, true);
                            }
                        }
                    });
                }
            }
        };
        flipTimer.start();
    }

    public void startAutoFlip() {
        // getAdapter must return an adapter before this call, and a later change in its count is
        // not seen until startAutoFlip runs again.
        pageCount = getAdapter().getCount();

        if (pageCount > 1) {
            autoFlipEnabled = true;

            // The listener is added only once, so repeated startAutoFlip calls do not register
            // duplicates.
            if (pageListener == null) {
                pageListener = new PageChangeListener();
                addOnPageChangeListener(pageListener);
            }

            resetTimer();
        }
    }

    public void stopAutoFlip() {
        autoFlipEnabled = false;
        currentPage = 0;
        pageCount = 0;

        if (flipTimer != null) {
            flipTimer.cancel();
            flipTimer = null;
        }

        if (pageListener != null) {
            removeOnPageChangeListener(pageListener);
            pageListener = null;
        }
    }

    /**
     * For example, 5 gives 5000 ms; the new value applies from the next timer that starts.
     */
    public void setAutoFlipPeriodTime(int period) {
        // period is in second, feed to CountDownTimer in millisecond.
        flipPeriod = period * 1000;
    }

    private class PageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        @Override
        public void onPageScrollStateChanged(int state) { }
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            resetTimer();
        }
    }
}
