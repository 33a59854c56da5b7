/*
 * Blurs a bitmap held in a RenderScript Allocation on the CPU. Each pass copies the allocation
 * into a Bitmap, takes a triangle-weighted average per pixel along rows or columns, and copies the
 * result back. Input, width, height and radius must be set before a pass, and width and height
 * must match the allocation. Running the horizontal pass and then the vertical one gives a
 * two-dimensional blur, since the second pass reads what the first wrote.
 */
package prirelor.gmmp.data.art.transform;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Stack blur of a bitmap allocation: each pass spreads every pixel over its row (horizontal) or
 * column (vertical) with weights falling off linearly to the radius set by setIterations. The
 * passes read and write the input allocation.
 */
class StackBlurScript {
    private Allocation input;
    private int width;
    private int height;
    private int radius;

    StackBlurScript(RenderScript renderScript) {
    }

    void setInput(Allocation input) {
        this.input = input;
    }

    void setWidth(int width) {
        this.width = width;
    }

    void setHeight(int height) {
        this.height = height;
    }

    void setIterations(int radius) {
        this.radius = radius;
    }

    /** Blurs the rows; the allocation holds the row indices. */
    void blurHorizontal(Allocation rows) {
        blur(true);
    }

    /** Blurs the columns; the allocation holds the column indices. */
    void blurVertical(Allocation columns) {
        blur(false);
    }

    private void blur(boolean horizontal) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        input.copyTo(bitmap);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // A separate output array keeps every average built only from pixels not yet blurred in
        // this pass.
        int[] out = new int[pixels.length];

        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                long a = 0, r = 0, g = 0, b = 0, total = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Positions past the border read the edge pixel, so it counts once for each
                    // step beyond the edge.
                    int j = Math.min(length - 1, Math.max(0, i + k));
                    int p = horizontal ? pixels[line * width + j] : pixels[j * width + line];
                    // Weights rise to radius + 1 at the centre: radius 2 gives 1, 2, 3, 2, 1,
                    // total 9, and radius 0 copies each pixel unchanged.
                    int weight = radius + 1 - Math.abs(k);
                    a += ((p >>> 24) & 0xff) * weight;
                    r += ((p >> 16) & 0xff) * weight;
                    g += ((p >> 8) & 0xff) * weight;
                    b += (p & 0xff) * weight;
                    total += weight;
                }
                int index = horizontal ? line * width + i : i * width + line;
                // Each channel's average is truncated by integer division.
                out[index] = (int) (a / total) << 24 | (int) (r / total) << 16 | (int) (g / total) << 8 | (int) (b / total);
            }
        }

        bitmap.setPixels(out, 0, width, 0, 0, width, height);
        input.copyFrom(bitmap);
    }
}
