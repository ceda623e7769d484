/*
 * Drives the word prediction engine through a running IME. Each test starts from a fresh engine
 * singleton, waits for the vocabulary to load, and types or edits text. It then reads the
 * suggestion strip's word views and taps them to see what is committed or replaced.
 */
package com.android.inputmethod.latin.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.ImeRule;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.vinsmart.vboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PredictionTest {

    @Before
    public void forgetTheEngineOfAnEarlierIme() throws Exception {
        // The singleton lives in a static field, so without clearing it a test would get the
        // engine built for an earlier test's IME.
        final Field instance = PredictionEngineManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static ImeRule startVietnamese() throws InterruptedException {
        // These preferences enable English and Vietnamese and make Vietnamese current; commit
        // writes them before ImeRule starts the IME.
        ApplicationUtils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_selected_languages", "0,1").putInt("pref_current_language", 1).commit();
        return startWithTheEngine();
    }

    private static ImeRule startWithTheEngine() throws InterruptedException {
        final ImeRule rule = ImeRule.start();
        final PredictionEngineManager engine = PredictionEngineManager.getInstance(rule.ime);
        // Polls at most 100 times, 20 ms apart (about 2 s), until the whitelist vocabulary is set,
        // then sleeps 100 ms more. If the vocabulary never loads, the rule is returned anyway and
        // the test's assertions fail.
        for (int i = 0; i < 100 && engine.getWhiteListVocab() == null; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        return rule;
    }

    private static List<String> suggestions(ImeRule rule) {
        final ViewGroup words = rule.currentInputView().findViewById(R.id.suggestion_words);
        final List<String> result = new ArrayList<>();
        for (int i = 0; i < words.getChildCount(); i++) {
            result.add(((TextView) words.getChildAt(i)).getText().toString());
        }
        return result;
    }

    @Test
    public void wordsPredictedFromTheContextShowInTheStripAndATapCommitsOne() throws Exception {
        final ImeRule rule = startVietnamese();
        // Telex turns "chaof" into "chào" (f adds the grave tone); the space ends the word, and
        // the strip then predicts the phrase "xin chào" from the context.
        rule.type("xin chaof ");
        rule.layout();
        assertEquals("xin chào ", rule.text());
        assertTrue(rule.currentInputView().findViewById(R.id.suggestion_strip).isShown());
        assertFalse(rule.currentInputView().findViewById(R.id.suggestion_toolbar).isShown());
        final List<String> words = suggestions(rule);
        assertEquals("xin chào", words.get(0));
        final ViewGroup strip = rule.currentInputView().findViewById(R.id.suggestion_words);
        // Tapping a prediction appends it and a space at the cursor: "xin chào " becomes "xin chào
        // xin chào ".
        strip.getChildAt(0).performClick();
        assertEquals("xin chào xin chào ", rule.text());
    }

    @Test
    public void whileAWordIsTypedTheStripPredictsItAndATapReplacesIt() throws Exception {
        final ImeRule rule = startVietnamese();
        rule.editText.setText("i love ");
        rule.editText.setSelection(rule.editText.length());
        // While "you" is composing, the top suggestion stands for that word, and tapping it
        // replaces "you" instead of following it: "i love you" turns into "i love love ".
        rule.type("you");
        assertEquals("love", suggestions(rule).get(0));
        ((ViewGroup) rule.currentInputView().findViewById(R.id.suggestion_words)).getChildAt(0).performClick();
        assertEquals("i love love ", rule.text());
    }

    @Test
    public void inEnglishADeleteRefreshesTheStripAndATapReplacesTheHalfWordBeforeTheCursor()
            throws Exception {
        final ImeRule rule = startWithTheEngine();
        final ViewGroup strip = rule.currentInputView().findViewById(R.id.suggestion_words);
        rule.editText.setText("i love you ");
        rule.editText.setSelection(rule.editText.length());
        // The delete removes the trailing space, leaving the cursor at the end of "you", which the
        // tapped suggestion then replaces.
        rule.tapKey(Constants.CODE_DELETE);
        assertEquals("love", suggestions(rule).get(0));
        strip.getChildAt(0).performClick();
        assertEquals("i love love ", rule.text());

        rule.editText.setText("how are you i love you love ");
        rule.editText.setSelection(rule.editText.length());
        rule.type("ab");
        // The first suggestion for "ab" is read, not fixed, so the test only checks that a tap
        // commits it with a space, and that the next top prediction is appended the same way.
        final String first = suggestions(rule).get(0);
        strip.getChildAt(0).performClick();
        final String text = "how are you i love you love " + first + " ";
        assertEquals(text, rule.text());
        final String next = suggestions(rule).get(0);
        strip.getChildAt(0).performClick();
        assertEquals(text + next + " ", rule.text());
    }

    @Test
    public void theSwitchItemAndTheStripKeyToggleToolbarAndStrip() throws Exception {
        final ImeRule rule = startVietnamese();
        final View toolbar = rule.currentInputView().findViewById(R.id.suggestion_toolbar);
        final View strip = rule.currentInputView().findViewById(R.id.suggestion_strip);
        // Clicks the toolbar's child with id 1, which shows the strip in the toolbar's place; the
        // strip's toolbar key then brings the toolbar back.
        toolbar.findViewById(1).performClick();
        rule.layout();
        assertTrue(strip.isShown());
        assertFalse(toolbar.isShown());
        rule.currentInputView().findViewById(R.id.suggestion_strip_toolbar_key).performClick();
        rule.layout();
        assertFalse(strip.isShown());
        assertTrue(toolbar.isShown());
    }

    @Test
    public void beforeTheModelIsLoadedNothingIsPredicted() {
        final ImeRule rule = ImeRule.start();
        // The engine is created here and queried right after initData, with none of
        // startWithTheEngine's waiting, and the test expects an empty array.
        final PredictionEngineManager engine = PredictionEngineManager.createPredictionManager(rule.ime);
        engine.initData();
        rule.editText.setText("xin chào ");
        assertEquals(0, engine.getEnginePrediction(1).length);
    }

    @Test
    public void aLongUnbrokenWordBeforeTheCursorDoesNotBreakThePrediction() throws Exception {
        final ImeRule rule = startVietnamese();
        rule.editText.setText("xin chào averyveryveryverylongword");
        rule.editText.setSelection(rule.editText.length());
        rule.type(" ");
        assertEquals("xin chào", suggestions(rule).get(0));
    }
}
