/*
 * Holds integer resource ids for the app_name and hello strings.
 */
package prirelor.gmmp.audioengine;

public final class R$string {
    private R$string() {
    }

    public static final int app_name = 2131624017;
    public static final int hello = 2131624239;
}
