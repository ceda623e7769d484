/*
 * Plays a key click and a vibration for a key press, each only when the current settings turn it
 * on. One shared instance is created when the class loads. init must be called with a Context to
 * get the audio service; until then sound is skipped, while vibration still works. Callers pass a
 * key code, which picks the click sound, and the view that vibrates.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;

/**
 * Key clicks and vibration on key presses, as the settings allow.
 */
public final class AudioAndHapticFeedbackManager {
    private static final AudioAndHapticFeedbackManager sInstance = new AudioAndHapticFeedbackManager();

    private AudioManager mAudioManager;

    private AudioAndHapticFeedbackManager() {
    }

    public static AudioAndHapticFeedbackManager getInstance() {
        return sInstance;
    }

    public static void init(final Context context) {
        sInstance.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void performHapticAndAudioFeedback(final int code, final View viewToPerformHapticFeedbackOn) {
        final SettingsValues settingsValues = Settings.getInstance().getCurrent();
        // A null view skips only the vibration; the flag makes the tap vibrate even when the
        // system's touch feedback is off, because the keyboard's own vibrate setting has already
        // been checked.
        if (settingsValues.mVibrateOn && viewToPerformHapticFeedbackOn != null) {
            viewToPerformHapticFeedbackOn.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (settingsValues.mSoundOn && mAudioManager != null) {
            final int sound;
            // Delete, enter and space each have their own system sound; any other code, such as
            // the 0 that the panels pass, gets the standard click.
            switch (code) {
                case Constants.CODE_DELETE:
                    sound = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case Constants.CODE_ENTER:
                    sound = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case Constants.CODE_SPACE:
                    sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                default:
                    sound = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
            }
            // A volume of -1.0f plays the effect at the system's default volume for sound effects.
            mAudioManager.playSoundEffect(sound, -1.0f);
        }
    }
}
