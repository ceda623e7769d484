/*
 * Shows one emoji category as a grid sized to the keyboard, or a "none" text when the category is
 * empty. After inflation the owner must call init with a click listener, which builds an
 * EmojiRecyclerAdapter over a list this view keeps. Then setListDetailCategory refills that same
 * list in place and swaps visibility between the grid and the empty text. Its measured size is
 * fixed to the keyboard's width and height from the current settings, not the parent's specs.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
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

import java.util.ArrayList;

public class EmojiKeyboardRecyclerView extends LinearLayout {

    private Context mContext;
    private static final String TAG = "EmojiKeyboardRecyclerView";
    private RecyclerView mRecyclerView;
    private EmojiRecyclerAdapter mEmojiAdapter;
    /**
     * The same list object is given to the adapter, so refilling it in place changes what the grid
     * shows once the adapter is notified.
     */
    private ArrayList<String> mLstEmoji;
    private EmojiItemClickListener mItemClickEvent;
    private SettingsValues mSettings;
    private TextView mTextNull;
    private final int mTextColor;

    private int mEmojiItemBackground;

    public EmojiKeyboardRecyclerView(Context context, AttributeSet attr) {
        this(context, attr, R.attr.emojiPalettesViewStyle);
    }

    public EmojiKeyboardRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.EmojiPalettesView, defStyle, R.style.EmojiPalettesView);
        // A missing attribute yields 0.
        mEmojiItemBackground = a.getResourceId(R.styleable.EmojiPalettesView_emojiItemBackground, 0);
        mTextColor = a.getColor(R.styleable.EmojiPalettesView_emojiTextColor, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super is still called, but its result is replaced below by the keyboard's own size plus
        // padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Resources res = getContext().getResources();
        final int width = ResourceUtils.getDefaultKeyboardWidth(res)
                + getPaddingLeft() + getPaddingRight();
        mSettings = Settings.getInstance().getCurrent();
        final int height = ResourceUtils.getKeyboardHeight(res, mSettings)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    /**
     * Needs the inflated children, so it runs from init, not from the constructor.
     */
    private void initRecyclerView() {
        mLstEmoji = new ArrayList<>();
        mEmojiAdapter = new EmojiRecyclerAdapter(mContext, mLstEmoji, mItemClickEvent, mEmojiItemBackground);
        mRecyclerView = findViewById(R.id.emoji_recycler_view);
        mTextNull = findViewById(R.id.text_none);
        mTextNull.setText(R.string.emoji_none);
        mTextNull.setTextColor(mTextColor);
        // Must come before the layout manager is built, because setParams calls setSizeItem, which
        // loads the column count. Before that the count is 0, and GridLayoutManager rejects a span
        // count below 1.
        setParams();
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mEmojiAdapter.getmColumnNumber()));
        mRecyclerView.setAdapter(mEmojiAdapter);
    }

    private void setParams() {
        final Resources res = getResources();
        mSettings = Settings.getInstance().getCurrent();
        final int height = ResourceUtils.getKeyboardHeight(res, mSettings);
        ViewGroup.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The grid fills the keyboard height minus the category bar: for example, 800 px minus 120
        // px leaves 680 px.
        layoutParams.height = height - (int)getResources().getDimension(R.dimen.keyboard_category_height);
        mRecyclerView.setLayoutParams(layoutParams);
        mEmojiAdapter.setSizeItem(ResourceUtils.getDefaultKeyboardWidth(res));
    }

    public EmojiRecyclerAdapter setListDetailCategory(int position, ArrayList<String> lstDetailSub){
        // Sizes are recomputed on each refill, so they follow the current settings' keyboard
        // height.
        setParams();
        mLstEmoji.clear();
        mLstEmoji.addAll(lstDetailSub);
        updateView();
        mEmojiAdapter.notifyDataSetChanged();
        return mEmojiAdapter;
    }

    public void init(EmojiItemClickListener clickEvent){
        mItemClickEvent = clickEvent;
        initRecyclerView();
    }

    public void updateView(){
        if (mLstEmoji.size() == 0){
            mRecyclerView.setVisibility(GONE);
            mTextNull.setVisibility(VISIBLE);
        }else {
            mTextNull.setVisibility(GONE);
            mRecyclerView.setVisibility(VISIBLE);
        }
    }
}
