// Stand-in for the FlipView library (not served by a registry): a frame that shows one of its child
// pages at a time and flips to another on request.
package se.emilsjolander.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FlipView extends FrameLayout {

    private int current;

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setVisibility(indexOfChild(child) == current ? VISIBLE : GONE);
    }

    public int getCurrentPage() {
        return current;
    }

    public void flipTo(int page) {
        current = page;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
    }
}
