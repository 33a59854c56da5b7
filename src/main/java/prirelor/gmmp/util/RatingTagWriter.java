package prirelor.gmmp.util;

import android.content.Context;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.MusicService;

final class RatingTagWriter extends TagCallback {
   final float rating;
   final MusicService service;
   final String path;

   RatingTagWriter(float rating, MusicService service, String path) {
      this.rating = rating;
      this.service = service;
      this.path = path;
   }

   /**
    * Return true to save this tag or false if you need to save it yourself.
    */
   @Override
   public boolean shouldSave(Context context, Tag tag) {
      // The rating is doubled and truncated: 3.5 becomes 7, and 2.25 becomes 4.
      tag.setRating((int) (rating * 2));
      TagWriter.saveTagPreservingPosition(service, tag, path);

      // False because the tag was saved above, so editTags must not save it again.
      return false;
   }
}
