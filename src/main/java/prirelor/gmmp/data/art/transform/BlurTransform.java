/*
 * Glide bitmap transformation that blurs album art with a RenderScript stack-blur script. blur
 * scales the source to 512 pixels wide, copies it into a mutable ARGB_8888 bitmap, runs a
 * horizontal and then a vertical pass over an allocation backed by that bitmap, and copies the
 * result back. One RenderScript context, created from the application context, is shared by every
 * blur call on this transform.
 */
package prirelor.gmmp.data.art.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransform extends BitmapTransformation {

    private Context context;
    private RenderScript renderScript;

    public BlurTransform(Context context) {
        super(Glide.get(context).getBitmapPool());
        this.context = context.getApplicationContext();
        renderScript = RenderScript.create(this.context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        if (toTransform != null) {
            return blur(toTransform);
        }

        return null;
    }

    public Bitmap blur(Bitmap original) {

        if (original == null)
            return null;

        float scale = 512f;

        Bitmap bitmap = Bitmap.createScaledBitmap(
                original,
                (int) scale,
                (int) (scale * ((float) original.getWidth() / (float) original.getHeight())),
                true);

        final int iterations = 85;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The scaled bitmap may be immutable, so a mutable ARGB_8888 copy is made for the
        // allocation to write the blurred pixels back into.
        Bitmap mutatedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        StackBlurScript theIntrinsic = new StackBlurScript(renderScript);

        Allocation tmpIn = Allocation.createFromBitmap(renderScript, mutatedBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);

        theIntrinsic.setInput(tmpIn);
        theIntrinsic.setWidth(width);
        theIntrinsic.setHeight(height);
        theIntrinsic.setIterations(iterations);


        // dataX lists each row index from 0 to height-1 for the horizontal pass, and dataY each
        // column index for the vertical pass; a 512x300 working bitmap gives 300 row indices and
        // 512 column indices.
        int dataX[] = new int[height];
        for (int i = 0; i < dataX.length; i++) {
            dataX[i] = i;
        }
        Allocation allocationX = Allocation.createSized(renderScript, Element.U32(renderScript),
                dataX.length, Allocation.USAGE_SCRIPT);
        allocationX.copyFrom(dataX);

        int dataY[] = new int[width];
        for (int i = 0; i < dataY.length; i++) {
            dataY[i] = i;
        }
        Allocation allocationY = Allocation.createSized(renderScript, Element.U32(renderScript),
                dataY.length, Allocation.USAGE_SCRIPT);
        allocationY.copyFrom(dataY);
        // The vertical pass runs after the horizontal one on the same allocation, so it works on
        // the already row-blurred pixels.
        theIntrinsic.blurHorizontal(allocationX);
        theIntrinsic.blurVertical(allocationY);

        tmpIn.copyTo(mutatedBitmap);

        return mutatedBitmap;
    }

    @Override
    public String getId() {
        // Glide uses this id to tell this transformation's cached results apart from others.
        return "StackBlurTransform.prirelor.gmmp.data.art.transform";
    }
}
