/*
 * Runnable whose only effect is clearing the handler's handlingFocusChange flag; its ordering
 * comes entirely from where it is posted.
 */
package prirelor.gmmp.core;

/**
 * Posted with ObjectEvent 999 behind the commands of a focus change, so it runs on the task thread
 * after them and then lets requestFocus and abandonFocus act again.
 */
class FocusRestoreTask implements Runnable {
    final AudioFocusHandler handler;

    FocusRestoreTask(AudioFocusHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.handlingFocusChange = false;
    }
}
