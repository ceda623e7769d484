/*
 * Holds a built-in keyboard theme: the id and name go to Theme, plus a preview image resource and
 * a background color that the theme grid draws.
 */
package com.android.inputmethod.latin.settings.theme.v_theme;

import com.android.inputmethod.latin.settings.theme.model.Theme;

public class DefaultTheme extends Theme {

    private int mResource;
    private int mBackground;

    public DefaultTheme(){ }

    public DefaultTheme(int id, String name, int resource, int background){
        super(id, name, false);
        this.mResource = resource;
        this.mBackground = background;
    }

    public int getResource() {
        return mResource;
    }

    public void setResource(int resource) {
        this.mResource = resource;
    }

    public int getBackground() {
        return mBackground;
    }

    public void setBackground(int background) {
        this.mBackground = background;
    }

    /**
     * Equality and hashing come only from Theme, so mResource and mBackground play no part.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
