/*
 * Turns one audio-route broadcast (wired plug, becoming-noisy, Bluetooth ACL or profile change, or
 * dock) into a connected flag and a route type. It then updates the shared HeadsetReceiver and
 * posts playback events. run() first classifies the intent and returns early for actions or states
 * it does not handle. It then compares the result with receiver.deviceConnected to choose one
 * outcome: post ObjectEvent 1, post ObjectEvent 2 with StartTimeEvent, or only toggle playOnPlugin
 * and the wake lock. deviceConnected, pausedByHeadset, playOnPlugin and lastChangeTime live on the
 * receiver rather than the task, so they outlive this run.
 */
package prirelor.gmmp.receivers;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.ProgressEvent;
import prirelor.gmmp.events.ReloadEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.StartTimeEvent;
import prirelor.gmmp.util.Logger;

import java.util.Calendar;

class HeadsetActionTask implements Runnable {
    final HeadsetReceiver receiver;
    final Intent intent;

    HeadsetActionTask(HeadsetReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            String s = this.intent.getAction();
            boolean connected = false;
            // type: 0 = wired headset, 1 = bluetooth, 2 = dock
            int type = 0;

            if (s.equals("android.intent.action.HEADSET_PLUG")) {
                // A missing state extra reads as 0 and counts as unplugged; any positive value
                // counts as plugged.
                int state = this.intent.getIntExtra("state", 0);
                connected = state > 0;
                type = 0;
            } else if (s.equals("android.media.AUDIO_BECOMING_NOISY")) {
                // Treated as a wired disconnect, whatever route is actually going away.
                connected = false;
                type = 0;
            } else if ((!s.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) || this.receiver.detectOnlyA2dp)) {
                // Every action except ACL_DISCONNECTED reaches this branch, and ACL_DISCONNECTED
                // does too when detectOnlyA2dp is set. In that A2DP-only mode, ACL and
                // headset-profile actions match neither inner test and end at the dock check's
                // return, so only A2DP and dock events count.
                if (s.equals(BluetoothDevice.ACTION_ACL_CONNECTED) && !this.receiver.detectOnlyA2dp) {
                    // The delay applies only to a fresh connection, so repeated connect broadcasts
                    // do not wait again. It blocks the thread running this task, and an interrupt
                    // lands in the catch below.
                    if (!this.receiver.deviceConnected) {
                        Thread.sleep(this.receiver.resumeDelayMs);
                    }
                    type = 1;
                    connected = true;
                } else if (s.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED) || (s.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED) && !this.receiver.detectOnlyA2dp)) {
                    // A missing extra reads as 0, which is STATE_DISCONNECTED, so it is handled as
                    // a disconnect.
                    int state = this.intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);

                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        // pausedByHeadset follows the last A2DP state. While it is true, a
                        // headset-profile disconnect returns early, so losing only that profile
                        // does not count as losing the route.
                        if (s.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                            this.receiver.pausedByHeadset = true;
                        }

                        connected = true;

                        if (!this.receiver.deviceConnected) {
                            Thread.sleep(this.receiver.resumeDelayMs);
                        }
                        type = 1;
                    } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                        if (s.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                            this.receiver.pausedByHeadset = false;
                        } else if (this.receiver.pausedByHeadset) {
                            return;
                        }

                        type = 1;
                        connected = false;
                    } else {
                        // Intermediate states such as connecting or disconnecting change nothing.
                        return;
                    }
                } else {
                    if (!s.equals(Intent.ACTION_DOCK_EVENT)) {
                        return;
                    }

                    // Any non-zero dock state counts as docked, since EXTRA_DOCK_STATE_UNDOCKED is
                    // 0.
                    int state = this.intent.getIntExtra(Intent.EXTRA_DOCK_STATE, 0);

                    type = 2;
                    connected = state != 0;
                }
            } else {
                // Outside A2DP-only mode, ACL_DISCONNECTED is a plain Bluetooth disconnect.
                connected = false;
                type = 1;
            }

            // While carConnected is set, the new state is still stored so the next event compares
            // against it, but all the play/pause handling below is skipped.
            if (this.receiver.carConnected) {
                Logger.debug("HeadsetBcastReceiver", "In phone call, ignoring action");
                this.receiver.deviceConnected = connected;
                this.receiver.setPlayOnPlugin(false);

                if (!this.receiver.deviceConnected && this.receiver.isAutoResumeType(type)) {
                    ReloadEvent.post();
                }
            } else if (this.receiver.deviceConnected != connected || (connected && this.receiver.isPausePlayType(type))) {
                // Runs on a change of state, or on a repeated connect of a pause/play type; a
                // repeated disconnect stops before this point.
                this.receiver.deviceConnected = connected;

                int selection = SelectionEvent.currentSelection();

                if (connected) {
                    // Taken unless playOnPlugin is set, selection is not 2 and
                    // ProgressEvent.currentPosition() is 1. Here ObjectEvent 1 needs a selection
                    // other than 2 plus both the pause/play and the pause/resume type.
                    if (!this.receiver.playOnPlugin || selection == 2 || ProgressEvent.currentPosition() != 1) {
                        if (selection != 2 && this.receiver.isPausePlayType(type)) {
                            if (this.receiver.isPauseResumeType(type)) {
                                StartTimeEvent.clear();
                                ObjectEvent.post(1);
                                this.receiver.acquireWakeLock();
                            }

                            this.receiver.setPlayOnPlugin(false);
                        }
                    } else {
                        // Reached with playOnPlugin set, as the auto-resume disconnect branch
                        // below leaves it. Unlike the branch above, this one skips the
                        // isPausePlayType test.
                        if (this.receiver.isPauseResumeType(type)) {
                            StartTimeEvent.clear();
                            ObjectEvent.post(1);
                            this.receiver.acquireWakeLock();
                        }

                        this.receiver.setPlayOnPlugin(false);
                    }
                } else if (selection != 2) {
                    // A disconnect with any selection other than 2 only clears playOnPlugin and
                    // releases the wake lock.
                    this.receiver.setPlayOnPlugin(false);

                    this.receiver.releaseWakeLock();
                } else if (this.receiver.isAutoResumeType(type)) {
                    // Example: a wired unplug with selection 2 and an auto-resume type posts
                    // ObjectEvent 2 and sets playOnPlugin. The next plug that finds selection not
                    // 2 and position 1 then posts ObjectEvent 1 if the type is also pause/resume.
                    this.receiver.acquireWakeLock();

                    StartTimeEvent.post();

                    ObjectEvent.post(2);
                    this.receiver.setPlayOnPlugin(true);

                    this.receiver.lastChangeTime = Calendar.getInstance().getTimeInMillis();
                }
            }
        } catch (Exception e) {
            // Any failure, including a null action or an interrupted sleep, is logged and the
            // broadcast is dropped.
            Logger.logException("HeadsetBcastReceiver", e);
        }
    }
}
