package prirelor.gmmp.activities;

/**
 * Mutable pair of ints with public fields.
 */
class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
