/*
 * Pager adapter that shows ArtworkImage items, one ImageView per page, loaded with Glide. Each new
 * ImageView is both the page view and the key object returned to the pager. That is why
 * isViewFromObject compares identity and destroyItem removes that same view.
 */
package prirelor.gmmp.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import prirelor.gmmp.activities.ImageSelectorActivity;
import prirelor.gmmp.artwork.ArtworkImage;
import prirelor.gmmp.data.art.loader.ArtSource;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList items;

    public ImagePagerAdapter(ImageSelectorActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * instantiateItem uses the activity both for the new ImageView and for Glide, and this clears
     * it.
     */
    public void detach() {
        this.activity = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(activity);
        ArtworkImage item = (ArtworkImage) this.items.get(position);

        // Pages are square, sized to the smaller container side, with the image scaled to fit
        // inside.
        int minDim = Math.min(container.getWidth(), container.getHeight());

        img.setLayoutParams(new ViewGroup.LayoutParams(minDim, minDim));
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Local items load through ArtSource and remote ones from the URL string. An item without
        // a URL leaves the view empty.
        if (item.url != null) {
            if (item.isLocal) {
                Glide.with(activity).load(new ArtSource(item.url)).into(img);
            } else {
                Glide.with(activity).load(item.url).into(img);
            }
        }

        (container).addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        (container).removeView((ImageView) view);
    }

    public ArtworkImage getItem(int position) {
        // Positions outside the list give null instead of an exception.
        if (position < items.size() && position >= 0) {
            return (ArtworkImage) items.get(position);
        }
        return null;
    }
}
