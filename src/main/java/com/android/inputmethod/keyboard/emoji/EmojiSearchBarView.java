/*
 * Runs emoji search over the keyboard. While search mode is on, LatinIME types into the bar's own
 * SearchEditText through an InputConnection taken from it, and each edit looks the typed words up
 * in a keyword table loaded from resources. Results, or recents when the text is empty, are shown
 * through an EmojiAdapter. A tapped result is committed and moved to the front of the recents list
 * shared with EmojiPalettesAdapter.mRecentAdapter. setLatinIME must be called before any button,
 * selection or search-mode call, and setSearchMode(true) must run before a result can be sent.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.internal.CodesArrayParser;
import com.android.inputmethod.keyboard.toolbar.SearchEditText;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.StringUtils;
import com.android.inputmethod.latin.settings.Settings;
import com.vinsmart.vboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class EmojiSearchBarView extends LinearLayout implements View.OnClickListener, EmojiAdapter.CallBack, SearchEditText.OnSelectionChanged {
    private final String TAG = EmojiSearchBarView.class.getSimpleName();
    private final Context mContext;
    private ImageButton mBack;
    private ImageButton mClear;
    private SearchEditText mText;
    private RecyclerView mRecyclerEmoji;
    /**
     * Maps a keyword to a ';'-separated string of emoji entries, matched against each typed word
     * after lowercasing.
     */
    private HashMap<String, String> mMapEmoji;
    private final int COLOR_DEFAULT = -2;
    private final String REGEX = "::";
    private LatinIME mLatinIME;
    private EmojiAdapter mAdapter;
    private boolean mSearchModeEnabled = false;
    private InputConnection inputConnection;

    private int mBackgroundColor;
    private int mTextColor;
    private int mHintTextColor;

    private int mRecyclerViewBackgroundId;
    private int mEmojiItemBackgroundId;

    public EmojiSearchBarView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarViewStyle);
    }

    public EmojiSearchBarView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        mContext = context;
        final TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ToolbarView, defStyleAttrs, R.style.ToolBarView);
        // COLOR_DEFAULT is used when a color is missing.
        mBackgroundColor = a.getColor(R.styleable.ToolbarView_toolbarBackgroundColor, COLOR_DEFAULT);
        mTextColor = a.getColor(R.styleable.ToolbarView_toolbarTextColor, COLOR_DEFAULT);
        mHintTextColor = a.getColor(R.styleable.ToolbarView_toolbarHintTextColor, COLOR_DEFAULT);

        mRecyclerViewBackgroundId = a.getResourceId(R.styleable.ToolbarView_toolbarSearchListBackground, 0);
        mEmojiItemBackgroundId = a.getResourceId(R.styleable.ToolbarView_toolbarSearchItemBackground, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Order matters: the text watcher toggles mClear, so the buttons are found first, and
        // initResources styles mText and the grid, so it runs last.
        initButton();
        initRecyclerView();
        initTextSearch();
        initResources();
    }

    private void initResources() {
        mText.setTextColor(mTextColor);
        mText.setHintTextColor(mHintTextColor);
        setBackgroundColor(mBackgroundColor);
        mRecyclerEmoji.setBackgroundResource(mRecyclerViewBackgroundId);
    }

    /**
     * The recents list shared with the palette's recent adapter; it is null until
     * setSearchMode(true) assigns it.
     */
    private ArrayList<String> lstEmoji;
    private void initRecyclerView(){
        mRecyclerEmoji = findViewById(R.id.search_recycler_view);
        mAdapter = new EmojiAdapter(mContext, this, mEmojiItemBackgroundId);
        int columnCount = mContext.getResources().getInteger(R.integer.emoji_search_item_column_number);
        mRecyclerEmoji.setLayoutManager(new GridLayoutManager(mContext, columnCount));
        mRecyclerEmoji.setAdapter(mAdapter);
        initData();
    }

    private void initData(){
        mMapEmoji = new HashMap<>();
        String[] lstSourceEmoji = getResources().getStringArray(R.array.emoji_search_data);
        for (String emoji : lstSourceEmoji){
            // Each entry is key, "::", value: "word::a;b" maps "word" to "a;b". An entry without
            // "::" throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
            String[] emojiArr = emoji.split(REGEX);
            mMapEmoji.put(emojiArr[0], emojiArr[1]);
        }
        initDataRecent();
    }

    private void initDataRecent() {
        ArrayList<String> recents = new ArrayList<>();
        // A clone is handed over because setData empties the list it held before, which would
        // otherwise empty the shared recents.
        if (lstEmoji != null && lstEmoji.size() > 0) recents = (ArrayList<String>)lstEmoji.clone();
        else {
            // Stored recents are one string joined by '#'; an empty string means none are saved,
            // and the default set is shown instead.
            String recentEmojiString = Settings.readEmojiRecentKeys(PreferenceManager.getDefaultSharedPreferences(mContext));
            if (!"".equals(recentEmojiString)){
                recents.addAll(Arrays.asList(recentEmojiString.split("#")));
            }else {
                //list emoji khi chưa có Recent
                getDefaultEmoji(recents);
            }
        }
        mAdapter.setData(recents);
    }

    private void getDefaultEmoji(ArrayList<String> recent) {
            // Twenty fixed entries in the same string form as recents, shown before anything has
            // been used.
            recent.addAll(Arrays.asList("1f600", "1f601", "1f602", "1f603", "1f604", "1f605", "1f606", "1f609", "1f60a",
                    "1f60b", "1f60e", "1f970", "1f60d", "1f618", "1f617", "1f619", "1f61a", "263a", "1f642", "1f917"));
    }

    private void initButton() {
        mBack = findViewById(R.id.emoji_search_back_btn);
        mBack.setOnClickListener(this);
        mClear = findViewById(R.id.emoji_search_clear_btn);
        mClear.setOnClickListener(this);
    }

    private void initTextSearch() {
        mText = findViewById(R.id.emoji_search_text);
        mText.setOnSelectionChanged(this);
        mText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0){
                    mClear.setVisibility(GONE);
                }else mClear.setVisibility(VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reaches searchEmoji, including setText("") from the buttons, and
                // empty text shows recents again.
                String text = mText.getText().toString();
                searchEmoji(text);
            }
        });
    }
    private final int MAX_ITEM_DISPLAY = 36;
    private void searchEmoji(String input){
        ArrayList<String> lstResultSearch = new ArrayList<>();
        if (input.length() == 0) {
            initDataRecent();
            return;
        }
        // Words are split on single spaces and taken last to first, so for "a b" the matches for
        // "b" come before those for "a". An emoji already listed is skipped.
        String[] arrayInput = input.split(" ");
        for (int i = arrayInput.length - 1; i >= 0; i--) {
            String item = arrayInput[i].toLowerCase();
            if (!mMapEmoji.containsKey(item)) continue;
            String[] emojiOutputArr = mMapEmoji.get(item).split(";");
            for (int k = 0; k < emojiOutputArr.length; k++) {
                if (lstResultSearch.contains(emojiOutputArr[k])) continue;
                lstResultSearch.add(emojiOutputArr[k]);
                // Stops at 36 results, even partway through a word's list.
                if (lstResultSearch.size() == MAX_ITEM_DISPLAY) {
                    mAdapter.setData(lstResultSearch);
                    return;
                }
            }
        }
        mAdapter.setData(lstResultSearch);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.emoji_search_back_btn:
                // Back leaves search mode: it clears the text, hides the bar, returns to the emoji
                // keyboard and has LatinIME toggle its toolbar and suggestion bar.
                AudioAndHapticFeedbackManager.getInstance()
                        .performHapticAndAudioFeedback(0, v);
                mSearchModeEnabled = false;
                mText.setText("");
                setVisible(GONE);
                KeyboardSwitcher.getInstance().setEmojiKeyboard();
                mLatinIME.toggleToolBarAndSuggestionBar(false, true);
                break;
            case R.id.emoji_search_clear_btn:
                AudioAndHapticFeedbackManager.getInstance()
                        .performHapticAndAudioFeedback(0, v);
                // Clearing restores recents and tells LatinIME the search input is finished.
                mText.setText("");
                initDataRecent();
                mLatinIME.finishInputSearch();
                mClear.setVisibility(GONE);
                break;
        }
    }

    public void setSearchMode(boolean searchMode){
        mSearchModeEnabled = searchMode;
        if (mSearchModeEnabled){
            setVisible(VISIBLE);
            mText.requestFocus();
            // An InputConnection to the search field, built with a blank EditorInfo, is given to
            // LatinIME so typed keys edit the query; the alphabet keyboard is then shown for
            // typing.
            inputConnection = mText.onCreateInputConnection(new EditorInfo());
            mLatinIME.setSearchInputConnection(inputConnection);
            mText.setText("");
            // This runs before lstEmoji is assigned below, so the first entry reads recents from
            // preferences or the defaults, and later entries clone the shared list.
            initDataRecent();
            KeyboardSwitcher.getInstance().setAlphabetKeyboard(true);
            lstEmoji = EmojiPalettesAdapter.mRecentAdapter.getLstEmoji();
        }else{
            setVisible(GONE);
            // Passing null detaches the search field from LatinIME's input.
            mLatinIME.setSearchInputConnection(null);
        }
    }

    @Override
    public void sendEmoji(String emoji) {
        // Needs lstEmoji, which setSearchMode(true) assigns. The move-to-front below matches the
        // palette grids and is capped at 45 entries.
        int code = CodesArrayParser.parseCode(emoji);
        //Update Recent
        int position = lstEmoji.indexOf(emoji);
        if (position != -1){
            lstEmoji.remove(position);
        }
        lstEmoji.add(0, emoji);
        if (lstEmoji.size() > 45){
            lstEmoji.remove(lstEmoji.size() - 1);
        }

        //send Emoji to Text
        String text;
        // When parseCode returns CODE_OUTPUT_TEXT, the text comes from parseOutputText. Otherwise
        // the code is sent as one code point.
        if (code == Constants.CODE_OUTPUT_TEXT){
            text = CodesArrayParser.parseOutputText(emoji);
        }else{
            text = StringUtils.newSingleCodePointString(code);
        }
        mLatinIME.hapticAndAudioFeedback(0, 0);
        // commitText with 1 places the cursor after the inserted text.
        mLatinIME.getCurrentInputConnection().commitText(text, 1);
    }

    public void setVisible(int visible){
        setVisibility(visible);
    }
    public boolean isVisible(){
        return getVisibility() == VISIBLE;
    }
    public boolean isEmojiSearchMode(){
        return mSearchModeEnabled;
    }
    public void setLatinIME(LatinIME latinIME){
        mLatinIME = latinIME;
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        // Forwards the search field's selection so LatinIME can track the cursor while typing into
        // it.
        mLatinIME.updateSelectionOnSearchMode(start, end);
    }
}
