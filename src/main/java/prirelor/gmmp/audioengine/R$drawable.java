/*
 * Holds the drawable resource id constant for this package's icon.
 */
package prirelor.gmmp.audioengine;

public final class R$drawable {
    private R$drawable() {
    }

    public static final int icon = 2131166052;
}
