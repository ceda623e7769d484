/*
 * Reports cursor moves from an EditText to one optional listener, passing the previous and the new
 * caret offset each time the selection collapses to a single point.
 */
package com.android.inputmethod.keyboard.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SearchEditText extends EditText {
    /**
     * Caret offset from the last collapsed selection; it starts at 0 and is not changed by range
     * selections.
     */
    private int mOldSelection;
    
    public interface OnSelectionChanged  {
        void onSelectionChanged(int selStart, int selEnd);
    }

    private OnSelectionChanged mOnSelectionChanged;
    public void setOnSelectionChanged(OnSelectionChanged listener) {
        mOnSelectionChanged = listener;
    }

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only a caret with no selected range is reported, so selecting 2..5 sends nothing and
        // keeps the stored offset. Moving the caret from 3 to 7 calls the listener with (3, 7) and
        // then stores 7.
        if (selStart == selEnd) {
            if (mOnSelectionChanged != null) {
                mOnSelectionChanged.onSelectionChanged(mOldSelection, selStart);
            }
            mOldSelection = selStart;
        }
    }
}
