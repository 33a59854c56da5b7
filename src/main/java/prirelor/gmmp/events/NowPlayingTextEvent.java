package prirelor.gmmp.events;

import a.a.a.EventBus;

public class NowPlayingTextEvent {
    private String text;

    public NowPlayingTextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * The text is passed on unchecked, so null may be posted.
     */
    public static void post(String nowPlayingText) {
        EventBus.a().f(new NowPlayingTextEvent(nowPlayingText));
    }
}
