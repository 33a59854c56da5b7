/*
 * Fills PlaylistName and OverflowButton of a SmartPlaylistAdapter$ViewHolder by id, failing with
 * the quoted field description when an id is absent and casting each view to its field type; reset
 * sets both fields back to null.
 */
package prirelor.gmmp.adapters;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;

public class SmartPlaylistAdapter$ViewHolder$$ViewInjector implements ButterKnife.Injector<SmartPlaylistAdapter$ViewHolder> {
  @Override
  public void inject(ButterKnife.Finder finder, final SmartPlaylistAdapter$ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.smart_playlist_name, "field 'PlaylistName'");
    target.PlaylistName = finder.castView(view, R.id.smart_playlist_name, "field 'PlaylistName'");
    view = finder.findRequiredView(source, R.id.listitem_overflow_button, "field 'OverflowButton'");
    target.OverflowButton = finder.castView(view, R.id.listitem_overflow_button, "field 'OverflowButton'");
  }

  @Override
  public void reset(SmartPlaylistAdapter$ViewHolder target) {
    target.PlaylistName = null;
    target.OverflowButton = null;
  }
}
