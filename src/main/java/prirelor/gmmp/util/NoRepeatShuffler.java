/*
 * Holds the queue indexes not yet played in the current round. reset fills the list; markPlayed,
 * takeUnplayed and pickRandom remove from it; unmark puts an index back at the end. The caller
 * decides when the round is over, for example when remaining reaches 0, and calls reset.
 */
package prirelor.gmmp.util;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shuffle without repeats: keeps the queue indexes not yet played in this round and picks the
 * next track among them.
 */
public class NoRepeatShuffler {
    private final ArrayList<Integer> unplayed = new ArrayList<>();
    private final Random random = new Random();

    /**
     * Starts a new round in which every index from 0 to maxIndex is unplayed; -1 gives an empty
     * round.
     */
    public void reset(int maxIndex) {
        unplayed.clear();
        for (int i = 0; i <= maxIndex; i++) {
            unplayed.add(i);
        }
    }

    public void markPlayed(int index) {
        // Integer.valueOf makes this remove(Object), which removes the value; remove(int) would
        // drop the entry at that position instead. An index that is not in the list is ignored.
        unplayed.remove(Integer.valueOf(index));
    }

    /**
     * Makes the index unplayed again, e.g. when going back in the history.
     */
    public void unmark(int index) {
        if (index >= 0 && !unplayed.contains(index)) {
            unplayed.add(index);
        }
    }

    public int remaining() {
        return unplayed.size();
    }

    /**
     * Takes the first unplayed index, or -1 when none is left.
     */
    public int takeUnplayed() {
        return unplayed.isEmpty() ? -1 : unplayed.remove(0);
    }

    /**
     * Takes a random unplayed index other than currentIndex (unless it is the only one left) and
     * marks it played; -1 when none is left.
     */
    public int pickRandom(int currentIndex) {
        if (unplayed.isEmpty()) {
            return -1;
        }
        int position = random.nextInt(unplayed.size());
        if (unplayed.get(position) == currentIndex && unplayed.size() > 1) {
            // Moves ahead by 1 to size-1 places, landing evenly on one of the other entries. E.g.
            // with unplayed [2, 5, 7] and current index 5 at position 1, (1+1+0 or 1) mod 3 gives
            // position 2 or 0.
            position = (position + 1 + random.nextInt(unplayed.size() - 1)) % unplayed.size();
        }
        return unplayed.remove(position);
    }
}
