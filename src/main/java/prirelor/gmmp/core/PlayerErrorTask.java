/*
 * Turns an audio engine error code into a log message and reports it to the manager's
 * errorListener. Every error clears crossfadeForced, so the next crossfade completion is treated
 * as one the engine started itself.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.IntEvent;
import prirelor.gmmp.util.Logger;

class PlayerErrorTask implements Runnable {
    final PlayerErrorListener listener;
    final int errorCode;

    PlayerErrorTask(PlayerErrorListener listener, int nError) {
        this.listener = listener;
        this.errorCode = nError;
    }

    @Override
    public void run() {
        String sMsg = "AudioEngine: Unknown error";
        this.listener.manager.crossfadeForced = false;

        // Code 11 is only posted as an IntEvent: no log line is written and errorListener is not
        // called.
        if (this.errorCode == 11) {
            IntEvent.post(this.errorCode);
            return;
        }

        // A code with no case here, 8 for example, keeps the "Unknown error" message.
        switch (this.errorCode) {
            case 4:
                sMsg = "AudioEngine: Read error";
                break;
            case 5:
                sMsg = "AudioEngine: Decode error";
                break;
            case 6:
                sMsg = "AudioEngine: Error creating audiotrack";
                break;
            case 7:
                sMsg = "AudioEngine: Cannot open file";
                break;
            case 10:
                sMsg = "AudioEngine: Crossfade error";
                break;
        }

        Logger.e("PlayerManager", sMsg);

        // initialized is true only while errorListener.onError runs. An exception from it is
        // logged, so the flag is still reset to false.
        this.listener.manager.initialized = true;

        try {
            if (this.listener.manager.errorListener != null) {
                this.listener.manager.errorListener.onError();
            }
        } catch (Exception ex) {
            Logger.logException("PlayerManager", ex);
        }

        this.listener.manager.initialized = false;
    }
}
