/*
 * Holds the array it is given; the lines are neither copied nor parsed here.
 */
package prirelor.gmmp.data.cue;

/**
 * Sheet lines that stand outside any TRACK entry, kept as read so the entry order is preserved.
 */
class RawCueTrack {
    final String[] lines;

    RawCueTrack(String[] lines) {
        this.lines = lines;
    }
}
