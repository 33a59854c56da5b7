package prirelor.gmmp.audioengine;

/**
 * Wrapper class for resource IDs.
 */
public final class R {
    private R() {
    }
}
