/*
 * Lays out and draws the toolbar shown in search mode as one row of up to five icons spread over
 * seven slots. Clicking an enabled icon forwards its view id to the Host. After the next layout
 * pass, the divider is updated for that icon. setIconFocusId changes which items are enabled and
 * also schedules a divider update. During dispatch, each icon is tinted gray when disabled, with
 * the focus color when it is focused and the main keyboard is hidden, and with the normal icon
 * color otherwise.
 */
package com.android.inputmethod.keyboard.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vinsmart.vboard.R;

/**
 * Single-row toolbar shown in search mode.
 */
public class ToolbarSearchView extends AbsToolBarView {

    /**
     * Callback for icon selection; it receives the clicked child's view id.
     */
    public interface Host {

        void onSearchToolBarIconSelected(int id);
    }

    private static final int ROW_ONE_COUNT = 7;

    // Receives icon selections
    private Host mHost;

    /**
     * Only children with an index below this count are laid out; the default of 5 matches the two
     * double-width slots in onLayout.
     */
    private int mGroupOneSearchCount = 5;

    public ToolbarSearchView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The desired height is a single row, matching getToolBarHeight while the view is visible.
        mCurrentDesiredHeight = mRowOneHeight;
    }

    public void setHost(Host host) {
        mHost = host;
    }

    public ToolbarSearchView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.suggestionStripViewStyle);
    }

    /**
     * Adds the child and wires its click. The originalView and id arguments are not used; the id
     * sent to the host is read from the child when clicked.
     */
    public void addDragView(final View child, final View originalView, final int id) {
        addView(child);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = child.getId();
                // Disabled items ignore clicks entirely: no host callback and no divider update.
                // setHost must have been called before an enabled icon is clicked, since mHost is
                // used without a null check.
                if (!isDisableOnclick(id)) {
                    mHost.onSearchToolBarIconSelected(id);
                    if (child.getViewTreeObserver().isAlive()) {
                        // The divider is updated only after the next layout, once the host's
                        // response to the selection has been laid out.
                        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            // Guards handleUpdateDivider so it runs once, even if another layout
                            // fires before the listener is removed.
                            private boolean once = false;
                            @Override
                            public void onGlobalLayout() {
                                if (!once) {
                                    handleUpdateDivider(child);
                                    once = true;
                                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void initDimen() {
        super.initDimen();
    }

    @Override
    protected void createPaint() {
        super.createPaint();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int lPadding = getPaddingLeft();
        int tPadding = getPaddingTop();
        int rPadding = getMeasuredWidth() - getPaddingRight();
        int bPadding = getMeasuredHeight() - getPaddingBottom();
        int rawWidth = rPadding - lPadding;

        int distanceWidth = mIconSize * ROW_ONE_COUNT;
        // The width is divided into seven slots with equal gaps: space is the leftover width after
        // seven icons, split seven ways, and half a gap is placed before the first icon.
        int space = (rawWidth - distanceWidth) / ROW_ONE_COUNT;
        int maxHeight = 0;

        int start = lPadding + space / 2;
        for (int index = 0; index < childCount; index++) {
            View v = getChildAt(index);
            if (v.getVisibility() == View.GONE) {
                continue;
            }

            v.measure(MeasureSpec.makeMeasureSpec(mIconSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mIconSize, MeasureSpec.EXACTLY));
            int withView = v.getMeasuredWidth();
            int height = v.getMeasuredHeight();

            int top = tPadding + (mRowOneHeight - height) / 2;

            if (index < mGroupOneSearchCount) {
                v.layout(start, top, start + withView, top + height);

                if (maxHeight < height) {
                    maxHeight = height;
                }
                // Icons 0 and 3 each take two slots, so five icons fill seven. Example: with 1050
                // px width and 100 px icons, space = 50 and the icon lefts are 25, 325, 475, 625
                // and 925, with the last right edge at 1025.
                if (index == 0 || index == 3) {
                    start += (withView * 2 + space * 2);
                } else {
                    start += (withView + space);
                }

            }
        }
    }

    public void setGroupOneSearchCount(int value) {
        this.mGroupOneSearchCount = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        canvas.save();

        canvas.drawRect(left, 0, right, bottom, mBackGround);

        drawDividerLine(canvas, -1.0F);

        int lineTop = 0;
        // Top line
        canvas.drawLine(left, lineTop, right, lineTop, mLinePaint);
        // Line below the first row
        lineTop += mRowOneHeight;
        // The row's bottom line is drawn one pixel above mRowOneHeight so that it stays inside the
        // row.
        canvas.drawLine(left, lineTop - 1.0F, right, lineTop - 1.0F, mLinePaint);
        canvas.restore();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();

        drawIconColor();

        canvas.restore();
    }

    private void drawIconColor() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE || !(child instanceof FrameLayout)) {
                continue;
            }
            
            FrameLayout frameLayout = (FrameLayout) child;
            ImageView icon = frameLayout.findViewById(R.id.noteIcon);
            if (icon != null) {
                // A disabled item is always drawn translucent gray, ahead of any focus check.
                if (isDisableOnclick(child.getId())) {
                    icon.setColorFilter(Color.argb(120, 112, 112, 112), PorterDuff.Mode.SRC_IN);
                } else {
                    // While the main keyboard is showing, no icon is highlighted as focused.
                    if (mIsShowingMainKeyboard) {
                        icon.setColorFilter(mToolBarIconColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        if (frameLayout.getId() == mIconFocusId) {
                            icon.setColorFilter(mToolBarFocusIconColor, PorterDuff.Mode.SRC_IN);
                        } else {
                            icon.setColorFilter(mToolBarIconColor, PorterDuff.Mode.SRC_IN);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getToolBarHeight() {
        // The toolbar adds one row's height while visible and nothing when hidden.
        return isVisible() ? mRowOneHeight : 0;
    }

    @Override
    public void setIconFocusId(int iconId) {
        // Looks up the child whose view id equals iconId; null when none matches.
        View child = findViewById(iconId);
        // The search item is disabled while the sticker item has focus
        if (iconId == ToolBarStatus.ITEM_STICKER) {
            // Enablement is set before the child check, so it changes even when no matching
            // FrameLayout child exists. Any icon other than the sticker re-enables every item.
            setDisableToolBarItem(ToolBarStatus.ITEM_SEARCH_MODE_SEARCH);
        } else {
            enableAllItems();
        }

        // Only a FrameLayout child gets a divider update; a missing or other view ends here.
        if (child == null || !(child instanceof FrameLayout)) {
            return;
        }

        if (child.getViewTreeObserver().isAlive()) {
            // Defers handleUpdateDivider until after the next layout pass, so it works with the
            // focused icon's laid-out bounds; the once flag limits it to a single call.
            child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                private boolean once = false;

                @Override
                public void onGlobalLayout() {
                    if (!once) {
                        handleUpdateDivider(child);
                        once = true;
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
