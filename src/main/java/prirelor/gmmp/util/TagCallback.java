package prirelor.gmmp.util;

import android.content.Context;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.errors.DetailException;

public abstract class TagCallback {
   /**
    * Return true to save this tag or false if you need to save it yourself.
    */
   public boolean shouldSave(Context context, Tag tag) {
      return false;
   }

   /**
    * Called after the tag has been closed.
    */
   public void onFinished(Context context, Tag tag) {
   }

   /**
    * Rethrowing makes editTags propagate the error unless a subclass overrides this method. That
    * requires DetailException to be unchecked.
    */
   public void onError(DetailException de) {
      throw de;
   }
}
