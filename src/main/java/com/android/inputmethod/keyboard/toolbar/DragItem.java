package com.android.inputmethod.keyboard.toolbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Data object for the current dragged View.
 * <p/>
 * By tracking the original view position, we calculate the x and y offsets for the dragged view.
 */
public class DragItem {
    /**
     * DEFAULT_SCALE_VIEW is restored in stopDetecting. SCALE_VIEW is applied when detection
     * starts.
     */
    private static final float DEFAULT_SCALE_VIEW = 1.0f;
    private static final float SCALE_VIEW = 1.5f;
    private static final float DRAWABLE_SCALE_VIEW = 1.333f;

    // snapshot of the dragged view, drawn with enlarged bounds
    public BitmapDrawable viewDrawable;

    /**
     * True from startDetectingOnPossibleDrag until stopDetecting. dragging becomes true only after
     * onDragStart.
     */
    public boolean detecting;

    // set to false when the drag stops
    public boolean dragging;
    
    public View view;
    /**
     * -1 means no view is held. stopDetecting writes this value back to the view.
     */
    public int startVisibility = -1;
    private Context mContext;
    public int position = -1;
    public int childViewId;
    public int startX = -1;
    public int startY = -1;

    public int height;
    public int mWidth;

    // max offsets left and right while dragging
    public int maxLeftOffset;
    public int maxRightOffset;

    // max offsets top and bottom while dragging
    public int maxTopOffset;
    public int maxBottomOffset;

    //current x (left) and y (top) offset of the view
    public int targetXOffset;
    public int targetYOffset;

    // animations settling the view back to its final position
    public ValueAnimator settleAnimationY;
    public ValueAnimator settleAnimationX;

    public int targetXDraggingOffset;
    public int targetYDraggingOffset;

    public DragItem(Context context)
    {
        mContext = context;
        // view is still null here, so this only sets every field to its idle value.
        stopDetecting();
    }

    public void startDetectingOnPossibleDrag(int parentRight, int parentBottom, View view, int position) {
        this.view = view;
        this.startVisibility = this.view.getVisibility();
        //declare for view which we want to animate
        this.viewDrawable = getDragDrawable(this.view);

        this.position = position;
        childViewId = view.getId();
        //get height view when dragging
        this.height = view.getHeight();
        this.mWidth = view.getWidth();

        startX = centerX();
        startY = centerY();

        targetXDraggingOffset = 0;
        targetYDraggingOffset = 0;
        targetYOffset = 0;
        targetXOffset = 0;

        settleAnimationY = null;
        settleAnimationX = null;

        // Each limit is the gap between the view's edge and the parent's edge on that side.
        maxLeftOffset = -view.getLeft();
        maxTopOffset = -view.getTop();

        maxRightOffset = parentRight - view.getRight();
        maxBottomOffset = parentBottom - view.getBottom();

        detecting = true;
    }

    public void onDragStart() {
        // Hides the real view so only the snapshot drawable is seen. stopDetecting restores
        // startVisibility.
        view.setVisibility(View.INVISIBLE);
        dragging = true;
    }
    public void setTargetXOffset(int offsetX)
    {
        targetXDraggingOffset = offsetX;
        updateTargetX();
    }
    public void setTargetYOffset(int offsetY)
    {
        targetYDraggingOffset = offsetY;
        updateTargetY();
    }
    public void updateTargetY() {
        // Subtracting the current center keeps the target tied to the start position if the view
        // itself has moved. Example: startY 100, centerY now 160 and a drag offset of 80 give 20.
        targetYOffset = startY - centerY() + targetYDraggingOffset;
    }
    public void updateTargetX() {
        targetXOffset = startX - centerX() + targetXDraggingOffset;
    }
    public int centerX()
    {
        // Width is halved in integer math, and the sum is truncated toward zero.
        return (int) (view.getX() + view.getWidth()/2);
    }
    public int centerY()
    {
        return (int)(view.getY() + view.getHeight()/2);
    }
    public void onDragStop() {
        dragging = false;
    }

    public boolean settling() {
        // True only when both axes have a settle animation.
        return settleAnimationX != null && settleAnimationY != null;
    }

    public void stopDetecting() {
        detecting = false;

        // Restore scale and visibility before the reference is dropped. This is skipped on the
        // constructor's call.
        if (view != null)
        {
            view.animate().scaleX(DEFAULT_SCALE_VIEW).scaleY(DEFAULT_SCALE_VIEW);
            view.setVisibility(startVisibility);
        }
        view = null;
        startVisibility = -1;
        viewDrawable = null;
        position = -1;
        startY = -1;
        startX = -1;
        height = -1;
        mWidth = -1;

        targetXDraggingOffset = 0;
        targetYDraggingOffset = 0;

        targetYOffset = 0;
        targetXOffset = 0;

        // end() jumps each animator to its final value and runs its end listeners before the
        // reference is cleared.
        if (settleAnimationX != null) {
            settleAnimationX.end();
            settleAnimationX = null;
        }
        if (settleAnimationY != null) {
            settleAnimationY.end();
            settleAnimationY = null;
        }
    }

    private BitmapDrawable getDragDrawable(View dragView) {
        // The scale runs as an animation and View.draw does not apply the view's own scale, so the
        // bitmap below is captured at the unscaled size.
        dragView.animate().scaleY(SCALE_VIEW).scaleX(SCALE_VIEW);
        int width = dragView.getWidth();
        int height = dragView.getHeight();
        int startX = (int) dragView.getX();
        int startY = (int) dragView.getY();

        Bitmap bitmap = getBitmapFromView(dragView);
        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        // Example: x 0 and width 90 give bounds from -30 to 119, about 1.66 times the width.
        // Height is handled the same way.
        int left = startX - width / 3;
        int top = startY - height / 3;
        int right = startX + (int) (width * DRAWABLE_SCALE_VIEW);
        int bottom = (int) (startY + height * DRAWABLE_SCALE_VIEW);
        Rect rect = new Rect(left, top, right, bottom);
        drawable.setBounds(rect);
        return drawable;
    }

    private static Bitmap getBitmapFromView(View v) {
        // Bitmap.createBitmap throws if the view has zero width or height, so the view must
        // already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }
}
