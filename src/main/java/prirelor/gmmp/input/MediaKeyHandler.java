/*
 * Turns recognised media-button presses into player actions. Each single, double or triple click
 * or hold is mapped to an action number through a preference named after the key and the press
 * pattern. dispatchAction turns that number into either a posted ObjectEvent code or an
 * ActionHelper call on the service. Defaults come from a fixed table first and a string resource
 * second.
 */
package prirelor.gmmp.input;

import android.content.Context;
import android.view.KeyEvent;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.StartTimeEvent;
import prirelor.gmmp.receivers.KeyPressCallback;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

import java.util.Calendar;
import java.util.HashMap;

public class MediaKeyHandler implements KeyPressCallback {
    /**
     * Built-in fallbacks keyed by full preference name, consulted before the resource default.
     * Only the headset hook and the single press of stop, next, previous, rewind and fast forward
     * have entries; playpause has none.
     */
    private static final HashMap defaults = new HashMap();
    private MusicService service;

    static {
        initDefaults();
    }

    public MediaKeyHandler(MusicService service) {
        this.service = service;
    }

    private static void initDefaults() {
        // Hold entries map to 0, which matches no case in dispatchAction, so holding the headset
        // hook does nothing unless the preference is changed.
        defaults.put("gen_advanced_media_button_headset_hook_triple_clickhold", "0");
        defaults.put("gen_advanced_media_button_headset_hook_double_clickhold", "0");
        defaults.put("gen_advanced_media_button_headset_hook_single_clickhold", "0");
        defaults.put("gen_advanced_media_button_headset_hook_triple", "2");
        defaults.put("gen_advanced_media_button_headset_hook_double", "1");
        defaults.put("gen_advanced_media_button_headset_hook_single", "9");
        defaults.put("gen_advanced_media_button_next_track_single", "1");
        defaults.put("gen_advanced_media_button_prev_track_single", "2");
        defaults.put("gen_advanced_media_button_ffwd_single", "7");
        defaults.put("gen_advanced_media_button_rwd_single", "8");
        defaults.put("gen_advanced_media_button_stop_single", "14");
    }

    public void release() {
        service = null;
    }

    @Override
    public void onSingleClick(int keycode) {
        Logger.debug("MusicMultiKeyPress", "Single Press: " + keycode);

        dispatchAction(getButtonAction(service, keycode, "single"));
    }

    @Override
    public void onDoubleClick(int keycode) {
        Logger.debug("MusicMultiKeyPress", "Double Press: " + keycode);

        dispatchAction(getButtonAction(service, keycode, "double"));
    }

    @Override
    public void onTripleClick(int keycode) {
        Logger.debug("MusicMultiKeyPress", "Triple Press: " + keycode);

        dispatchAction(getButtonAction(service, keycode, "triple"));
    }

    @Override
    public void onSingleHold(int keycode) {
        Logger.debug("MusicMultiKeyPress", "Single Press and Hold: " + keycode);

        dispatchAction(getButtonAction(service, keycode, "single_clickhold"));
    }

    @Override
    public void onDoubleHold(int keycode) {
        Logger.debug("MusicMultiKeyPress", "Double Press and Hold: " + keycode);

        dispatchAction(getButtonAction(service, keycode, "double_clickhold"));
    }

    @Override
    public void onTripleHold(int keycode) {
        Logger.debug("MusicMultiKeyPress", "Triple Press and Hold: " + keycode);

        dispatchAction(getButtonAction(service, keycode, "triple_clickhold"));
    }

    private void dispatchAction(int action) {

        // The log treats action 9 as play/pause. It is dropped when the current time in
        // milliseconds is less than 600 past the value StartTimeEvent.elapsedTime returns, so a
        // press right after an automatic pause is ignored.
        if ((action == 9) && ((Calendar.getInstance().getTimeInMillis() - StartTimeEvent.elapsedTime()) < 600)) {
            Logger.debug("MusicMultiKeyPress", "Auto pause was just activated, ignoring PLAY/PAUSE command");
            return;
        }

        // Action numbers with no case, such as 0 or anything above 29, are ignored. Actions 24 and
        // 26 post the same code, as do 25 and 27.
        switch (action) {
            case 1:
                ObjectEvent.post(4);
                break;
            case 2:
                ObjectEvent.post(5);
                break;
            case 3:
                ObjectEvent.post(11);
                break;
            case 4:
                ObjectEvent.post(12);
                break;
            case 5:
                // Actions 5, 16 and 17 all toggle shuffle and differ only in the mode argument 0,
                // 1 or 2.
                ActionHelper.toggleShuffleMode(service, 0);
                break;
            case 6:
                ActionHelper.cycleRepeatMode(service);
                break;
            case 7:
                ObjectEvent.post(6);
                break;
            case 8:
                ObjectEvent.post(7);
                break;
            case 9:
                ObjectEvent.post(3);
                break;
            case 10:
                // Actions 10 and 11 call the same volume helper with +1 and -1. Pairs 20/21 and
                // 22/23 work the same way with true and false.
                ActionHelper.adjustVolume(service, 1);
                break;
            case 11:
                ActionHelper.adjustVolume(service, -1);
                break;
            case 12:
                ObjectEvent.post(100);
                break;
            case 13:
                ObjectEvent.post(50);
                break;
            case 14:
                ObjectEvent.post(0);
                break;
            case 15:
                ObjectEvent.post(51);
                break;
            case 16:
                ActionHelper.toggleShuffleMode(service, 1);
                break;
            case 17:
                ActionHelper.toggleShuffleMode(service, 2);
                break;
            case 18:
                ActionHelper.toggleForceMono(service);
                break;
            case 19:
                ObjectEvent.post(52);
                break;
            case 20:
                ActionHelper.adjustRating(service, true);
                break;
            case 21:
                ActionHelper.adjustRating(service, false);
                break;
            case 22:
                ActionHelper.adjustTempo(service, true);
                break;
            case 23:
                ActionHelper.adjustTempo(service, false);
                break;
            case 24:
            case 26:
                ObjectEvent.post(14);
                break;
            case 25:
            case 27:
                ObjectEvent.post(15);
                break;
            case 28:
                ObjectEvent.post(9);
                break;
            case 29:
                ObjectEvent.post(10);
                break;
        }
    }

    private static int getButtonAction(Context context, int keycode, String suffix) {
        // For example, a double click of the headset hook reads
        // gen_advanced_media_button_headset_hook_double, whose table default 1 posts event code 4.
        // An unrecognised keycode makes keyCodeName return null, which concatenates as the text
        // null. That key has no table entry, so the resource default applies.
        String key = "gen_advanced_media_button_" + keyCodeName(keycode) + "_" + suffix;

        // The looked-up default string is passed along as the fallback for the preference read.
        return PreferenceUtil.getStringAsInt(context,
                key,
                getDefaultValue(context, key));
    }

    private static String getDefaultValue(Context context, String key) {
        String defValue = (String) defaults.get(key);

        // The resource default covers every key missing from the table, including all playpause
        // keys and most hold and multi-click keys.
        if (defValue == null)
            defValue = context.getString(R.string.pref_default_advanced_media_button);

        return defValue;
    }

    private static String keyCodeName(int keycode) {
        switch (keycode) {
            // Play, pause and play/pause keys share one name, so all three read the same
            // preferences.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return "playpause";
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return "headset_hook";
            case KeyEvent.KEYCODE_MEDIA_STOP:
                return "stop";
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                return "next_track";
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return "prev_track";
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                return "rwd";
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                return "ffwd";
        }

        return null;
    }
}
