/*
 * On click, opens a popup menu anchored to the clicked view. The menu is filled by the fragment's
 * own onCreateOptionsMenu, and chosen items go back to the fragment through MenuItemListener.
 */
package prirelor.gmmp.views;

import android.support.v4.app.Fragment;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

public class MenuClickListener implements View.OnClickListener {
  Fragment fragment;

  public MenuClickListener(Fragment _fragment) {
    fragment = _fragment;
  }

  public void onClick(View v) {
    // A new menu is built on every click, so it reflects the fragment's state at that moment.
    final PopupMenu menu = new PopupMenu(fragment.getActivity(), v);
    MenuInflater inflater = menu.getMenuInflater();
    fragment.onCreateOptionsMenu(menu.getMenu(), inflater);

    menu.setOnMenuItemClickListener(new MenuItemListener(this));
    menu.show();
  }
}
