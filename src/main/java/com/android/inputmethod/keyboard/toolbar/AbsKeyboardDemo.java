/*
 * Base FrameLayout for a keyboard preview that rebuilds its single child when the keyboard theme
 * id or the image URL changes. updateKeyboardTheme asks updateKeyboardThemeAndContextThemeWrapper
 * whether anything changed. Only when something did does it swap in a new view from
 * onCreateInputView and then call onViewCreated, in that order. Subclasses supply the view, its
 * setup and the showing state.
 */
package com.android.inputmethod.keyboard.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.settings.theme.KeyboardThemeManager;

public abstract class AbsKeyboardDemo extends FrameLayout {

	protected Context mThemeContext;
	protected int mThemeId;
	protected boolean mIsHardwareAcceleratedDrawingEnabled;
	protected KeyboardTheme mKeyboardTheme;
	protected String mUrlImage;

	/**
	 * Unlike the other two constructors, this one never calls init().
	 */
	public AbsKeyboardDemo(@NonNull Context context) {
		super(context);
	}

	public AbsKeyboardDemo(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AbsKeyboardDemo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Runs from the two- and three-argument constructors, so in a subclass it executes before that
	 * subclass's own field initializers.
	 */
	public abstract void init();

	public void updateKeyboardTheme(String urlImage) {
		final Context context = getContext().getApplicationContext();
		final boolean isKeyboardUpdated = updateKeyboardThemeAndContextThemeWrapper(context, KeyboardThemeManager.getInstance().getThemeId(), urlImage);
		if (isKeyboardUpdated) {
			mIsHardwareAcceleratedDrawingEnabled = true;
			setInputView(onCreateInputView());
			onViewCreated();
		}
	}

	public abstract View onCreateInputView();

	public void setInputView(View view) {
		// Removing all views first keeps a single child, the latest view, at full width and its
		// own height.
		removeAllViews();
		addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public boolean updateKeyboardThemeAndContextThemeWrapper(final Context context, final int themeId, String urlImage) {
		// Returns false and changes nothing only when a theme context exists and both the theme id
		// and the URL match the stored ones. A null URL always counts as changed, so every call
		// with null rebuilds.
		if (mThemeContext != null && !notSameOldThemeId(themeId) && !notSameOldImageUrl(urlImage)) {
			return false;
		}
		mThemeId = themeId;
		mUrlImage = urlImage;
		final KeyboardTheme keyboardTheme = KeyboardTheme.getKeyboardThemeByThemeId(mThemeId);
		// Both values are stored before the wrapper is built, so the next call compares against
		// them.
		mThemeContext = new ContextThemeWrapper(context, keyboardTheme.mStyleId);
		KeyboardLayoutSet.onKeyboardThemeChanged();
		return true;
	}

	public abstract void onViewCreated();

	private boolean notSameOldThemeId(int themeId) {
		return themeId != mThemeId;
	}

	private boolean notSameOldImageUrl(String urlImage) {
		return urlImage == null || !urlImage.equals(mUrlImage);
	}

	public abstract boolean isShowing();

	public abstract void showDemoKeyboard(boolean isShowUpDownAnimation, boolean useFakeAlpha);

}
