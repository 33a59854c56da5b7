/*
 * Tag-edit callback that sets a file's rating to a fixed value. It asks for a save only when the
 * stored rating differs, so unchanged files are not rewritten, and it ignores errors.
 */
package prirelor.gmmp.data.backup;

import android.content.Context;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.errors.DetailException;
import prirelor.gmmp.util.TagCallback;

final class RatingUpdater extends TagCallback {
    final int rating;

    RatingUpdater(int rating) {
        this.rating = rating;
    }

    @Override
    public boolean shouldSave(Context context, Tag tag) {
        if (tag.getRating() != rating) {
            tag.setRating(rating);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onError(DetailException e) {

    }
}
