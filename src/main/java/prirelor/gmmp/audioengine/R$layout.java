/*
 * Holds the integer resource id constant for the main layout.
 */
package prirelor.gmmp.audioengine;

public final class R$layout {
    private R$layout() {
    }

    public static final int main = 2131427452;
}
