/*
 * Per-key tally: upCount counts ACTION_DOWN events, downCount counts ACTION_UP events, and
 * lastTime stamps the latest of either.
 */
package prirelor.gmmp.receivers;

class KeyPressState {
    final MediaKeyHandler owner;
    int downCount;
    long lastTime;
    int upCount;

    KeyPressState(MediaKeyHandler owner) {
        this.owner = owner;
    }
}
