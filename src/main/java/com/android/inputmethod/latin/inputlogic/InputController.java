/*
 * Contract for per-language key handling: a controller holds the editor connection, and onKey
 * either returns a word transformed from a given one or acts on the editor directly.
 */
package com.android.inputmethod.latin.inputlogic;

import com.android.inputmethod.latin.RichInputConnection;

public interface InputController {
    void setInputConnection(RichInputConnection inputConnection);
    RichInputConnection getInputConnection();

    void recaptureComposingWord();
    StringBuilder onKey(StringBuilder word, int code);
    void onKey(int code);
    void finishComposingWord(int code);
    void processBackSpace(int code);
    void processInputSymbol(int code);
    void processNormalCharacter(int code);
}
