/*
 * Maps now-playing touch gestures to configurable actions. Each callback reads an integer action
 * code from preferences, falling back to a string-resource default, and hands it to
 * performGestureAction. That method lets the ClickHandler consume the code or dispatches it to an
 * ObjectEvent post, an ActionHelper call or toggleControls. Flings choose one of four directional
 * preferences using sensitivity thresholds, and np_gesture_support switches all gestures off at
 * once.
 */
package prirelor.gmmp.ui.touch;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.views.MediaControlView;

public class NowPlayingGestureListener extends GestureDetector.SimpleOnGestureListener {
    private MediaControlView controlView;
    private Context context;
    /**
     * Optional; when set, it gets first refusal on every enabled action code.
     */
    private prirelor.gmmp.ui.touch.ClickHandler listener;

    public NowPlayingGestureListener(Context context, MediaControlView mediaControlView) {
        controlView = mediaControlView;
        this.context = context;
    }

    public void setListener(prirelor.gmmp.ui.touch.ClickHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        int action = PreferenceUtil.getStringAsInt(context, "np_gesture_long_press_action",
                context.getString(R.string.pref_default_gesture_long_press_action));

        performGestureAction(action);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            SharedPreferences sharedprefernces = PreferenceManager.getDefaultSharedPreferences(context);
            int action = -1;
            // Sensitivities are stored as ints and scaled by 100, so the default 10 gives a
            // threshold of 1000 pixels per second. A value stored as another type throws
            // ClassCastException, which the catch logs.
            int vert_sens = sharedprefernces.getInt("np_gesture_vertical_sensitivity", 10) * 100;
            int horiz_sens = sharedprefernces.getInt("np_gesture_horizontal_sensitivity", 10) * 100;

            // Horizontal flings are tested first and must both pass the threshold and beat the
            // vertical speed; vertical ones need only the threshold. With defaults, vx=1200,
            // vy=-300 is right; vx=800, vy=-1500 is up; vx=1200, vy=1500 fails horizontal
            // dominance and becomes down.
            if (velocityX > horiz_sens && Math.abs(velocityX) > Math.abs(velocityY)) {
                Logger.log("NPGestureListener", "Right fling");

                action = PreferenceUtil.getStringAsInt(sharedprefernces, "np_gesture_fling_right_action",
                        context.getString(R.string.pref_default_gesture_fling_right_action));
            } else if (velocityX < -horiz_sens && Math.abs(velocityX) > Math.abs(velocityY)) {
                Logger.log("NPGestureListener", "Left fling");

                action = PreferenceUtil.getStringAsInt(sharedprefernces, "np_gesture_fling_left_action",
                        context.getString(R.string.pref_default_gesture_fling_left_action));
            } else if (velocityY > vert_sens) {
                Logger.log("NPGestureListener", "Down fling");

                action = PreferenceUtil.getStringAsInt(sharedprefernces, "np_gesture_fling_down_action",
                        context.getString(R.string.pref_default_gesture_fling_down_action));
            } else if (velocityY < -vert_sens) {
                Logger.log("NPGestureListener", "Up fling");

                action = PreferenceUtil.getStringAsInt(sharedprefernces, "np_gesture_fling_up_action",
                        context.getString(R.string.pref_default_gesture_fling_up_action));
            }

            // A fling under every threshold leaves action at -1, which performGestureAction
            // ignores.
            performGestureAction(action);
        } catch (Throwable throwable) {
            Logger.logException("NPGestureListener", throwable);
        }

        // Always false, so the fling is never reported as consumed, even when an action ran.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        int action = PreferenceUtil.getStringAsInt(context, "np_gesture_doubletap_action",
                context.getString(R.string.pref_default_gesture_doubletap_action));

        performGestureAction(action);

        return true;
    }

    /**
     * Returning true makes the detector report ACTION_DOWN as handled, so a touch handler that
     * passes that result on keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    /**
     * Fires only after the double-tap timeout, so a double tap reaches onDoubleTap without also
     * running the single-tap action.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        int action = PreferenceUtil.getStringAsInt(context, "np_gesture_singletap_action",
                context.getString(R.string.pref_default_gesture_singletap_action));

        performGestureAction(action);

        return true;
    }

    private void performGestureAction(int action) {
        if (action == -1)
        {
            return;
        }

        // The global switch is checked before the listener, so turning gestures off silences the
        // ClickHandler too. A listener that returns true stops the built-in handling.
        if (!PreferenceUtil.getBoolean(context, "np_gesture_support", true))
        {
            return;
        }
        else if (listener != null && listener.handleGesture(action))
        {
            return;
        }
        else
        {
            // Each code picks one built-in effect: most post an ObjectEvent with a fixed number,
            // and the rest call ActionHelper or toggleControls.
            switch (action)
            {
                case 0:
                    ObjectEvent.post(4);
                    return;

                case 1:
                    ObjectEvent.post(5);
                    return;

                case 2:
                    ObjectEvent.post(11);
                    return;

                case 3:
                    ObjectEvent.post(12);
                    return;

                case 4:
                    toggleControls(context);
                    return;

                case 5:
                    ActionHelper.toggleShuffleMode(context, 0);
                    return;

                case 6:
                    ActionHelper.cycleRepeatMode(context);
                    return;

                case 7:
                    ObjectEvent.post(6);
                    return;

                case 8:
                    ObjectEvent.post(7);
                    return;

                case 9:
                    ObjectEvent.post(3);
                    return;

                // Reaching here means no listener handled these listed codes or any unknown code,
                // so nothing happens.
                case 10:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 36:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                default:
                    return;

                case 11:
                    ActionHelper.adjustVolume(context, 1);
                    return;

                case 12:
                    ActionHelper.adjustVolume(context, -1);
                    return;

                case 18:
                    ObjectEvent.post(50);
                    return;

                case 24:
                    ObjectEvent.post(51);
                    return;

                case 25:
                    ActionHelper.toggleShuffleMode(context, 1);
                    return;

                case 26:
                    ActionHelper.toggleShuffleMode(context, 2);
                    return;

                case 32:
                    ActionHelper.toggleForceMono(context);
                    return;

                case 33:
                    ObjectEvent.post(52);
                    return;

                case 34:
                    ActionHelper.adjustRating(context, true);
                    return;

                case 35:
                    ActionHelper.adjustRating(context, false);
                    return;

                case 37:
                    ActionHelper.adjustTempo(context, true);
                    return;

                case 38:
                    ActionHelper.adjustTempo(context, false);
                    return;

                // Two codes share each of these effects, here and in the next case.
                case 39:
                case 46:
                    ObjectEvent.post(14);
                    return;

                case 40:
                case 47:
                    ObjectEvent.post(15);
                    return;

                case 48:
                    ObjectEvent.post(9);
                    return;

                case 49:
                    ObjectEvent.post(10);
                    return;

            }
        }
    }

    /**
     * Anything other than VISIBLE, including INVISIBLE, becomes VISIBLE, and the new choice is
     * saved under np_media_controls_visible.
     */
    private void toggleControls(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if (controlView.getVisibility() == View.VISIBLE) {
            controlView.setVisibility(View.GONE);

            editor.putBoolean("np_media_controls_visible", false);
        } else {
            controlView.setVisibility(View.VISIBLE);

            editor.putBoolean("np_media_controls_visible", true);
        }

        // apply() writes to disk asynchronously, so the toggle does not wait on storage.
        editor.apply();
    }
}
