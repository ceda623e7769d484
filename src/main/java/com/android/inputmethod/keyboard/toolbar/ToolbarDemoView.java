/*
 * Draws a static, single-row preview of the toolbar. It paints the background, lays out up to
 * mGroupOneSearchCount children in evenly spaced fixed-size slots, and tints each FrameLayout's
 * noteIcon with the toolbar icon color on every draw pass. All touches are consumed by the parent
 * and never reach the icons. Long-click, touch-listener and focus hooks do nothing, and the
 * reported toolbar height is 0.
 */
package com.android.inputmethod.keyboard.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vinsmart.vboard.R;

/**
 * Non-interactive toolbar showing a single row of icons.
 */
public class ToolbarDemoView extends AbsToolBarView {

    /**
     * Number of equal slots the usable width is divided into, whatever the actual child count.
     */
    private static final int ROW_ONE_COUNT = 6;

    /**
     * Children at or beyond this index are measured but never laid out, so they keep whatever
     * bounds they had.
     */
    private int mGroupOneSearchCount = ROW_ONE_COUNT;

    public ToolbarDemoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToolbarDemoView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarViewStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = getPaddingLeft();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        canvas.save();

        canvas.drawRect(left, 0, right, bottom, mBackGround);

        canvas.restore();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();

        // Tints the icons after the children have been drawn, so the color filter is reapplied on
        // each draw pass.
        drawIconColor();

        canvas.restore();
    }

    @Override
    public void setIconFocusId(int iconId) {
        // No Implemented
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void addDragView(View child, View draggedView, int viewId) {
        addView(child);
    }

    @Override
    public int getToolBarHeight() {
        // The preview adds no height to the toolbar layout.
        return 0;
    }

    public void setGroupOneSearchCount(int value) {
        this.mGroupOneSearchCount = value;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int childCount = getChildCount();
        int lPadding = getPaddingLeft();
        // When expanded, the row sits above the main keyboard and the push-up area. Its top is the
        // full height minus mMainKeyboardHeight, mRowOneHeight and mPushUpHeight.
        int tPadding = mExpanded ? getMeasuredHeight() - mMainKeyboardHeight - mRowOneHeight - mPushUpHeight : getPaddingTop();
        int rPadding = getMeasuredWidth() - getPaddingRight();
        int bPadding = getMeasuredHeight() - getPaddingBottom();
        int rawWidth = rPadding - lPadding;

        int distanceWidth = mIconSize * ROW_ONE_COUNT;
        int maxTop;
        // Example: with 1080 px usable width and 100 px icons, the icons take 600 px. That leaves
        // space = 80, the first icon starts at 40, and each icon advances by 180, so the sixth
        // icon ends at 1040 with a 40 px margin.
        int space = (rawWidth - distanceWidth) / ROW_ONE_COUNT;
        int maxHeight = 0;

        int start = lPadding + space / 2;
        maxTop = mPushUpHeight;
        for (int index = 0; index < childCount; index++) {
            View v = getChildAt(index);
            if (v.getVisibility() == View.GONE) {
                continue;
            }

            v.measure(MeasureSpec.makeMeasureSpec(mIconSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mIconSize, MeasureSpec.EXACTLY));
            int withView = v.getMeasuredWidth();
            int height = v.getMeasuredHeight();

            // Centers each icon vertically within the first row's height.
            int top = tPadding + (mRowOneHeight - height) / 2;

            if (index < mGroupOneSearchCount) {
                v.layout(start, top, start + withView, top + height);

                if (maxHeight < height) {
                    maxHeight = height;
                }
                start += (withView + space);
            }
        }
    }

    private void drawIconColor() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Only visible FrameLayout children are tinted; the icon inside each is looked up by
            // the noteIcon id.
            if (child.getVisibility() == View.GONE || !(child instanceof FrameLayout)) {
                continue;
            }

            FrameLayout frameLayout = (FrameLayout) child;
            ImageView icon = frameLayout.findViewById(R.id.noteIcon);
            if (icon != null) {
                icon.setColorFilter(mToolBarIconColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event and consuming it in onTouchEvent keeps clicks and drags from
        // reaching the children, which is what makes the preview non-interactive.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
