package com.android.inputmethod.latin.inputlogic;

import com.android.inputmethod.latin.inputlogic.languagerule.VietnameseRule;

public class VietnameseInputController extends AbstractInputController {

    VietnameseRule mVietnameseRule;
    public VietnameseInputController() {
        mVietnameseRule = new VietnameseRule();
    }
    @Override
    public void onKey(int code) {
        char c=(char) code;
        // The first letter starts the composing word and later letters, and in VNI the digits
        // typed into a word, go through the rule. Any other key ends the word first, so its
        // character is committed after the fixed text, and then the buffer is cleared.
        // mInputConnection must already be set.
        if (Character.isLetter(c) || (Character.isDigit(c) && VietnameseRule.getInputMode() != VietnameseRule.INPUT_MODE_TELEX
                && ComposingText.getComposingText().length() > 0)) {
            if(ComposingText.getComposingText().length() == 0) {
                ComposingText.append(c);
            }
            else {
                mVietnameseRule.combine(code);
            }
            mInputConnection.setComposingText(ComposingText.getComposingText(), 1);
        }
        else {
            mInputConnection.finishComposingText();
            mInputConnection.commitText(""+c, 1);
            ComposingText.clear();
        }
    }

    @Override
    public StringBuilder onKey(StringBuilder word, int code) {
        return mVietnameseRule.combine(word, code);
    }
}
