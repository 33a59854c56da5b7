/*
 * A mutable pair of counters with no behaviour; both start at 0.
 */
package prirelor.gmmp.data.cue;

/**
 * The slice of a sheet's tracks that belong to one audio file: index of the first and how many.
 */
class TrackRange {
    int startIndex;
    int count;
}
