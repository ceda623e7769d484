/*
 * Sets the changed flag before notifying, so every notifyObservers call reaches the observers.
 */
package com.android.inputmethod.latin.settings.theme.observe;

import java.util.Observable;

public class FragmentObserver extends Observable {

    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }

}
