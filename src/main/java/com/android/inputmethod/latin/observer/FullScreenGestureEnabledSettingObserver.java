/*
 * Watches the secure setting "edge_gestures_enabled" and forwards each change to the UI handler.
 * That handler is also passed to the ContentObserver constructor, so onChange runs on the
 * handler's thread. register and unregister work on the same resolver and are meant to be called
 * as a pair.
 */
package com.android.inputmethod.latin.observer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.android.inputmethod.latin.LatinIME;

public class FullScreenGestureEnabledSettingObserver extends ContentObserver {

    private LatinIME.UIHandler mHandler;
    private ContentResolver mResolver;

    public FullScreenGestureEnabledSettingObserver(LatinIME.UIHandler handler, ContentResolver resolver) {
        super(handler);
        this.mHandler = handler;
        this.mResolver = resolver;
    }

    public void register() {
        Uri enabledSettingUri = Settings.Secure.getUriFor("edge_gestures_enabled");
        // Passing false means only changes to this exact URI notify, not changes to descendant
        // URIs.
        mResolver.registerContentObserver(enabledSettingUri, false, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        mHandler.postUpdateFullScreenGestureChanged();
    }

    public void unregister() {
        mResolver.unregisterContentObserver(this);
    }
}
