/*
 * Base InputController that stores the connection and leaves every key hook empty, so subclasses
 * override only what they need; finishComposingWord clears the shared ComposingText buffer without
 * touching the editor, and the two-argument onKey returns null.
 */
package com.android.inputmethod.latin.inputlogic;

import com.android.inputmethod.latin.RichInputConnection;

public class AbstractInputController implements InputController {

    RichInputConnection mInputConnection;

    @Override
    public void setInputConnection(RichInputConnection connection) {
        mInputConnection=connection;
    }

    @Override
    public RichInputConnection getInputConnection() {
        return mInputConnection;
    }

    @Override
    public void recaptureComposingWord() {

    }

    @Override
    public StringBuilder onKey(StringBuilder word, int code) {
        return null;
    }

    @Override
    public void onKey(int code) {

    }

    @Override
    public void finishComposingWord(int code) {
        ComposingText.clear();
    }

    @Override
    public void processBackSpace(int code) {

    }

    @Override
    public void processInputSymbol(int code) {

    }

    @Override
    public void processNormalCharacter(int code) {

    }

}
