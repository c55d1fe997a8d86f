// Stand-in for the AutoScrollViewPager library (not served by a registry): an androidx ViewPager
// that moves to the next page every interval, and from the last page back to the first.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private boolean borderAnimation = true;
    private boolean running;

    /**
     * Unlike the library, whose pager by default pauses auto scroll while touched, this stub keeps
     * scrolling through touches; it stops only on stopAutoScroll or on detach.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                int item = getCurrentItem() + 1;
                if (item >= count) setCurrentItem(0, borderAnimation);
                else setCurrentItem(item, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void startAutoScroll() {
        running = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
