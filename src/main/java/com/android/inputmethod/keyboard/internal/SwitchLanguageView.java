/*
 * Shows a popup strip with the previous, current and next selected input languages, and lets a
 * horizontal swipe scroll it so the user can pick one. `init` fills the three labels from the
 * subtype list around a position, sizes them all to the widest one and measures the container.
 * `showView` then uses that measured size to place the strip above the key, and
 * `setScrollPosition` follows the finger while it moves. `dismissView` switches language if the
 * strip has been scrolled close to either end, and always hides the view. `init` must run before
 * `showView`, because `showView` reads the measured size and `mMaxScroll`.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.vinsmart.vboard.R;

import java.util.List;

public class SwitchLanguageView extends LinearLayout {

    private LinearLayout viewContainer;

    /**
     * Multiplies finger travel into scroll distance, so a 40px drag moves the strip 100px.
     */
    private final float SCALE_SCROLL = 2.5f;

    private TextView preLanguage;
    private TextView curLanguage;
    private TextView nextLanguage;
    private HorizontalScrollView mScrollView;
    private Resources res;
    /**
     * Positions in lstLanguages, wrapping around the list: [0] previous, [1] current, [2] next.
     */
    private int[] languageIndices = new int[3];

    private int mDisplayHeight;
    private List<InputMethodSubtype> lstLanguages;
    private final RichInputMethodManager mRichImm;
    private int mLastX;
    /**
     * Scroll distance from the first label to the third; half of it centres the middle label.
     */
    private int mMaxScroll;

    public SwitchLanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        res = context.getResources();
        mRichImm = RichInputMethodManager.getInstance();
        mDisplayHeight = res.getDisplayMetrics().heightPixels;

        // The inflated layout is this view's only child, and it stays hidden until showView.
        viewContainer = (LinearLayout) View.inflate(context, R.layout.switch_language_popup, null);

        preLanguage = viewContainer.findViewById(R.id.language1);
        curLanguage = viewContainer.findViewById(R.id.language2);
        nextLanguage = viewContainer.findViewById(R.id.language3);
        mScrollView = viewContainer.findViewById(R.id.switch_containner);

        addView(viewContainer);
        this.setVisibility(GONE);
    }

    public void init(List<InputMethodSubtype> languages, int position, int color, int bgColor) {

        this.lstLanguages = languages;
        languageIndices[1] = position; //current language

        // Example: with 3 languages and position 0, lastIndex is 2 and the indices become [2, 0,
        // 1].
        findNeighbourIndices(lstLanguages.size() - 1);

        setTextView(preLanguage, lstLanguages.get(languageIndices[0]).getLocale(), color);
        setTextView(curLanguage, lstLanguages.get(languageIndices[1]).getLocale(), color);
        setTextView(nextLanguage, lstLanguages.get(languageIndices[2]).getLocale(), color);

        setWidthTextView();

        // A zero spec is UNSPECIFIED, so the container gets its natural size for showView to read.
        viewContainer.measure(0, 0);

        GradientDrawable drawable = (GradientDrawable) res.getDrawable(R.drawable.bg_switch_language);
        drawable.setColor(bgColor);
        viewContainer.setBackground(drawable);
    }

    /**
     * Example with lastIndex 3: current 3 gives [2, 3, 0], current 0 gives [3, 0, 1], and current
     * 1 gives [0, 1, 2].
     */
    private void findNeighbourIndices(int lastIndex) {

        if (languageIndices[1] == lastIndex) {

            languageIndices[0] = lastIndex - 1;
            languageIndices[2] = 0;

        } else if (languageIndices[1] == 0) {

            languageIndices[0] = lastIndex;
            languageIndices[2] = 1;

        } else {
            languageIndices[0] = languageIndices[1] - 1;
            languageIndices[2] = languageIndices[1] + 1;
        }

    }

    private void setWidthTextView() {

        int maxWidth = getMaxWidth();

        // Equal widths let each label plus its margin be one fixed scroll step, so the ends land
        // exactly on the outer labels.
        curLanguage.setWidth(maxWidth);
        preLanguage.setWidth(maxWidth);
        nextLanguage.setWidth(maxWidth);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT);
        // The scroll view is one label wide, so only one label shows at a time.
        mScrollView.setLayoutParams(params);

        // Example: maxWidth 200 and a 10px margin give 420, which puts the middle label at scroll
        // 210.
        mMaxScroll = maxWidth * 2 + (int) res.getDimension(R.dimen.margin_switch_language_item) * 2;
    }

    private void setTextView(TextView textView, String lang, int color) {

        String name = SubtypeLocaleUtils.getSubtypeLocaleDisplayName(lang);
        textView.setText(name);
        textView.setTextColor(color);
        // Measured here so getMaxWidth can read the width of the new text.
        textView.measure(0, 0);
    }

    public void showView(Key key, int xDown, int xUp) {

        int height = ResourceUtils.getKeyboardHeight(res, Settings.getInstance().getCurrent());

        int containerWidth = viewContainer.getMeasuredWidth();
        int containerHeight = viewContainer.getMeasuredHeight();
        // Remembers where the gesture started; later scroll updates are relative to it.
        mLastX = xDown;

        // Takes the keyboard height and status bar height from the display height, adds the key's
        // y, then raises the strip by 1.2 times its own height so it sits above the key.
        int y = mDisplayHeight - height - getBarHeight() + key.getY() - (int) (containerHeight * 1.2);
        // Centres the strip horizontally over the key.
        int x = key.getX() - (containerWidth - key.getWidth()) / 2;

        viewContainer.setX(x);
        viewContainer.setY(y);

        // A drag to the right lowers scrollX and moves toward the previous label. Example:
        // mMaxScroll 420 and a 40px drag give 210 - 100 = 110.
        mScrollView.setScrollX(mMaxScroll / 2 - (int) ((xUp-xDown) * SCALE_SCROLL));

        this.setVisibility(VISIBLE);
    }

    private int getBarHeight() {
        return (int) res.getDimension(R.dimen.status_bar_height);
    }

    private int getMaxWidth() {

        int maxWidth = Math.max(curLanguage.getMeasuredWidth(), preLanguage.getMeasuredWidth());
        maxWidth = Math.max(nextLanguage.getMeasuredWidth(), maxWidth);

        return maxWidth;
    }

    public void setScrollPosition(int xUp, int yUp) {

        // Only the horizontal position is used here; the offset is measured from xDown, not from
        // the last move.
        int scroll = (int) ((xUp - mLastX) * SCALE_SCROLL);

        mScrollView.setScrollX(mMaxScroll / 2 - scroll);
    }

    public void dismissView(final InputMethodService inputMethodService) {

        final IBinder token = inputMethodService.getWindow().getWindow().getAttributes().token;

        // The language changes only within 5% of either end; otherwise the current one stays.
        // languageIndices indexes both lists, so they must share the same order.
        if (mScrollView.getScrollX() < mMaxScroll * 0.05) {

            // The same index picks from both the manager's selected list and lstLanguages.
            mRichImm.setCurrentLanguage(mRichImm.getSelectedLanguagesList().get(languageIndices[0]));
            ((LatinIME) inputMethodService).onCurrentInputMethodSubtypeChanged(lstLanguages.get(languageIndices[0]));

        } else if (mScrollView.getScrollX() > mMaxScroll * 0.95) {

            mRichImm.setCurrentLanguage(mRichImm.getSelectedLanguagesList().get(languageIndices[2]));
            ((LatinIME) inputMethodService).onCurrentInputMethodSubtypeChanged(lstLanguages.get(languageIndices[2]));
        }
        // The strip is hidden whether or not the language changed.
        SwitchLanguageView.this.setVisibility(GONE);
    }

}
