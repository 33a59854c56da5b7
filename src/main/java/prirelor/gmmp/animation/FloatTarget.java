/*
 * A single-method callback: setValue receives each new animated value.
 */
package prirelor.gmmp.animation;

/**
 * Receives each frame's value of a float animation.
 */
public interface FloatTarget {
    void setValue(float value);
}
