/*
 * Holds integer resource ids for four button views, numbered consecutively.
 */
package prirelor.gmmp.audioengine;

public final class R$id {
    private R$id() {
    }

    public static final int button1 = 2131230770;
    public static final int button2 = 2131230771;
    public static final int button3 = 2131230772;
    public static final int button4 = 2131230773;
}
