/*
 * Listens for Android audio focus changes and turns each one into posted events, deciding whether
 * to post a volume, post a state code, and remember to resume when focus returns. requestFocus and
 * abandonFocus mark the start and end of focus ownership with ProgressEvent posts of 1 and -1.
 * Both do nothing while handlingFocusChange is set by onAudioFocusChange.
 */
package prirelor.gmmp.core;

import android.content.Context;
import android.media.AudioManager;

import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.ProgressEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.util.PreferenceUtil;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    private Context context;
    /**
     * Guards abandonFocus so the release call and the -1 post happen once per requestFocus.
     */
    private boolean hasFocus = false;
    /**
     * Set only by transient losses that posted code 2. Cleared by a gain, by a full loss when its
     * preference is on, and by requestFocus.
     */
    private boolean resumeOnFocusGain = false;
    /**
     * Package-private flag. After a change that notifies, it stays true here, so requestFocus and
     * abandonFocus remain no-ops until it is cleared elsewhere.
     */
    boolean handlingFocusChange = false;

    public AudioFocusHandler(Context context) {
        this.context = context;
    }

    public void requestFocus() {
        if (handlingFocusChange) {
            return;
        }
        // Request audio focus for playback
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request audio gain
                AudioManager.AUDIOFOCUS_GAIN);
        ProgressEvent.post(1);
        // Set whatever the request returns, since the result of requestAudioFocus is not read.
        hasFocus = true;
        resumeOnFocusGain = false;
    }

    public void abandonFocus() {
        if (handlingFocusChange) {
            return;
        }
        if (hasFocus) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
            hasFocus = false;
            ProgressEvent.post(-1);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        boolean notify = false;
        Float tempVolume;

        // Every change code, losses included, is reposted raw as a ProgressEvent before it is
        // handled.
        ProgressEvent.post(focusChange);

        handlingFocusChange = true;

        switch (focusChange) {

        case AudioManager.AUDIOFOCUS_GAIN:
            // A gain always posts code 8 with 1f, the same code a duck posts with its configured
            // volume.
            ObjectEvent.post(8, 1f);

            // Resumes only when the selection is 1 and an earlier transient loss asked for it. For
            // example, LOSS_TRANSIENT while the selection was 2, then GAIN with selection 1, posts
            // code 1.
            if (SelectionEvent.currentSelection() == 1 && resumeOnFocusGain) {
                ObjectEvent.post(1);
                notify = true;
            }

            resumeOnFocusGain = false;

            break;


        case AudioManager.AUDIOFOCUS_LOSS:

            // With this preference off (it defaults to true), a full loss changes nothing and
            // resumeOnFocusGain keeps its value.
            if (PreferenceUtil.getBoolean(context, "audiofocus_stop_on_full_loss", true)) {
                if (SelectionEvent.currentSelection() == 2) {
                    ObjectEvent.post(2);
                    notify = true;
                }

                resumeOnFocusGain = false;
            }
            break;

        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

            // Lower the volume, or stop when the configured volume is zero
            if (SelectionEvent.currentSelection() == 2) {
                tempVolume = PreferenceUtil.getFloat(context, "audio_obey_audiofocus_requests_volume", 0.1f);
                // A configured volume of 0 is handled like a plain transient loss, including the
                // resume on gain.
                if (tempVolume == 0) {
                    ObjectEvent.post(2);
                    notify = true;
                    resumeOnFocusGain = true;
                } else {
                    ObjectEvent.post(8, tempVolume);
                }
            }
            break;

            // Stop playback and resume it once focus is gained again
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

            if (SelectionEvent.currentSelection() == 2) {
                ObjectEvent.post(2);
                resumeOnFocusGain = true;
                notify = true;
            }
            break;
        }

        // If a notify happened, the flag stays set and a FocusRestoreTask holding this handler is
        // posted under code 999. Otherwise the flag is dropped at once.
        if (notify) {
            // Post the restore task as a delayed action
            ObjectEvent.post(999, new FocusRestoreTask(this));
        } else {
            handlingFocusChange = false;
        }
    }


}
