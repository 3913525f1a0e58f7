package com.pelvaro.filemanager.widget.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that tells how far its content has scrolled.
 */
public class LocaleListView extends ListView {

    public LocaleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pixels scrolled from the top, counting the rows above the first visible one at its height.
     */
    public int getScroll() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        return getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }
}
