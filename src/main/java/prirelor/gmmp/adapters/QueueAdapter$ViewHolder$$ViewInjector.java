/*
 * Fills the five view fields of a QueueAdapter$ViewHolder from a queue row layout and clears them
 * again. inject finds each id in source with findRequiredView, which fails with the quoted field
 * description when the id is absent, then castView casts the view to the field's type; Picker is
 * kept as a plain View. reset sets every field back to null.
 */
package prirelor.gmmp.adapters;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;

public class QueueAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector<QueueAdapter$ViewHolder> {
  @Override
  public void inject(ButterKnife.Finder finder, final QueueAdapter$ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.playlist_item_title, "field 'TitleText'");
    target.TitleText = finder.castView(view, R.id.playlist_item_title, "field 'TitleText'");
    view = finder.findRequiredView(source, R.id.playlist_item_artist, "field 'ArtistText'");
    target.ArtistText = finder.castView(view, R.id.playlist_item_artist, "field 'ArtistText'");
    view = finder.findRequiredView(source, R.id.playlist_item_trackduration, "field 'DurationText'");
    target.DurationText = finder.castView(view, R.id.playlist_item_trackduration, "field 'DurationText'");
    view = finder.findRequiredView(source, R.id.picker, "field 'Picker'");
    target.Picker = view;
    view = finder.findRequiredView(source, R.id.listitem_overflow_button, "field 'OverflowButton'");
    target.OverflowButton = finder.castView(view, R.id.listitem_overflow_button, "field 'OverflowButton'");
  }

  @Override
  public void reset(QueueAdapter$ViewHolder target) {
    target.TitleText = null;
    target.ArtistText = null;
    target.DurationText = null;
    target.Picker = null;
    target.OverflowButton = null;
  }
}
