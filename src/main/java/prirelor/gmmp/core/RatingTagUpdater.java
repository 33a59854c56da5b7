/*
 * A tag callback that writes one fixed rating into the tag it receives and always asks for a save.
 * ActionHelper passes twice the star rating.
 */
package prirelor.gmmp.core;

import android.content.Context;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.util.TagCallback;

final class RatingTagUpdater extends TagCallback
{
  final int rating;

  RatingTagUpdater(int tRating)
  {
    this.rating = tRating;
  }

  @Override
  public boolean shouldSave(Context context, Tag tag)
  {
    tag.setRating(this.rating);
    return true;
  }
}
