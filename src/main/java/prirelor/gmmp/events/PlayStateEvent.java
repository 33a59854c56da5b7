package prirelor.gmmp.events;

import a.a.a.EventBus;

public class PlayStateEvent {
    private boolean playing;

    public PlayStateEvent(boolean playing) {
        this.playing = playing;
    }

    /**
     * A new instance holding only the given flag is built on each call.
     */
    public static void post(boolean playing) {
        EventBus.a().f(new PlayStateEvent(playing));
    }
}
