/*
 * Checks NoRepeatShuffler's round bookkeeping. reset starts a round, and markPlayed and unmark
 * move indices into and out of the played set. pickRandom returns an unplayed index other than the
 * current one, while remaining and takeUnplayed report what is left.
 */
package prirelor.gmmp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

/**
 * Shuffle without repeats (gen_shuffle_no_repeats): each round plays every queue index once.
 */
public class NoRepeatShufflerTest {

    @Test
    public void roundPlaysEveryOtherIndexOnceThenRunsOut() {
        NoRepeatShuffler shuffler = new NoRepeatShuffler();
        // The loop expects four distinct picks besides 2 and then none left. So reset(4) gives a
        // round of five indices, 0 to 4.
        shuffler.reset(4);
        shuffler.markPlayed(2);

        HashSet<Integer> picked = new HashSet<>();
        int current = 2;
        for (int i = 0; i < 4; i++) {
            int next = shuffler.pickRandom(current);
            assertTrue("not the current track", next != current);
            assertTrue("not picked twice in a round", picked.add(next));
            current = next;
        }
        assertEquals(0, shuffler.remaining());
        // Once every index has been played, pickRandom returns -1 rather than repeating one.
        assertEquals(-1, shuffler.pickRandom(current));
    }

    @Test
    public void goingBackMakesTheTrackUnplayedAgain() {
        NoRepeatShuffler shuffler = new NoRepeatShuffler();
        // reset(1) covers indices 0 and 1. After both are marked, unmarking 1 makes it the only
        // unplayed index, so remaining is 1 and takeUnplayed returns it.
        shuffler.reset(1);
        shuffler.markPlayed(0);
        shuffler.markPlayed(1);
        shuffler.unmark(1);

        assertEquals(1, shuffler.remaining());
        assertEquals(1, shuffler.takeUnplayed());
    }
}
