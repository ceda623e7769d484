package com.android.inputmethod.latin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.view.ViewGroup;
import android.app.Activity;
import com.vinsmart.vboard.R;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;


import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ApplicationUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts LatinIME as Robolectric creates it from the manifest, on an EditText that takes the
 * keyboard's input (and image content, when asked), and types on it by touching the keys.
 */
public final class ImeRule {
    public final ServiceController<LatinIME> controller;
    public final LatinIME ime;
    public final EditText editText;
    public final List<InputContentInfoCompat> committedContent = new ArrayList<>();
    public EditorInfo editorInfo;
    public View inputView;
    private final FrameLayout keyboardHost;
    private int selectionStart;
    private int selectionEnd;

    private ImeRule() {
        final Context context = RuntimeEnvironment.getApplication();
        // No test reaches the GIF service's real host: unless a test serves one, requests fail here.
        final android.content.SharedPreferences prefs = ApplicationUtils.getDefaultSharedPreferences(context);
        if (!prefs.contains(Settings.PREF_GIPHY_BASE_URL)) {
            prefs.edit().putString(Settings.PREF_GIPHY_BASE_URL, "http://127.0.0.1:1/").commit();
        }
        controller = Robolectric.buildService(LatinIME.class).create();
        ime = controller.get();
        // The screen: the editor, and the keyboard's window over it (it spans the screen).
        final ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class);
        hostController.get().setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
        final Activity host = hostController.setup().get();
        editText = new EditText(host);
        keyboardHost = new FrameLayout(host);
        final FrameLayout screen = new FrameLayout(host);
        screen.addView(editText);
        screen.addView(keyboardHost);
        host.setContentView(screen);
    }

    /**
     * A new IME started on a text editor.
     */
    public static ImeRule start(final String... contentMimeTypes) {
        return startOn(InputType.TYPE_CLASS_TEXT, contentMimeTypes);
    }

    public static ImeRule startOn(final int inputType, final String... contentMimeTypes) {
        final ImeRule rule = new ImeRule();
        rule.startInput(inputType, contentMimeTypes);
        return rule;
    }

    /**
     * Starts input on the editor again, as when the editor gets the focus (a new input view is
     * built when its theme or settings changed).
     */
    public void startInput(final int inputType, final String... contentMimeTypes) {
        editText.setInputType(inputType);
        editorInfo = new EditorInfo();
        final InputConnection target = editText.onCreateInputConnection(editorInfo);
        EditorInfoCompat.setContentMimeTypes(editorInfo, contentMimeTypes);
        final InputConnection ic = InputConnectionCompat.createWrapper(target, editorInfo,
                (info, flags, opts) -> committedContent.add(info));
        if (inputView == null) {
            inputView = ime.onCreateInputView();
            ime.setInputView(inputView);
        }
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(ic, editorInfo);
        ime.onStartInputView(editorInfo, false);
        layout();
    }

    /**
     * Shows the IME's current input view in the keyboard's window and lays it out.
     */
    public void layout() {
        final View view = currentInputView();
        if (view.getParent() != keyboardHost) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            keyboardHost.removeAllViews();
            keyboardHost.addView(view);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The input view that the IME built last (it builds a new one when its theme changes).
     */
    public View currentInputView() {
        View view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        while (view.getId() != R.id.input_view) {
            view = (View) view.getParent();
        }
        return view;
    }

    public MainKeyboardView keyboardView() {
        return KeyboardSwitcher.getInstance().getMainKeyboardView();
    }

    public String text() {
        return editText.getText().toString();
    }

    /**
     * Taps the key that types this code on the keyboard that shows.
     */
    public void tapKey(final int code) {
        final Key key = key(code);
        final float x = key.getX() + key.getWidth() / 2f;
        final float y = key.getY() + key.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        reportSelection();
    }

    /**
     * The key of the keyboard that shows that types this code.
     */
    public Key key(final int code) {
        for (final Key key : keyboardView().getKeyboard().getKeys()) {
            if (key.getCode() == code) {
                return key;
            }
        }
        throw new AssertionError("No key for code " + code);
    }

    /**
     * Reports the editor's selection and composing region to the IME, as the editor does after
     * each change.
     */
    public void reportSelection() {
        final int start = editText.getSelectionStart();
        final int end = editText.getSelectionEnd();
        ime.onUpdateSelection(selectionStart, selectionEnd, start, end,
                BaseInputConnection.getComposingSpanStart(editText.getText()),
                BaseInputConnection.getComposingSpanEnd(editText.getText()));
        selectionStart = start;
        selectionEnd = end;
    }

    /**
     * Moves the cursor in the editor, as a tap on the text does.
     */
    public void moveCursor(final int position) {
        editText.setSelection(position);
        reportSelection();
    }

    public void touch(final int action, final float x, final float y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        keyboardView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Types each character by tapping its key (letters of the alphabet keyboard, space).
     */
    public void type(final String keys) {
        for (final char c : keys.toCharArray()) {
            tapKey(c);
        }
    }
}
