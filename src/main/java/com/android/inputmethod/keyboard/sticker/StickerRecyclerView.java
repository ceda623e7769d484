/*
 * Shows stickers in a grid, or a "none" text when there are none, inside a LinearLayout whose
 * children with the looked-up ids must already exist. The constructor only reads the text colour.
 * initRecyclerView wires up the grid, the adapter and the text, and it must run before updateView,
 * which picks the visible view from the adapter's list size.
 */
package com.android.inputmethod.keyboard.sticker;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

import java.util.List;

public class StickerRecyclerView extends LinearLayout {
	private RecyclerView mStickerRecyclerView;
	private final int mTextColor;
	private StickerRecyclerAdapter mStickerAdapter;
	private TextView mTextNull;
	private Context mContext;

	public StickerRecyclerView(Context context,AttributeSet attrs) {
		this(context,attrs,R.attr.stickerViewStyle);
	}

	public StickerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		final TypedArray stickerViewAttr = context.obtainStyledAttributes(attrs,
				R.styleable.StickerKeyboardView, defStyleAttr, R.style.KeyboardView);
		// Reads the text colour from textColorSticker, falling back to 0 when it is unset. The array
		// must be recycled after reading.
		mTextColor = stickerViewAttr.getColor(R.styleable.StickerKeyboardView_textColorSticker,0);
		stickerViewAttr.recycle();
	}

	/**
	 * Each cell's width is the keyboard width divided by the column count: for example, 1080 px in
	 * portrait gives 1080 / 4 = 270 px, and integer division drops any remainder. The adapter is
	 * returned so the caller can change its data and then call updateView.
	 */
	public StickerRecyclerAdapter initRecyclerView(List<StickerItem> stickerItems, AssetManager keyboardAssetManager, StickerItemClickListener stickerItemClickListener) {
		int keyboardWidth = ResourceUtils.getDefaultKeyboardWidth(getResources());
		int columnsCount = columnsCount();
		mStickerAdapter = new StickerRecyclerAdapter(stickerItemClickListener, keyboardAssetManager, keyboardWidth/columnsCount);
		mStickerRecyclerView = findViewById(R.id.sticker_recycler_view);
		setParams(mStickerRecyclerView);
		mStickerRecyclerView.setLayoutManager(new GridLayoutManager(mContext,columnsCount));
		mStickerAdapter.setData(stickerItems);
		mStickerRecyclerView.setAdapter(mStickerAdapter);
		mTextNull = findViewById(R.id.text_none);
		mTextNull.setText(R.string.sticker_none);
		mTextNull.setTextColor(mTextColor);
		updateView();
		return mStickerAdapter;
	}

	/**
	 * The grid height is the keyboard height for the current settings minus the category bar
	 * height, so the grid and the bar together fill the keyboard area.
	 */
	private void setParams(RecyclerView view){
		final Resources resources = getResources();
		final SettingsValues currentSettings = Settings.getInstance().getCurrent();
		final int keyboardHeight = ResourceUtils.getKeyboardHeight(resources, currentSettings);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.height = keyboardHeight - (int) getResources().getDimension(R.dimen.keyboard_category_height);
		view.setLayoutParams(params);
	}

	/**
	 * Four columns in portrait and six in landscape; this count also sets each cell's width.
	 */
	public int columnsCount(){
		return ResourceUtils.isPortrait(getResources()) ? 4 : 6;
	}

	/**
	 * An empty list hides the grid and shows the text; any other size does the reverse.
	 */
	public void updateView(){
		if(mStickerAdapter.getStickerList().size() == 0){
			mStickerRecyclerView.setVisibility(GONE);
			mTextNull.setVisibility(VISIBLE);
		}else {
			mTextNull.setVisibility(GONE);
			mStickerRecyclerView.setVisibility(VISIBLE);
		}
	}
}
