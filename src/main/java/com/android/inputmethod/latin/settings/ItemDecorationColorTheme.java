/*
 * Spaces the cells of a RecyclerView grid so that neighbouring columns are split by
 * mSizeGridSpacingPx while the outer edges stay flush. Every row after the first gets the same gap
 * above it. Offsets for middle cells depend on mNeedLeftSpacing, which the previously offset cell
 * sets, so the results follow the order in which positions are offset.
 */
package com.android.inputmethod.latin.settings;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDecorationColorTheme extends RecyclerView.ItemDecoration {
    private boolean mNeedLeftSpacing = false;
    private int mSizeGridSpacingPx;
    private int mGridSize;

    public ItemDecorationColorTheme(int mSizeGridSpacingPx, int mGridSize) {
        this.mSizeGridSpacingPx = mSizeGridSpacingPx;
        this.mGridSize = mGridSize;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        float recyclerWidth = parent.getWidth();
        // Example with a width of 1000, a spacing of 10 and 4 columns: cellWidth = (1000 - 30) / 4
        // = 242.5 and oddLeft = 250 - 242 = 8. That gives left/right offsets of 0/8, 2/5, 5/2 and
        // 8/0, which add up to the 30 pixels of three gaps. mGridSize must be positive.
        float cellWidth = (recyclerWidth - (float) mSizeGridSpacingPx * (mGridSize - 1)) / mGridSize;
        int oddLeft = parent.getWidth() / mGridSize - (int) cellWidth;
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

        //Line1 no space top
        if (position < mGridSize) {
            outRect.top = 0;
        } else {
            outRect.top = mSizeGridSpacingPx;
        }

        if (position % mGridSize == 0) {  //left
            outRect.left = 0; // quay ve vi tri ban dau cot 1
            outRect.right = oddLeft;
            mNeedLeftSpacing = true;
        } else if ((position + 1) % mGridSize == 0) { // right
            mNeedLeftSpacing = false;
            outRect.right = 0;
            outRect.left = oddLeft;
        } else if (mNeedLeftSpacing) {
            mNeedLeftSpacing = false;
            outRect.left = mSizeGridSpacingPx - oddLeft;
            if ((position + 2) % mGridSize == 0) {
                outRect.right = mSizeGridSpacingPx - oddLeft;
            } else {
                outRect.right = mSizeGridSpacingPx / 2;
            }
        } else {
            if ((position + 2) % mGridSize == 0) {
                mNeedLeftSpacing = false;
                outRect.left = mSizeGridSpacingPx / 2;
                outRect.right = mSizeGridSpacingPx - oddLeft;
            } else {
                mNeedLeftSpacing = false;
                outRect.left = mSizeGridSpacingPx / 2;
                outRect.right = mSizeGridSpacingPx / 2;
            }
        }
        outRect.bottom = 0;
    }

}
