package com.lorritra.edu.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of sections and their rows, whose adapter tells which row types are section headers.
 */
public class PinnedSectionListView extends ListView {

    /** An adapter whose section header rows are of the view types it names. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
