/*
 * Only the action id is passed, so each handler acts on its own screen's state.
 */
package prirelor.gmmp.ui.touch;

/**
 * Runs a gesture's action id on the screen it was made on; returns false for an id it does not
 * handle.
 */
public interface ClickHandler {
    boolean handleGesture(int actionId);
}
