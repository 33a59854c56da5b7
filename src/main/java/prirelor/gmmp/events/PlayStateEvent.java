/*
 * Holds whether playback is running, posted sticky so the latest state outlives the post.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class PlayStateEvent {
    private boolean playing;

    public PlayStateEvent(boolean playing) {
        this.playing = playing;
    }

    public static void post(boolean playing) {
        EventBus.getDefault().postSticky(new PlayStateEvent(playing));
    }
}
