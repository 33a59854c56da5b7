/*
 * Picks which of the four thumb looks SliderControlDrawable draws.
 */
package prirelor.gmmp.drawable;

/**
 * The state a slider thumb is drawn for.
 */
public enum SliderControlState {
    NORMAL, FOCUSED, PRESSED, DISABLED
}
