/*
 * Holds one candidate artwork image: its address, whether it is a local file, and its pixel width
 * and height.
 */
package prirelor.gmmp.artwork;

public class ArtworkImage {

    public final boolean isLocal;
    public final String url;
    public final int width;
    public final int height;

    public ArtworkImage(boolean isLocal, String url, int width, int height) {
        this.isLocal = isLocal;
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
