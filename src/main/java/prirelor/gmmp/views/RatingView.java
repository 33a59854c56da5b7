/*
 * Shows a rating as five StarDrawable images whose fill is set from a float. The stars start
 * invisible and unattached: setStarLayoutParams adds them to the layout, and setRating sets each
 * fill and makes them visible.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.drawable.StarDrawable;

public class RatingView extends LinearLayout {
    float rating;
    ImageView[] starViews;

    public RatingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initStars(context);
    }

    private void initStars(Context context) {
        this.rating = 0;

        this.starViews = new ImageView[5];
        for (int i = 0; i < 5; i++) {
            this.starViews[i] = new ImageView(context);
            this.starViews[i].setAdjustViewBounds(true);
            this.starViews[i].setImageDrawable(new StarDrawable(context));
            this.starViews[i].setVisibility(View.INVISIBLE);
        }

        setContentDescription(context.getString(R.string.rating));
    }

    /**
     * Call this once: each call adds all five stars, and adding a view that already has a parent
     * throws.
     */
    public void setStarLayoutParams(LayoutParams layoutParams) {
        for (int i = 0; i < 5; i++) {
            this.starViews[i].setLayoutParams(layoutParams);
            addView(this.starViews[i]);
        }
        requestLayout();
    }

    public float getRating() {
        return this.rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        int fullStars = (int) rating;
        // This is 1 when there is any fractional part, which gives one half-filled star: 3.5 or
        // 3.2 fill stars 0–2, half-fill star 3 and leave star 4 empty, while ratings of 5 or more
        // fill all five.
        int i = rating - ((float) fullStars) > 0.0f ? 1 : 0;
        for (int i2 = 0; i2 < 5; i2++) {
            StarDrawable starDrawable = (StarDrawable) this.starViews[i2].getDrawable();
            if (i2 >= fullStars) {
                if (i2 >= fullStars + i) {
                    starDrawable.setFill(0.0f);
                } else {
                    starDrawable.setFill(0.5f);
                }
            } else {
                starDrawable.setFill(1.0f);
            }
            this.starViews[i2].setVisibility(View.VISIBLE);
            this.starViews[i2].invalidate();
        }
    }
}
