/*
 * Keeps the latest playback position as a sticky event that other code reads through
 * currentPosition.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class ProgressEvent {
    private int position;

    public ProgressEvent(int position) {
        this.position = position;
    }

    /**
     * Returns -1 while no ProgressEvent has been posted, so 0 remains a real position.
     */
    public static int currentPosition() {
        ProgressEvent e = EventBus.getDefault().getStickyEvent(ProgressEvent.class);
        int position = -1;
        if (e != null) {
            position = e.getPosition();
        }
        return position;
    }

    public int getPosition() {
        return position;
    }

    public static void post(int currentPosition) {
        EventBus.getDefault().postSticky(new ProgressEvent(currentPosition));
    }
}
