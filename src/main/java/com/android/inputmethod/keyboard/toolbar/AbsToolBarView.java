/*
 * Base ViewGroup for a keyboard toolbar. It loads theme colours, sizes and paints in the
 * three-argument constructor, measures itself to the keyboard width and mCurrentDesiredHeight, and
 * draws an animated focus line under the focused icon of the first row. handleUpdateDivider
 * records the focused icon and animates two end offsets toward zero, and drawDividerLine reads
 * mCurrentX and those offsets on each draw. The setDisable and setEnable methods keep a bit mask
 * of disabled items, which isDisableOnclick reads. Subclasses supply the height, the focus id
 * setter and any child layout.
 */
package com.android.inputmethod.keyboard.toolbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.settings.theme.KeyboardThemeManager;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

public abstract class AbsToolBarView extends ViewGroup implements View.OnLongClickListener, View.OnTouchListener {
    
    /**
     * Fallback passed to getColor when a toolbar colour attribute is unset.
     */
    protected static final int COLOR_DEFAULT = -2;

    protected float mDividerLineX1Off = 0.0f; // Offset for left(first) of divider line
    protected float mDividerLineX2Off = 0.0f; // Offset for right(second) of divider line
    private ValueAnimator[] mLineAnimators = {}; // Animators of the last focus line move
    protected int mRowOneHeight;
    protected float mCurrentX; // Center x of divider line
    /**
     * Centre y of the focused icon; together with mCurrentX it lets a repeated tap on the same
     * spot skip the move.
     */
    protected float mCurrentY;
    protected int mIconSize;
    protected int mIconFocusId;
    protected int mBackgroundColor;
    protected LatinIME mLatinIME;
    /**
     * Height passed to resolveSizeAndState in onMeasure; this class never assigns it, so it stays
     * 0 unless a subclass sets it.
     */
    protected int mCurrentDesiredHeight;
    protected Paint mBackGround;
    protected Paint mLinePaint;
    protected Paint mDividerPaint;
    protected int mLineColor;
    protected Resources mResources;
    protected boolean isSuggestionEnable;
    protected static final float LINE_DIVIDER_WIDTH = 1f;
    protected boolean mIsShowingMainKeyboard;
    protected int mToolBarIconColor;
    protected int mToolBarFocusIconColor;
    protected int mDescriptionToolBarTextColor;
    protected int mDescriptionIconTextColor;
    protected int mDescriptionDimIconTextColor;
    protected SettingsValues mSettingsValues;
    
    protected boolean mExpanded = false;
    // Keyboard height
    protected int mMainKeyboardHeight = 0;
    protected int mPushUpHeight = 0;
    protected int mToolBarExpand = 0;
    /**
     * Size of the default display in pixels; onMeasure divides by mDeviceWidth.
     */
    protected int mDeviceWidth;
    protected int mDeviceHeight;
    
    protected boolean mIsDisableToolbar = false;
    /**
     * Bit mask of disabled item keys; 0 means every item is enabled.
     */
    protected int mDisableOnclickItemFlag = 0; 
    
	public AbsToolBarView(Context context) {
		super(context);
	}

	public AbsToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor loads colours, settings, device size, dimensions and paints; the one-
	 * and two-argument constructors leave mResources null and all of these at their defaults.
	 * mResources is set first because loadThemeColor and initDimen read it. createPaint runs last
	 * because it reads the colours.
	 */
	public AbsToolBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mResources = getResources();
		int themeId = KeyboardThemeManager.getInstance().getThemeId();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ToolbarView, defStyle,
				R.style.ToolBarView);

		loadThemeColor(themeId, a);
		a.recycle();

		initKeyboardSetting();
		initDeviceWidth(context);
		initDimen();
		createPaint();
	}
	
	public void setDisableToolBar(boolean isDisable){
		mIsDisableToolbar = isDisable;
	}
	
	public void setDisableMediaImageType(){
		// Flags of the media and image items
		mDisableOnclickItemFlag |= ToolBarStatus.FLAG_DISABLE_MEDIA_IMAGE_TYPE;
		invalidate();
	}
	
	/**
	 * Only one or two keys are handled: with zero or with three or more arguments the mask is
	 * unchanged, though the view is still invalidated. For example, keys 0b0010 and 0b0100 OR
	 * 0b0110 into the mask.
	 */
	public void setDisableToolBarItem(int ... toolkey){
		if(toolkey.length == 1)	mDisableOnclickItemFlag |= toolkey[0];
		else if(toolkey.length == 2) mDisableOnclickItemFlag |= (toolkey[0] | toolkey[1]);
		invalidate();
	}
	
	public void setEnableToolBarItem(int ... toolkey){
		// Clears each given key's bits: for example, mask 0b0110 with key 0b0010 becomes 0b0100.
		// As with disabling, other argument counts change nothing.
		if(toolkey.length == 1) mDisableOnclickItemFlag &= ~toolkey[0];
		else if(toolkey.length == 2) { 
			mDisableOnclickItemFlag &= ~toolkey[0];
			mDisableOnclickItemFlag &= ~toolkey[1];
		}
		invalidate();
	}
	
	public void enableAllItems() {
		mDisableOnclickItemFlag = 0;
		invalidate();
	}
	
	public boolean isDisableToolbar() {
		return mIsDisableToolbar;
	}
	
	/**
	 * Picks colours by theme id band. The image check comes first, so an id that passes both
	 * thresholds takes the fixed colours and no expand padding.
	 */
	private void loadThemeColor(int themeId, TypedArray a){
		mDescriptionToolBarTextColor = a.getColor(R.styleable.ToolbarView_toolbarDescriptionTextColor, mResources.getColor(R.color.tool_bar_description_text_color_default));
		mDescriptionIconTextColor = a.getColor(R.styleable.ToolbarView_toolbarTextColor, mResources.getColor(R.color.tool_bar_text_icon_color_default));
		mLineColor = a.getColor(R.styleable.ToolbarView_toolbarLineColor, mResources.getColor(R.color.tool_bar_text_icon_color_default));
		mDescriptionDimIconTextColor = a.getColor(R.styleable.ToolbarView_toolbarDimTextColor, mResources.getColor(R.color.tool_bar_text_icon_dim_color_default));
		if(themeId >= KeyboardTheme.THEME_ID_IMAGE){
			//hard code, fix color, fully transparent
			mToolBarIconColor = getResources().getColor(R.color.tool_bar_icon_color_1);
			mToolBarFocusIconColor = getResources().getColor(R.color.tool_bar_focus_icon_color_1);
			mBackgroundColor = getResources().getColor(R.color.tool_bar_bg_image_icon_color_transparent);
			mToolBarExpand = 0;
			return;
		}
		if(themeId >= KeyboardTheme.THEME_ID_FIRST_COLOR){
			int[] colorIDs = getResources().getIntArray(R.array.keyboard_toolbar_icon_focus_colors);
			mToolBarIconColor = a.getColor(R.styleable.ToolbarView_toolbarIconColor, COLOR_DEFAULT);
			// The focus colour comes from an array indexed by the id's offset from
			// THEME_ID_FIRST_COLOR: for example, THEME_ID_FIRST_COLOR + 2 reads colorIDs[2]. The
			// offset must fall inside the array, or the read throws
			// ArrayIndexOutOfBoundsException.
			mToolBarFocusIconColor = colorIDs[themeId - KeyboardTheme.THEME_ID_FIRST_COLOR];
			mBackgroundColor = a.getColor(R.styleable.ToolbarView_toolbarBackgroundColor, COLOR_DEFAULT);
			mToolBarExpand = (int) mResources.getDimension(R.dimen.toolbar_expand_padding_top);
			return;
		}
		// Any lower id takes its icon and background colours from the style, with COLOR_DEFAULT as
		// the fallback, plus a fixed focus colour.
		mToolBarIconColor = a.getColor(R.styleable.ToolbarView_toolbarIconColor, COLOR_DEFAULT);
		mToolBarFocusIconColor = getResources().getColor(R.color.tool_bar_focus_icon_color_1);
		mBackgroundColor = a.getColor(R.styleable.ToolbarView_toolbarBackgroundColor, COLOR_DEFAULT);
		mToolBarExpand = (int) mResources.getDimension(R.dimen.toolbar_expand_padding_top);
	}
	
	/**
	 * Computes the same heights as updateKeyboardSetting, but from the settings current at
	 * construction. Until updateKeyboardSetting runs, mMainKeyboardHeight and mPushUpHeight keep
	 * these values.
	 */
	private void initKeyboardSetting() {
		mSettingsValues = Settings.getInstance().getCurrent();
		mMainKeyboardHeight = ResourceUtils.getKeyboardHeight(mResources, mSettingsValues);
		mPushUpHeight = ResourceUtils.getPushUpHeight(mResources, mSettingsValues);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSettingsValues = Settings.getInstance().getCurrent();
	}
	public void updateVisibility(int visibility){
		setVisibility(visibility);
		// The suggestion setting is read only here, so isSuggestionEnable is as fresh as the last
		// visibility update.
		isSuggestionEnable = Settings.getInstance().getCurrent().isSuggestionsEnabledPerUserSettings();
	}
	
	public void updateKeyboardSetting(final SettingsValues currentSettingValues) {
		mSettingsValues = currentSettingValues;
		mMainKeyboardHeight = ResourceUtils.getKeyboardHeight(mResources, currentSettingValues);
		mPushUpHeight = ResourceUtils.getPushUpHeight(mResources, currentSettingValues);
	}
	
	public void setListener(LatinIME latinIME) {
		mLatinIME = latinIME;
	}

	protected void initDimen() {
		// Row height and icon size both come from the suggestion strip height, so the focus line
		// is as wide as a row is tall.
		mRowOneHeight = (int) mResources.getDimension(
				R.dimen.config_suggestions_strip_height);
		mIconSize = (int) mResources.getDimension(
				R.dimen.config_suggestions_strip_height);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each visible child is measured, and its state is merged into childState so a parent sees
		// any child's too-small flag. The measured width ignores the children: it is the default
		// keyboard width plus horizontal padding. The height is mCurrentDesiredHeight resolved
		// against the spec: an exact spec wins, while an at-most spec caps the height and marks it
		// too small when it exceeds the cap.
		int childCount = getChildCount();
        int childState = 0;
        int maxHeight = 0;
        int maxWidth = 0;
        int rowWeight = 0;
        // Measure total width
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
            	measureChild(child, widthMeasureSpec, heightMeasureSpec);
            	maxWidth += child.getMeasuredWidth();
            	// Compute rowWeight
            	if ((maxWidth / mDeviceWidth) > rowWeight) {
                    maxHeight += child.getMeasuredHeight(); // Increase Height as detecting new row
                    rowWeight++;
                } else {
                	maxHeight = Math.max(maxHeight,
                    		child.getMeasuredHeight());
                }
                // Get max state
                childState = combineMeasuredStates(childState,
                            child.getMeasuredState());
            }
        }
        setMeasuredDimension(
        		ResourceUtils.getDefaultKeyboardWidth(mResources) + getPaddingLeft() + getPaddingRight(), 
        		resolveSizeAndState(mCurrentDesiredHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
	}

	/**
	 * Each paint keeps the colour it had when this ran, so a later colour change shows only after
	 * this runs again. The focus line uses a 5 px stroke, against 1 px for the plain divider.
	 */
	protected void createPaint() {
		// background bar
		mBackGround = new Paint();
		mBackGround.setColor(mBackgroundColor);
		mBackGround.setStyle(Paint.Style.FILL);
		mBackGround.setAntiAlias(true);
		// divider line
		mLinePaint = new Paint();
		mLinePaint.setColor(mLineColor);
		mLinePaint.setStrokeWidth(LINE_DIVIDER_WIDTH);
		// focus divider line
		mDividerPaint = new Paint();
		mDividerPaint.setColor(mToolBarFocusIconColor);
		mDividerPaint.setStrokeWidth(5f);
	}

	private void initDeviceWidth(Context context){
		WindowManager wm = (WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		mDeviceWidth = size.x;
		mDeviceHeight = size.y;
	}
	
	public void gone() {
		setVisibility(View.GONE);
	}

	public void visible() {
		setVisibility(View.VISIBLE);
	}
	public boolean isVisible(){
		return getVisibility() == View.VISIBLE;
	}
	public void setShowingMainKeyboard(boolean isShowingMainKeyboard){
		// Invalidates only on a real change; while this is true, drawDividerLine draws nothing.
		if(mIsShowingMainKeyboard != isShowingMainKeyboard){
			mIsShowingMainKeyboard = isShowingMainKeyboard;
			invalidate();
		}
	}
	public abstract int getToolBarHeight();

	/**
	 * ViewGroup declares onLayout abstract, so a body is required. This one places no children, so
	 * children get bounds only from a subclass override.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Blind override
	}
	
	/**
	 * Besides the search items, the move is skipped for the already focused id, for an icon whose
	 * centre matches the stored one, and for an icon below the first row. When expanded, the limit
	 * is the device height minus the keyboard height instead. Otherwise the method animates the
	 * line from its old spot to a segment mIconSize wide centred on the icon.
	 */
	protected void handleUpdateDivider(final View v){
		final int tag = v.getId();
		// These items never move the focus divider
		if (tag == ToolBarStatus.ITEM_SEARCH_MODE_BACK
				|| tag == ToolBarStatus.ITEM_SEARCH_MODE_SEARCH)
			return;
		if (mIconFocusId == tag) // double-tap
			return;
		// getWidth() / 2 and mIconSize / 2 are integer divisions, so odd sizes lose half a pixel:
		// a width of 81 gives 40.
		final float iconCenterX = v.getX() + v.getWidth() / 2;
		final float iconCenterY = v.getY() + v.getHeight() / 2;
		if (iconCenterX == mCurrentX && iconCenterY == mCurrentY)
			return;
		if (iconCenterY > (mExpanded ? mDeviceHeight - mMainKeyboardHeight
				: mRowOneHeight)) // Make sure not draw line as focus other row
			return;
		// The id is stored even when the centre x equals mCurrentX. Then neither branch runs, so
		// no animation plays and mCurrentY keeps its old value.
		mIconFocusId = tag;
		final float preX1 = mCurrentX - mIconSize / 2;
		final float preX2 = mCurrentX + mIconSize / 2;
		final float currX1 = iconCenterX - mIconSize / 2;
		final float currX2 = iconCenterX + mIconSize / 2;
		// Refresh ToolbarView
		if (iconCenterX < mCurrentX) {
			// Using property animation for drawing line LEFT
			final float dx1 = preX1 - currX1;
			final float dx2 = preX2 - currX2;
			// Both offsets equal the old centre minus the new centre, because both ends share
			// mIconSize. They are set before the next draw, which already uses the new mCurrentX,
			// so the line still shows at its old spot. For example, an old centre of 300, a new
			// centre of 100 and a size of 80 give offsets of 200, so x1 starts at 60 + 200 = 260
			// and eases to 60.
			mDividerLineX1Off = dx1;
			mDividerLineX2Off = dx2;
			final int time_line = 300;
			ValueAnimator leftAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
			leftAnim.setDuration(time_line);
			leftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float fractionCompleted = animation.getAnimatedFraction();
					mDividerLineX1Off = dx1 * (1.0f - fractionCompleted);
					invalidate();
				}
			});
			ValueAnimator rightAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
			// Moving left, the left end moves first and the right end follows 150 ms later, so the
			// line stretches toward the target and then shrinks. The whole move ends at 450 ms.
			rightAnim.setStartDelay(150);
			rightAnim.setDuration(time_line);
			rightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float fractionCompleted = animation.getAnimatedFraction();
					mDividerLineX2Off = dx2 * (1.0f - fractionCompleted);
					invalidate();
				}
			});
			// mCurrentX changes at once while the drawing follows the offsets, so the next call
			// compares against the new centre even mid-animation.
			mCurrentX = iconCenterX;
			mCurrentY = iconCenterY;
			// A move still running stops, so that it no longer writes the offsets.
			for (ValueAnimator running : mLineAnimators) running.cancel();
			mLineAnimators = new ValueAnimator[] {leftAnim, rightAnim};
			leftAnim.start();
			rightAnim.start();
		} else if (iconCenterX > mCurrentX) {
			// Using property animation for drawing line RIGHT
			final float dx1 = preX1 - currX1;
			// Because mCurrentX starts at 0, the first focused icon right of x 0 takes this
			// branch, and its line slides in from x 0.
			final float dx2 = preX2 - currX2;
			mDividerLineX1Off = dx1;
			mDividerLineX2Off = dx2;
			final int time_line = 300;
			ValueAnimator leftAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
			leftAnim.setDuration(time_line);
			leftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float fractionCompleted = animation.getAnimatedFraction();
					mDividerLineX2Off = dx2 * (1.0f - fractionCompleted);
					invalidate();
				}
			});
			ValueAnimator rightAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
			// Here the roles swap: the first animator drives the right end and this delayed one
			// drives the left end, so the leading end again moves first. The offsets are negative
			// in this branch.
			rightAnim.setStartDelay(150);
			rightAnim.setDuration(time_line);
			rightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float fractionCompleted = animation.getAnimatedFraction();
					mDividerLineX1Off = dx1 * (1.0f - fractionCompleted);
					invalidate();
				}
			});
			mCurrentX = iconCenterX;
			mCurrentY = iconCenterY;
			// A move still running stops, so that it no longer writes the offsets.
			for (ValueAnimator running : mLineAnimators) running.cancel();
			mLineAnimators = new ValueAnimator[] {leftAnim, rightAnim};
			leftAnim.start();
			rightAnim.start();
		}
	}
	
	public void drawDividerLine(Canvas canvas, float previousPushHeightFx) {
		// Disable draw divider line
		if (mIconFocusId <= 0) return;
		if(mIsShowingMainKeyboard) return;
		final float centerX1 = mCurrentX - mIconSize / 2;
		final float centerX2 = mCurrentX + mIconSize / 2;
		// The line sits one pixel above the bottom of the first row, shifted down by
		// previousPushHeightFx. Each end is the stored centre plus or minus half the icon size,
		// plus that end's animated offset.
		canvas.drawLine(centerX1 + mDividerLineX1Off, mRowOneHeight + previousPushHeightFx - 1, centerX2 + mDividerLineX2Off,
				mRowOneHeight + previousPushHeightFx - 1, mDividerPaint);
	}
	
	/**
	 * True only when every bit of key is already in the mask. With mask 0b0110, key 0b0010 gives
	 * 0b0110, which is true, while key 0b1000 gives 0b1110, which is false. Key 0 always returns
	 * true.
	 */
	protected boolean isDisableOnclick(int key){
		return (mDisableOnclickItemFlag | key) == mDisableOnclickItemFlag;
	}
	
	public abstract void setIconFocusId(int iconFocusId); 
	
	public int getIconFocusTag(){
		return mIconFocusId;
	}
}
