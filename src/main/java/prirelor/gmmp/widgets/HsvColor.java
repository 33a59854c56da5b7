/*
 * Holds an alpha value plus hue, saturation and value in a three-element array.
 */
package prirelor.gmmp.widgets;

class HsvColor {
    public int alpha;
    public float[] hsv = new float[3];

    public HsvColor(int alpha, float h, float s, float v) {
        this.alpha = alpha;
        this.hsv[0] = h;
        this.hsv[1] = s;
        this.hsv[2] = v;
    }
}
