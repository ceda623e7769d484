/*
 * Lays out a keyboard toolbar whose child icons are split by child index into three groups: a
 * first row that is always placed, a wrapping grid of reorderable icons, and a bottom group, where
 * the last two are placed only while expanded. Each onLayout rebuilds mDraggableChildren with
 * every draggable child's centre, and label drawing, hit testing and swap animations all read
 * those centres. A drag starts when DragHandleOnTouchListener calls startDetectingDrag on
 * ACTION_DOWN; onInterceptTouchEvent or onTouchEvent then call startDrag, onTouchEvent passes
 * pointer offsets to onDrag, and release calls onDragStop. onDrag swaps views by removing and
 * re-adding them, animates the displaced icon, and saveIndexOfChildren serialises the resulting
 * order of ids.
 */
package com.android.inputmethod.keyboard.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;

import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.Typefaces;
import com.vinsmart.vboard.R;

import java.util.ArrayList;

public class ToolbarView extends AbsToolBarView {
    /**
     * Registry keyed by a child's index at the time setViewDraggable ran; startDetectingDrag looks
     * children up here by their current index.
     */
    private final SparseArray<DraggableChild> draggableChildren;
    private static final String TAG = "ToolbarView";
    /**
     * Rebuilt on every onLayout with each valid draggable child's centre, id and index, so its
     * coordinates always match the most recent layout pass.
     */
    private final ArrayList<DraggableChild> mDraggableChildren;
    private Host mHost;
    /**
     * Number of leading children placed in row one; onLayout divides by it, so it must not be
     * zero.
     */
    private int mGroupOneIconCount;
    /**
     * Number of children after group one that form the expanded, wrapping grid.
     */
    private int mGroupTwoIconCount = 4;
    /**
     * Number of children after the grid that sit at the bottom of the expanded toolbar; onLayout
     * divides by it, so it must not be zero.
     */
    private int mGroupBottomIconCount = 1;

    /**
     * When both this and mIsLongClickDraggable are false, the touch handlers fall through to the
     * default ViewGroup behaviour.
     */
    private boolean mDraggable = true;
    private boolean mIsLongClickDraggable = false;
    private boolean mIsEnterLongClick = true;
    /**
     * Down position of the tracked pointer, or -1 once onTouchEnd has reset it; drag offsets are
     * measured from here.
     */
    private int mDownX = -1;
    private int downY = -1;
    /**
     * Id of the pointer that started the gesture; moves from other pointers are read through this
     * id so a second finger does not move the drag.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Swap and settle animations run for between MIN and MAX duration, scaled by distance relative
     * to nominalDistanceScaled.
     */
    private static final int MIN_SWITCH_DURATION = 150; // milliseconds
    private static final int NOMINAL_SWITCH_DURATION = 150; // milliseconds
    private static final int MAX_SWITCH_DURATION = 300; // milliseconds
    private static final float NOMINAL_DISTANCE = 20;
    private final float nominalDistanceScaled; // pixels
    /**
     * Movement in pixels that must be exceeded before a touch counts as a drag.
     */
    private final int slop;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Holds the state of the one item being detected, dragged or settled; it is drawn floating
     * above the children in dispatchDraw.
     */
    private final DragItem draggedItem;
    private int mIconTextSize = 0;

    /**
     * Must be set before any icon is clicked, because the click listener in addDragView calls
     * mHost directly.
     */
    public void setHost(Host host) {
        mHost = host;
    }

    private int mDescriptionTextSize = 0;
    private Paint mDescriptionIconPaint;
    private Paint mDescriptionIconSmallerPaint;
    private Paint mDescriptionToolBarPaint;
    private int mIconTextSmallerSize = 0;
    private LayoutTransition mLayoutTransition;

    /**
     * Uses the toolbarViewStyle theme attribute as the default style.
     */
    public ToolbarView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarViewStyle);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        draggableChildren = new SparseArray<>();
        mDraggableChildren = new ArrayList<>();
        draggedItem = new DragItem(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        slop = vc.getScaledTouchSlop();
        // Starts collapsed, one row tall.
        mCurrentDesiredHeight = mRowOneHeight;
        isSuggestionEnable = Settings.getInstance().getCurrent()
                .isSuggestionsEnabledPerUserSettings();
        // Row one holds a different number of icons depending on whether suggestions are enabled
        // in the current settings.
        mGroupOneIconCount = isSuggestionEnable ? Constants.TOOLBAR_ICON_SIZE_TOGGLE_BUTTON : Constants.TOOLBAR_ICON_SIZE_NON_TOGGLE_BUTTON;
        // Pinned icons at the front are never draggable; this is their count.
        mNumberIconNotMove = isSuggestionEnable ? 2 : 1;
        float density = mResources.getDisplayMetrics().density;
        // Converts the nominal distance from dp to pixels with rounding, for example density 2.75
        // gives (int)(55 + 0.5) = 55.
        nominalDistanceScaled = (int) (NOMINAL_DISTANCE * density + 0.5f);
    }

    @Override
    protected void createPaint() {
        super.createPaint();
        mDescriptionToolBarPaint = new Paint();
        mDescriptionToolBarPaint.setTypeface(Typefaces.getRobotoNormal());
        mDescriptionToolBarPaint.setColor(mDescriptionToolBarTextColor);
        mDescriptionToolBarPaint.setStyle(Paint.Style.FILL);
        mDescriptionToolBarPaint.setAntiAlias(true);
        mDescriptionToolBarPaint.setTextSize(mDescriptionTextSize);

        mDescriptionIconPaint = new Paint();
        mDescriptionIconPaint.setTypeface(Typefaces.getRobotoNormal());
        mDescriptionIconPaint.setColor(mDescriptionIconTextColor);
        mDescriptionIconPaint.setStyle(Paint.Style.FILL);
        mDescriptionIconPaint.setAntiAlias(true);
        mDescriptionIconPaint.setTextSize(mIconTextSize);

        mDescriptionIconSmallerPaint = new Paint();
        mDescriptionIconSmallerPaint.setTypeface(Typefaces.getRobotoNormal());
        mDescriptionIconSmallerPaint.setColor(mDescriptionIconTextColor);
        mDescriptionIconSmallerPaint.setStyle(Paint.Style.FILL);
        mDescriptionIconSmallerPaint.setAntiAlias(true);
        mDescriptionIconSmallerPaint.setTextSize(mIconTextSmallerSize);
    }

    @Override
    protected void initDimen() {
        super.initDimen();
        // The cast truncates the dimension in pixels to a whole number.
        mDescriptionTextSize = (int) getResources()
                .getDimension(R.dimen.toolbar_description_text_size);
        mIconTextSize = (int) getResources().getDimension(R.dimen.toolbar_icon_text_size);
        mIconTextSmallerSize = (int) getResources()
                .getDimension(R.dimen.toolbar_icon_text_smaller_size);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public int getToolBarHeight() {
        if (isVisible()) return mRowOneHeight;
        return 0;
    }

    /**
     * Does nothing when the state is unchanged, so a repeated call never restarts the height
     * animation.
     */
    public void setExpanded(boolean expanded, boolean animation) {
        if (expanded == mExpanded) return;
        mExpanded = expanded;
        setDesiredHeight(getDesiredHeight(), animation);
    }

    public void updateHeight() {
        // Recomputes dimensions by passing the current settings to updateKeyboardSetting.
        updateKeyboardSetting(Settings.getInstance().getCurrent());
    }

    /**
     * Moves mCurrentDesiredHeight from its current value to the target, either at once or over 300
     * ms, calling requestLayout so measurement picks up each new value.
     */
    private void setDesiredHeight(final int desiredHeight, boolean animation) {
        final int startHeight = mCurrentDesiredHeight;
        final int deltaHeight;
        final int targetHeight;
        // -1 stands for the expanded, unbounded height.
        if (desiredHeight == -1) {
            // With UNSPECIFIED mode the packed spec equals the size itself, Integer.MAX_VALUE >>
            // 2, which then serves as the plain target height.
            targetHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.UNSPECIFIED);
        }else{
            targetHeight = desiredHeight;
        }
        deltaHeight = targetHeight - startHeight;

        // Cancels any running height animation so two animations do not write
        // mCurrentDesiredHeight at the same time.
        clearAnimation();
        if (animation) {
            final Animation heightAnimation = new Animation() {
                @Override
                protected void applyTransformation(
                        final float interpolatedTime, final Transformation t) {
                    // Linear interpolation, for example start 100, delta 200 and interpolatedTime
                    // 0.5 give 200.
                    mCurrentDesiredHeight =
                            (int) (startHeight + (deltaHeight * interpolatedTime));
                    requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    // Tells the framework the animation changes layout bounds, because each frame
                    // triggers a relayout.
                    return true;
                }
            };
            heightAnimation.setDuration(300);
            startAnimation(heightAnimation);
        } else {
            mCurrentDesiredHeight = targetHeight;
            requestLayout();
        }
    }

    private int getDesiredHeight() {
        // -1 is passed to setDesiredHeight as the expanded, unbounded case.
        if (mExpanded) return -1;
        return mRowOneHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int toolbarL = getPaddingLeft();
        // Uses the same top formula as onLayout so the background lines up with the laid-out
        // icons; for example measured height 1000, keyboard 600, row 100 and push-up 0 put the top
        // at 300.
        final int toolbarT = mExpanded ? getMeasuredHeight() - mMainKeyboardHeight - mRowOneHeight
                - mPushUpHeight
                : getPaddingTop();
        final int toolbarR = getMeasuredWidth() - getPaddingRight();
        final int toolbarB = getMeasuredHeight() - getPaddingBottom();
        int toolbarWidth = toolbarR - toolbarL;
        // draw toolbar background
        canvas.save();
        canvas.drawRect(toolbarL, toolbarT, toolbarR, toolbarB, mBackGround);
        // The divider sits one pixel above the toolbar's top edge.
        drawDividerLine(canvas, toolbarT - 1);
        if (mExpanded) {
            String descriptionToolBar = mResources.getString(R.string.hold_and_drag_to_reoder);
            // The label's baseline sits 60 px below row one and is centred on the toolbar.
            canvas.drawText(descriptionToolBar,
                    toolbarL + toolbarWidth / 2 - mDescriptionToolBarPaint.measureText(descriptionToolBar) / 2,
                    toolbarT + mRowOneHeight + 60, mDescriptionToolBarPaint);
            // Icon labels wider than a third of the toolbar switch to the smaller paint.
            drawDescriptionIcon(canvas, toolbarWidth / 3);
            // A line under row one separates it from the expanded grid.
            canvas.drawLine(toolbarL, toolbarT + mRowOneHeight - 1, toolbarR,
                    toolbarT + mRowOneHeight - 1, mLinePaint);
        }
        canvas.restore();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws the children first so the dragged item's drawable is painted over them.
        super.dispatchDraw(canvas);
        canvas.save();
        drawIconColor();
        // The floating copy is drawn only while a detected item is being dragged or is settling,
        // shifted by its current dragging offset.
        if (draggedItem.detecting && (draggedItem.dragging || draggedItem.settling())) {
            canvas.translate(draggedItem.targetXDraggingOffset, draggedItem.targetYDraggingOffset);
            draggedItem.viewDrawable.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Maps a toolbar item id to its localised label; any other id gives an empty string, which
     * measures 0 and draws nothing.
     */
    private String getDescriptionIcon(int code) {
        if (code == ToolBarStatus.ITEM_EMOJI)
            return mResources.getString(R.string.tool_bar_emoji);
        if (code == ToolBarStatus.ITEM_GIF)
            return mResources.getString(R.string.tool_bar_gif);
        if (code == ToolBarStatus.ITEM_STICKER)
            return mResources.getString(R.string.tool_bar_sticker);
        if (code == ToolBarStatus.ITEM_VOICE)
            return mResources.getString(R.string.tool_bar_audio);
        if (code == ToolBarStatus.ITEM_SETTING)
            return mResources.getString(R.string.tool_bar_setting);
        if (code == ToolBarStatus.ITEM_CLIPBOARD)
            return mResources.getString(R.string.tool_bar_clipboard);
        if (code == ToolBarStatus.ITEM_THEME)
            return mResources.getString(R.string.tool_bar_theme);
        if (code == ToolBarStatus.ITEM_LOCATION)
            return mResources.getString(R.string.tool_bar_location);
        if (code == ToolBarStatus.ITEM_IMAGE)
            return mResources.getString(R.string.tool_bar_image);
        return "";
    }

    /**
     * Tints each visible FrameLayout child's icon: disabled ids get a fixed translucent grey, and
     * when the main keyboard is not showing the icon whose id equals mIconFocusId gets the focus
     * colour. Children without the icon view are skipped.
     */
    private void drawIconColor() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            if (!(child instanceof FrameLayout)) continue;
            ImageView view = child.findViewById(R.id.noteIcon);
            if (view == null) continue;
            if (isDisableOnclick(child.getId())) {
                view.setColorFilter(Color.argb(120, 112, 112, 112), PorterDuff.Mode.SRC_IN);
            } else {
                if (mIsShowingMainKeyboard) {
                    view.setColorFilter(mToolBarIconColor, PorterDuff.Mode.SRC_IN);
                } else {
                    if (child.getId() == mIconFocusId)
                        view.setColorFilter(mToolBarFocusIconColor, PorterDuff.Mode.SRC_IN);
                    else
                        view.setColorFilter(mToolBarIconColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Labels only the grid children, found by index range. Each label is centred on the child
     * centre recorded at layout and drawn two thirds of the child's height below it. The dragged
     * child is skipped because its floating copy is drawn separately.
     */
    private void drawDescriptionIcon(Canvas canvas, int maxLabelWidth) {
        if (!mExpanded) return;
        for (int i = mGroupOneIconCount; i < mGroupOneIconCount + mGroupTwoIconCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            if (!(child instanceof FrameLayout)) continue;
            final int id = child.getId();
            if (draggedItem.detecting && (draggedItem.dragging || draggedItem.settling())
                    && id == draggedItem.childViewId) {
                continue;
            }
            if (id < 0) continue;

            String descriptionIcon = getDescriptionIcon(id);
            float textWidthIcon = mDescriptionIconPaint.measureText(descriptionIcon);
            if (isDisableOnclick(id)) {
                // The two label paints are shared across icons, so their colour is reset for every
                // icon according to whether it is disabled.
                mDescriptionIconPaint.setColor(mDescriptionDimIconTextColor);
                mDescriptionIconSmallerPaint.setColor(mDescriptionDimIconTextColor);
            } else {
                mDescriptionIconPaint.setColor(mDescriptionIconTextColor);
                mDescriptionIconSmallerPaint.setColor(mDescriptionIconTextColor);
            }
            // For example a 1080 px toolbar gives a limit of 360, so a label 380 px wide in the
            // normal paint is drawn with the smaller paint.
            if (textWidthIcon >= maxLabelWidth) {
                float textWidth = mDescriptionIconSmallerPaint.measureText(descriptionIcon);
                // The label goes under the child's centre recorded at layout, found by its id.
                canvas.drawText(descriptionIcon,
                        getDraggableChildById(id).coorX - textWidth / 2,
                        getDraggableChildById(id).coorY + child.getHeight() * 2
                                / 3,
                        mDescriptionIconSmallerPaint);
            } else {
                float textWidth = mDescriptionIconPaint.measureText(descriptionIcon);
                canvas.drawText(descriptionIcon,
                        getDraggableChildById(id).coorX - textWidth / 2,
                        getDraggableChildById(id).coorY + child.getHeight() * 2
                                / 3,
                        mDescriptionIconPaint);
            }
        }
    }

    /**
     * Count of leading pinned icons; the constructor sets it from the suggestion setting and
     * setNumberIconNotMove can replace it.
     */
    private int mNumberIconNotMove;

    public void setNumberIconNotMove(int num) {
        mNumberIconNotMove = num;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled toolbar intercepts every event, so no child receives touches.
        if (mIsDisableToolbar) return true;
        if (!mDraggable && !mIsLongClickDraggable) return super.onInterceptTouchEvent(ev);
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            // The parent sees DOWN before the child's DragHandleOnTouchListener, so detection is
            // normally not active yet and the down point and pointer are recorded here.
            case MotionEvent.ACTION_DOWN: {
                if (draggedItem.detecting) return false;
                mDownX = (int) MotionEventCompat.getX(ev, 0);
                downY = (int) MotionEventCompat.getY(ev, 0);
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            }
            // By the first MOVE the child's listener has started detection, and crossing the slop
            // turns the gesture into a drag; returning true routes the remaining events to
            // onTouchEvent.
            case MotionEvent.ACTION_MOVE: {
                if (!mDraggable) return super.onInterceptTouchEvent(ev);
                if (!draggedItem.detecting) return false;
                if (INVALID_POINTER_ID == activePointerId) return false;
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float dx =
                        MotionEventCompat.getX(ev, pointerIndex) - mDownX;
                final float dy =
                        MotionEventCompat.getY(ev, pointerIndex) - downY;
                // The drag starts when horizontal movement passes slop while expanded, or when
                // vertical movement passes slop in either state.
                if (mExpanded && Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    startDrag();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resets the gesture and ends detection when the gesture finishes without a drag
                // having started.
                onTouchEnd();
                if (draggedItem.detecting) draggedItem.stopDetecting();
                break;
            case MotionEventCompat.ACTION_POINTER_UP: {
                // Lifting a finger other than the tracked one leaves the gesture untouched.
                if (MotionEventCompat.getPointerId(ev,
                        MotionEventCompat.getActionIndex(ev)) != activePointerId)
                    break;
                onTouchEnd();
                if (draggedItem.detecting) draggedItem.stopDetecting();
                break;
            }
        }
        return false;
    }

    /**
     * Removes the LayoutTransition while dragging so the removeViewAt/addView swaps in onDrag are
     * not animated by it; onDragStop's settle end puts it back. Disallowing intercept keeps
     * ancestors from taking the gesture.
     */
    private void startDrag() {
        mLayoutTransition = getLayoutTransition();
        if (mLayoutTransition != null) setLayoutTransition(null);
        draggedItem.onDragStart();
        requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Returns the down coordinates and pointer to their unset values and clears mIsEnterLongClick.
     */
    private void onTouchEnd() {
        mDownX = -1;
        downY = -1;
        mIsEnterLongClick = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mIsDisableToolbar) return true;
        if (!mDraggable && !mIsLongClickDraggable) return super.onTouchEvent(ev);
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A DOWN reaches this method only if no child consumed it; a drag starts only when
                // detection is active and no settle animation is running.
                if (!draggedItem.detecting || draggedItem.settling()) return false;
                startDrag();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!mDraggable && !mIsEnterLongClick) return super.onTouchEvent(ev);
                if (!draggedItem.dragging) return false;
                if (INVALID_POINTER_ID == activePointerId) return false;
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = MotionEventCompat.getX(ev, pointerIndex);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                // Offsets are relative to the recorded down point, for example down at (200, 300)
                // and pointer at (260, 290) give (60, -10).
                onDrag((int) x - mDownX, (int) y - downY);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouchEnd();
                // A drag in progress settles back through onDragStop; otherwise any pending
                // detection is simply stopped.
                if (draggedItem.dragging) onDragStop();
                else if (draggedItem.detecting) draggedItem.stopDetecting();
                return true;
            case MotionEventCompat.ACTION_POINTER_UP:
                if (MotionEventCompat.getPointerId(ev,
                        MotionEventCompat.getActionIndex(ev)) != activePointerId)
                    break;
                onTouchEnd();
                if (draggedItem.dragging) onDragStop();
                else if (draggedItem.detecting) draggedItem.stopDetecting();
                return true;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places each child by its index: group one across row one, group two in a three-column
        // grid that wraps, and the bottom group 32 px above the bottom bound. It records the
        // centres of valid draggable children as it goes.
        super.onLayout(changed, l, t, r, b);
        final int childCount = getChildCount();
        // Clear the draggable children for updating them.
        clearDraggableChildren();
        final int leftBound = getPaddingLeft();
        final int topBound = mExpanded ? getMeasuredHeight() - mMainKeyboardHeight - mRowOneHeight
                - mPushUpHeight
                : getPaddingTop();
        final int rightBound = getMeasuredWidth() - getPaddingRight();
        final int bottomBound = getMeasuredHeight() - getPaddingBottom() - mPushUpHeight;
        final int toolbarWidth = rightBound - leftBound;

        int maxHeightOfRowOne = 0;
        int maxHeightOfRowTwo = 0;
        // Even spacing with half a gap at each edge, for example width 1080, icon 100 and 5 icons
        // give (1080 - 500) / 5 = 116, so the first icon's left is 58 and each next one is 216
        // further.
        int gapBetweenChildOne = (toolbarWidth - mIconSize * mGroupOneIconCount)
                / mGroupOneIconCount;
        // The grid spacing always assumes three columns, for example width 1080 and icon 100 give
        // a gap of 260 and lefts at 130, 490 and 850.
        int gapBetweenChildTwo = (toolbarWidth - mIconSize * 3) / 3;
        int gapBetweenChildBottom = (toolbarWidth - mIconSize * mGroupBottomIconCount)
                / mGroupBottomIconCount;

        int childLeftGroupOne = leftBound + gapBetweenChildOne / 2;
        final int childLeftGroupBottom = leftBound + gapBetweenChildBottom / 2;
        int groupTwoCoorXIcon = leftBound + gapBetweenChildTwo / 2;
        // The first grid row starts 1.7 row heights below the toolbar top, for example row 100 and
        // top 300 give 470.
        int groupTwoCoorYIcon = (int) (mRowOneHeight * 1.7 + topBound);

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            // Every child is forced to an mIconSize square before it is placed.
            child.measure(
                    MeasureSpec.makeMeasureSpec(mIconSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mIconSize, MeasureSpec.EXACTLY));
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int childLeft = 0, childTop = 0, childRight = 0, childBottom = 0;

            if (i < mGroupOneIconCount) {
                childLeft = childLeftGroupOne;
                childTop = topBound + (mRowOneHeight - height) / 2;
                childRight = childLeft + width;
                childBottom = childTop + height;
                child.layout(childLeft, childTop, childRight, childBottom);
                if (maxHeightOfRowOne < height) maxHeightOfRowOne = height;
                childLeftGroupOne += width + gapBetweenChildOne;
            } else if (iconBelongToGroupTwo(i)) {
                childLeft = groupTwoCoorXIcon;
                childTop = groupTwoCoorYIcon;
                childRight = childLeft + width;
                childBottom = childTop + height;
                // Collapsed grid children are not laid out again, and their coordinates stay 0, so
                // their recorded centre is (0, 0).
                if (mExpanded) {
                    child.layout(childLeft, childTop, childRight, childBottom);
                    if (maxHeightOfRowTwo < height) maxHeightOfRowTwo = height;
                    groupTwoCoorXIcon += width + gapBetweenChildTwo;
                    // Wrap to the next row once the device width is exceeded.
                    if (groupTwoCoorXIcon > mDeviceWidth) {
                        // The compound assignment narrows the double result back to int, moving
                        // down another 1.7 rows.
                        groupTwoCoorYIcon += mRowOneHeight * 1.7;
                        groupTwoCoorXIcon = leftBound + gapBetweenChildTwo / 2;
                    }
                }
            } else if (i >= mGroupOneIconCount + mGroupTwoIconCount
                    && i < mGroupOneIconCount + mGroupTwoIconCount
                    + mGroupBottomIconCount && mExpanded) {
                childLeft = childLeftGroupBottom;
                // The bottom group sits 32 px above the bottom bound, which already excludes the
                // push-up height.
                childTop = bottomBound - height - 32;
                childRight = childLeft + width;
                childBottom = bottomBound - 32;
                child.layout(childLeft, childTop, childRight, childBottom);
            }

            // Children that are not placed here, such as collapsed grid or bottom icons and any
            // beyond the groups, are still recorded, with centre (0, 0).
            addDraggableChildren(child,
                    childLeft + (childRight - childLeft) / 2,
                    childTop + (childBottom - childTop) / 2);
        }
    }

    private boolean iconBelongToGroupTwo(int index) {
        if (index >= mGroupOneIconCount && index < mGroupOneIconCount + mGroupTwoIconCount)
            return true;
        else return false;
    }

    private void clearDraggableChildren() {
        mDraggableChildren.clear();
    }

    /**
     * Ignores ids that isValidDraggableChild rejects; position is the child's current index, which
     * onDrag uses to swap views.
     */
    private void addDraggableChildren(View child, int coorX, int coorY) {
        final int id = child.getId();
        if (!isValidDraggableChild(id)) return;
        final DraggableChild draggableChild = new DraggableChild();
        draggableChild.coorX = coorX;
        draggableChild.coorY = coorY;
        draggableChild.childViewId = id;
        draggableChild.position = indexOfChild(child);
        mDraggableChildren.add(draggableChild);
    }

    /**
     * Moves the floating item, then, if its moved position lies over another draggable child's
     * centre, exchanges the two views in the child list and animates the displaced one. A second
     * pre-draw step updates the dragged item's target.
     */
    private void onDrag(int dx, int dy) {
        draggedItem.setTargetXOffset(dx);
        draggedItem.setTargetYOffset(dy);
        invalidate();

        // The point tested is the drag start plus the current offset.
        final int pointX = draggedItem.startX + draggedItem.targetXDraggingOffset;
        final int pointY = draggedItem.startY + draggedItem.targetYDraggingOffset;

        final DraggableChild switchIcon = getNearestDraggableIcon(draggedItem.childViewId,
                pointX, pointY, draggedItem.mWidth, draggedItem.height);

        if (switchIcon == null) return;

        final View switchView = findViewById(switchIcon.childViewId);

        if (switchView == null) return;

        final int originalIndex = draggedItem.position;
        final int switchIndex = switchIcon.position;

        if (originalIndex == switchIndex) return;

        final int switchId = switchIcon.childViewId;
        // Stops any earlier swap animation on that icon before a new one begins from its recorded
        // centre.
        switchIcon.cancelExistingAnimation();
        // Set up start values of animation.
        final float switchViewStartX = switchIcon.coorX;
        final float switchViewStartY = switchIcon.coorY;

        // Removing the lower index first shifts the higher one down by one, for example original 5
        // and switch 2 remove index 2, then index 4, and re-add the dragged view at 2 and the
        // switched view at 5.
        if (originalIndex > switchIndex) {
            removeViewAt(switchIndex);
            removeViewAt(originalIndex - 1);
            addView(draggedItem.view, switchIndex);
            addView(switchView, originalIndex);
        } else {
            // Symmetric case, for example original 2 and switch 5 remove index 2, then the
            // switched view now at 4, and re-add it at 2 and the dragged view at 5.
            removeViewAt(originalIndex);
            removeViewAt(switchIndex - 1);
            addView(switchView, originalIndex);
            addView(draggedItem.view, switchIndex);
        }
        draggedItem.position = switchIndex;
        final ViewTreeObserver switchViewObserver = switchView.getViewTreeObserver();
        // Runs once, after the swap's relayout has given switchView its new left and top, and
        // animates it there from its previous recorded coordinates.
        switchViewObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                switchViewObserver.removeOnPreDrawListener(this);
                final ObjectAnimator switchAnimatorX = ObjectAnimator
                        .ofFloat(switchView, "x", switchViewStartX, switchView.getLeft())
                        .setDuration(
                                getTranslateAnimationDuration(switchView.getLeft() - switchViewStartX));
                final ObjectAnimator switchAnimatorY = ObjectAnimator
                        .ofFloat(switchView, "y", switchViewStartY, switchView.getTop())
                        .setDuration(
                                getTranslateAnimationDuration(switchView.getTop() - switchViewStartY));
                switchAnimatorX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Looks the entry up by id because onLayout has rebuilt mDraggableChildren
                        // since the swap, so the older switchIcon object is no longer in the list.
                        getDraggableChildById(switchId).swapAnimationX = switchAnimatorX;
                        // The displaced icon is enlarged by 1.5 during its X animation and
                        // restored at the end.
                        switchView.animate().scaleX(1.5f).scaleY(1.5f);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getDraggableChildById(switchId).swapAnimationX = null;
                        switchView.animate().scaleX(1.0f).scaleY(1.0f);
                    }
                });
                switchAnimatorY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        getDraggableChildById(switchId).swapAnimationY = switchAnimatorY;
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getDraggableChildById(switchId).swapAnimationY = null;
                    }
                });
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(switchAnimatorX, switchAnimatorY);
                animatorSet.start();
                return true;
            }
        });

       final  ViewTreeObserver observer = draggedItem.view.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only needed once, for the next draw.
                observer.removeOnPreDrawListener(this);
                draggedItem.updateTargetX();
                draggedItem.updateTargetY();
                // If a settle animation is already running, its listeners are removed before
                // cancelling so their end handlers do not stop detection, and the settle restarts
                // toward the updated target.
                if (draggedItem.settling()) {
                    Log.d(TAG, "Updating settle animation");

                    draggedItem.settleAnimationX.removeAllListeners();
                    draggedItem.settleAnimationX.cancel();
                    draggedItem.settleAnimationY.removeAllListeners();
                    draggedItem.settleAnimationY.cancel();
                    onDragStop();
                }
                return true;
            }
        });


    }

    /**
     * Linear search of the last layout's entries; returns null when no entry has that id.
     */
    private DraggableChild getDraggableChildById(int viewId) {
        for (DraggableChild child : mDraggableChildren) {
            if (viewId == child.childViewId) return child;
        }
        return null;
    }

    // Return the first other draggable child whose centre falls within half the given size.
    private DraggableChild getNearestDraggableIcon(int dragItemId, int coorX, int coorY, int width,
            int height) {
        // Returns the first entry in list order, not the closest, for example width and height 100
        // accept a centre less than 50 px away on each axis.
        for (DraggableChild child : mDraggableChildren) {
            if (sameId(dragItemId, child.childViewId)) continue;
            final int distanceX = child.coorX - coorX;
            final int distanceY = child.coorY - coorY;
            if (Math.abs(distanceX) < width / 2 && Math.abs(distanceY) < height / 2)
                return child;
        }
        return null;
    }

    /**
     * Animates the floating item's offsets from their current values to current minus target
     * offset, for example 120 and 40 animate 120 to 80. Duration depends on the target offset's
     * size, and only the X animation's end stops detection and restores the layout transition.
     */
    private void onDragStop() {
        // Set up end values of animation.
        draggedItem.settleAnimationX = ValueAnimator
                .ofFloat(draggedItem.targetXDraggingOffset,
                        draggedItem.targetXDraggingOffset - draggedItem.targetXOffset)
                .setDuration(getTranslateAnimationDuration(draggedItem.targetXOffset));
        draggedItem.settleAnimationY = ValueAnimator
                .ofFloat(draggedItem.targetYDraggingOffset,
                        draggedItem.targetYDraggingOffset - draggedItem.targetYOffset)
                .setDuration(getTranslateAnimationDuration(draggedItem.targetYOffset));
        draggedItem.settleAnimationX
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Frames that arrive after detection has stopped are ignored, so they
                        // cannot move an item that is no longer shown.
                        if (!draggedItem.detecting) return;
                        // Unboxes the animated Float and truncates it to whole pixels.
                        draggedItem.setTargetXOffset((int) (float) (Float) animation
                                .getAnimatedValue());
                        invalidate();
                    }
                });
        draggedItem.settleAnimationY
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (!draggedItem.detecting) return;
                        draggedItem.setTargetYOffset((int) (float) (Float) animation
                                .getAnimatedValue());
                        invalidate();
                    }
                });
        draggedItem.settleAnimationX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Tells the dragged item that the drag has ended once, when settling actually
                // begins.
                draggedItem.onDragStop();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!draggedItem.detecting) return;
                draggedItem.settleAnimationX = null;
                draggedItem.stopDetecting();
                // Restores the transition saved by startDrag only if no other transition has been
                // set in the meantime.
                if (mLayoutTransition != null && getLayoutTransition() == null) {
                    setLayoutTransition(mLayoutTransition);
                }
            }
        });
        draggedItem.settleAnimationY
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!draggedItem.detecting) return;
                        draggedItem.settleAnimationY = null;
                    }
                });

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(draggedItem.settleAnimationX, draggedItem.settleAnimationY);
        animatorSet.start();
    }

    /**
     * Appends the child as a view, makes it draggable only for a valid id, and on click notifies
     * the host unless the id is disabled. After the click it schedules a single divider update for
     * the next layout pass that the selection may cause.
     */
    public void addDragView(final View child, final View dragHandle, int id) {
        addView(child);
        if (isValidDraggableChild(id)) setViewDraggable(child, dragHandle);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = child.getId();
                if (isDisableOnclick(id)) return;
                mHost.onToolBarIconSelected(id, mExpanded);
                if (child.getViewTreeObserver().isAlive()) {
                    child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        // The flag makes sure the divider update runs once, even if another layout
                        // pass happens before the listener is removed.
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
        });
    }

    // Make a view draggable, the user can move it to a specific position and
    // the view will switch to other views' positions.
    public void setViewDraggable(View child, View dragHandle) {
        // Null arguments are rejected with an exception, and views that are not direct children
        // are only logged and left unchanged.
        if (child == null || dragHandle == null) {
            throw new IllegalArgumentException("Draggable children"
                    + " and their drag handles must not be null.");
        }
        if (this == child.getParent()) {
            child.setOnTouchListener(new DragHandleOnTouchListener(child));
            // Keyed by the child's index now, so this must run after the child has been added.
            draggableChildren.put(indexOfChild(child), new DraggableChild());
        } else {
            Log.e(TAG, child + " is not a child, cannot make draggable.");
        }
    }

    /**
     * Scales the base duration by distance over nominalDistanceScaled and clamps it to 150 to 300
     * ms, for example with a scaled distance of 40, moving 40 px takes 150 ms, 100 px takes 375
     * capped to 300, and 10 px takes 37 raised to 150.
     */
    private long getTranslateAnimationDuration(float distance) {
        return Math.min(MAX_SWITCH_DURATION,
                Math.max(MIN_SWITCH_DURATION, (long) (NOMINAL_SWITCH_DURATION
                        * Math.abs(distance) / nominalDistanceScaled)));
    }

    private void startDetectingDrag(View child) {
        // Only one item can be detected at a time; later down events are ignored until detection
        // stops.
        if (draggedItem.detecting) return;
        final int childIndex = indexOfChild(child);
        final DraggableChild draggableChild = draggableChildren.get(childIndex);
        // Finishes any animation still running on that child before detection captures its view
        // and index.
        draggableChild.endExistingAnimation();
        draggedItem
                .startDetectingOnPossibleDrag(getWidth(), getHeight(), child, childIndex);
    }

    /**
     * Starts drag detection when a draggable child is touched while the toolbar is expanded; it
     * always returns false so the child's click handling still receives the event.
     */
    private class DragHandleOnTouchListener implements OnTouchListener {
        private final View child;

        public DragHandleOnTouchListener(View child) {
            this.child = child;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!mExpanded) return false;
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    startDetectingDrag(child);
                    break;
            }
            return false;
        }
    }

    /**
     * Each group-size setter only stores the count; it takes effect at the next layout and draw
     * because requestLayout is not called.
     */
    public void setGroupOneIconSize(int size) {
        mGroupOneIconCount = size;
    }

    public void setGroupTwoIconSize(int size) {
        mGroupTwoIconCount = size;
    }

    public void setGroupBottomIconSize(int size) {
        mGroupBottomIconCount = size;
    }

    @Override
    public void removeAllViews() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setOnLongClickListener(null);
            getChildAt(i).setOnTouchListener(null);
        }
        super.removeAllViews();
        draggableChildren.clear();
    }

    /**
     * Serialises child ids in current index order with a trailing separator, for example ids 3, 7
     * and 12 give "3|7|12|".
     */
    public String saveIndexOfChildren() {
        StringBuilder stringBuilder = new StringBuilder();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            stringBuilder.append(child.getId()).append("|");
        }
        return stringBuilder.toString();
    }

    @Override
    public void setIconFocusId(int id) {
        final View child = findViewById(id);
        if (null == child || !(child instanceof FrameLayout)) return;
        if (child.getViewTreeObserver().isAlive()) {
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

    private boolean isValidDraggableChild(int id) {
        // Zero and negative ids are never draggable.
        if (id <= 0) return false;
        // Ids made only of the bits 0x841 are not draggable.
        if ((id | ToolBarStatus.FLAG_INVALID_DRAGGABLE_CHILD) == ToolBarStatus.FLAG_INVALID_DRAGGABLE_CHILD)
            return false;
        return true;
    }

    private boolean sameId(int firstId, int secondId) {
        return firstId == secondId;
    }

    /**
     * Callback for icon clicks that are not disabled, given the icon's id and whether the toolbar
     * is expanded.
     */
    public interface Host {
        void onToolBarIconSelected(int id, boolean expanded);
    }
}
