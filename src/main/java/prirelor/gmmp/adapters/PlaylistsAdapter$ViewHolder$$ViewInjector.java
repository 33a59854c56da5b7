/*
 * Fills NameText and OverflowButton of a PlaylistsAdapter$ViewHolder by id, failing with the
 * quoted field description when an id is absent and casting each view to its field type; reset
 * sets both fields back to null.
 */
package prirelor.gmmp.adapters;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;

public class PlaylistsAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector<PlaylistsAdapter$ViewHolder> {
  @Override
  public void inject(ButterKnife.Finder finder, final PlaylistsAdapter$ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.playlist_file_listitem_name, "field 'NameText'");
    target.NameText = finder.castView(view, R.id.playlist_file_listitem_name, "field 'NameText'");
    view = finder.findRequiredView(source, R.id.listitem_overflow_button, "field 'OverflowButton'");
    target.OverflowButton = finder.castView(view, R.id.listitem_overflow_button, "field 'OverflowButton'");
  }

  @Override
  public void reset(PlaylistsAdapter$ViewHolder target) {
    target.NameText = null;
    target.OverflowButton = null;
  }
}
