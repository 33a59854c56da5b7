/*
 * Static view helpers: image swaps that drop the old drawable's callback, delete-confirmation and
 * seek bar dialogs created with com.caldelix.holoaccent.a.b_2, a one-time effects warning,
 * keyboard hiding, Glide album-art loading, tiny solid-colour bitmaps and fast-scroll toggles. The
 * seek bar dialogs encode a min..max range as step counts from zero on the bar, and
 * SeekBarListener or PlusMinusSeekBarListener decode them before the callback sees a value.
 */
package prirelor.gmmp.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.art.AlbumArtRequest;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.theme.ThemeHelper;

import java.io.File;

public class ViewUtil {
   public static void setImageSafe(ImageView imageView, Drawable newImage) {
      try {
         clearDrawable(imageView);

         imageView.setImageDrawable(newImage);
      } catch (OutOfMemoryError oom) {
         Logger.logError("ViewUtil", "Image failed to load. Out of memory");
      }
   }

   public static void clearDrawable(ImageView imageView) {
      // Only the callback link is cut; the drawable stays on the view until the caller replaces
      // it.
      Drawable image = imageView.getDrawable();

      if (image != null) {
         // remove drawable callback reference to the imageview
         image.setCallback(null);
      }
   }

   public static void setBitmapSafe(ImageView view, Bitmap newImage) {
      try {
         clearDrawable(view);

         if (newImage != null) {
            view.setImageBitmap(newImage);
         } else {
            view.setImageDrawable(null);
         }
      } catch (OutOfMemoryError oom) {
         Logger.logError("ViewUtil", "Image failed to load. Out of memory");
      }
   }

   public static void confirmDelete(Context context, File file, final FileDeleteCallback deleteCallback) {
      // The preference defaults to false, so unless it is set a dialog is shown instead of
      // deleting at once.
      boolean deleteWithoutConfirmation = PreferenceUtil.getBoolean(context,
              "browser_delete_without_confirmation",
              false);

      if (deleteWithoutConfirmation) {
         deleteCallback.deleteFile(file);
      } else {
         com.caldelix.holoaccent.a.b_2 dialog = new com.caldelix.holoaccent.a.b_2(context);

         // delete_folder or delete_file is picked by whether the path is a directory.
         if (file.isDirectory()) {
            dialog.a(context.getString(R.string.delete_folder));
         } else {
            dialog.a(context.getString(R.string.delete_file));
         }

         String form = context.getString(R.string.delete_warning);
         // delete_warning is a format string filled with the absolute path, e.g.
         // /storage/Music/a.mp3.
         String text = String.format(form, file.getAbsolutePath());

         dialog.b(text);

         // DeleteConfirmListener calls deleteFile when clicked; comp_no gets a null listener, so
         // deleteFile is reached only through comp_yes.
         dialog.a(context.getString(R.string.comp_yes), new DeleteConfirmListener(deleteCallback, file));
         dialog.b(context.getString(R.string.comp_no), null);

         dialog.a().show();
      }
   }

   public static void showNowPlayingIfMatches(Context context, Class clazz) {
      // This compares class objects by identity, so subclasses of NowPlayingFragment and all other
      // classes post nothing.
      if (clazz == NowPlayingFragment.class) {
         BundleEvent.post(0, null);
      }
   }

   public static void showSeekBarDialog(final Context context,
                                         final SeekBarCallback callback,
                                         int min, int max, int step, int value, int titleId, String valueText) {
      com.caldelix.holoaccent.a.b_2 dialogBuilder = new com.caldelix.holoaccent.a.b_2(context);
      View dialogView = ThemeHelper.inflate(context, R.layout.dialog_pref_seek_bar, null, false);

      dialogBuilder.a(titleId);

      SeekBar seekBar = ButterKnife.findById(dialogView, R.id.seek_bar_preference_seek_bar);

      // Progress counts steps from min: min 10, max 100 and step 5 give a bar max of (100-10)/5 =
      // 18, and value 35 gives progress (35-10)/5 = 5. Integer division drops remainders, and a
      // step of 0 throws ArithmeticException.
      seekBar.setMax((max - min) / step);
      seekBar.setProgress((value - min) / step);

      final TextView valueView = ButterKnife.findById(dialogView, R.id.seek_bar_preference_text);
      // setProgress ran before any listener was attached, so the starting value reaches no
      // callback; valueText supplies the first label.
      valueView.setText(valueText);

      // SeekBarListener decodes progress as progress*step + min, so progress 5 reaches the
      // callback and updateValueText as 5*5+10 = 35.
      seekBar.setOnSeekBarChangeListener(new SeekBarListener(step, min, callback, valueView));

      dialogBuilder.a(dialogView);
      dialogBuilder.a(context.getString(R.string.ok), callback);

      // SeekBarCancelListener sends a click on the cancel label to callback.onCancel, the same
      // method that the callback's DialogInterface.OnCancelListener side declares.
      dialogBuilder.b(context.getString(R.string.cancel), new SeekBarCancelListener(callback));
      dialogBuilder.a(callback);
      dialogBuilder.a().show();
   }

   public static void showSeekBarPlusMinusDialog(final Context context,
                                                 final SeekBarPlusMinusCallback callback,
                                                 int min, int max, int step, int value, int titleId, String valueText) {

      com.caldelix.holoaccent.a.b_2 dialogBuilder = new com.caldelix.holoaccent.a.b_2(context);
      // Same range encoding as showSeekBarDialog, using a layout with extra minus and plus
      // buttons.
      View dialogView = ThemeHelper.inflate(context, R.layout.dialog_pref_seek_bar_plus_minus, null, false);

      dialogBuilder.a(titleId);

      SeekBar seekBar = ButterKnife.findById(dialogView, R.id.seek_bar_preference_seek_bar);

      seekBar.setMax((max - min) / step);
      seekBar.setProgress((value - min) / step);

      final TextView valueView = ButterKnife.findById(dialogView, R.id.seek_bar_preference_text);

      valueView.setText(valueText);

      ImageButton minusButton = ButterKnife.findById(dialogView, R.id.seek_minus_button);
      ImageButton plusButton = ButterKnife.findById(dialogView, R.id.seek_plus_button);

      // The click listeners only pass valueView and seekBar on to onMinusClick and onPlusClick;
      // changing the progress is left to the callback.
      minusButton.setOnClickListener(new MinusClickListener(callback, valueView, seekBar));

      plusButton.setOnClickListener(new PlusClickListener(callback, valueView, seekBar));
      seekBar.setOnSeekBarChangeListener(new PlusMinusSeekBarListener(step, min, callback, valueView));

      dialogBuilder.a(dialogView);
      dialogBuilder.a(context.getString(R.string.ok), callback);

      // PlusMinusCancelListener routes a click on the cancel label to callback.onCancel.
      dialogBuilder.b(context.getString(R.string.cancel), new PlusMinusCancelListener(callback));
      dialogBuilder.a(callback);
      dialogBuilder.a().show();
   }

   public static void showEffectsWarning(Activity activity) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
      // The flag is stored before the dialog is built; once the preference reads true, later calls
      // skip the dialog.
      boolean shownAlready = preferences.getBoolean("show_effects_warning", false);

      if (!shownAlready) {
         PreferenceUtil.putBoolean(preferences, "show_effects_warning", true);
         com.caldelix.holoaccent.a.b_2 dialogBuilder = new com.caldelix.holoaccent.a.b_2(activity);

         dialogBuilder.a(R.string.warning);
         dialogBuilder.b(R.string.effects_warning);
         dialogBuilder.a(R.string.ok, null);
         dialogBuilder.b();
      }
   }

   public static void hideKeyboard(Context context, View view) {
      // A null view skips the call; failures to look up the service or hide the keyboard are
      // logged rather than thrown.
      if (view != null) {
         try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
         } catch (Exception e) {
            Logger.logException("ViewUtil", e);
         }
      }
   }

   public static void loadAlbumArt(AlbumArtRequest request) {
      try {
         // Returning early avoids starting a Glide load for a destroyed Activity; contexts that
         // are not an Activity skip this check.
         if (request.context instanceof Activity) {
            Activity activity = (Activity) request.context;

            if (activity.isDestroyed()) {
               return;
            }
         }

         // With an artist the model is an ArtSource; without one, an active request is loaded as
         // its own model. Every branch uses list_album_cover as the placeholder.
         if (request.artist != null) {
            ArtSource artSource = new ArtSource(request.artist);

            Glide.with(request.context).load(artSource).placeholder(R.drawable.list_album_cover).into(request.imageView);
         } else if (request.active) {
            Glide.with(request.context).load(request).placeholder(R.drawable.list_album_cover).into(request.imageView);
         } else {
            Glide.with(request.context).load(request.artist).placeholder(R.drawable.list_album_cover).into(request.imageView);
         }
      } catch (Exception e) {
         Logger.logException("ViewUtil", e);
      }
   }

   public static Bitmap createColorBitmap(int color) {
      Bitmap image = null;

      try {
         // A 2x2 ARGB_8888 bitmap filled with the colour, e.g. 0xFF00FF00 gives opaque green; any
         // Exception yields null, so callers must check for null.
         image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);

         Canvas canvas = new Canvas(image);

         canvas.drawColor(color);
      } catch (Exception e) {
         return null;
      }

      return image;
   }

   public static void disableFastScroll(ListView listView) {
      listView.setFastScrollEnabled(false);
   }

   public static void enableFastScroll(ListView listView) {
      listView.setFastScrollEnabled(true);
   }
}
