/*
 * Handler that ignores each message's contents and calls refreshNotification on the service for
 * every message it receives.
 */
package prirelor.gmmp.core;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {

    final MusicService service;

    ServiceHandler(MusicService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.refreshNotification();
    }

}
