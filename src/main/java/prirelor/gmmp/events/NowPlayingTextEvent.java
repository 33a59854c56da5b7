/*
 * Holds a now-playing text posted sticky, so a view registering later still gets the last text
 * posted.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class NowPlayingTextEvent {
    private String text;

    public NowPlayingTextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public static void post(String nowPlayingText) {
        EventBus.getDefault().postSticky(new NowPlayingTextEvent(nowPlayingText));
    }
}
