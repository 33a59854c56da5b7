/*
 * Records a list's scroll position as the first visible item plus that row's pixel offset from the
 * top, and can reapply it later with setSelectionFromTop.
 */
package prirelor.gmmp.views;

import android.view.View;
import android.widget.ListView;

public class ListScrollState {
  private int position;
  private int offset;

  public ListScrollState(int pos, int off) {
    position = pos;
    offset = off;
  }

  public ListScrollState(ListView list) {
    position = list.getFirstVisiblePosition();

    // Child 0 is the first visible row. Its top is negative when the row is partly scrolled off.
    // With no children the offset is 0.
    View list_child = list.getChildAt(0);
    if (list_child == null) {
      offset = 0;
    } else {
      offset = list_child.getTop();
    }
  }

  public int getPosition() {
    return position;
  }

  public int getOffset() {
    return offset;
  }

  public void restore(ListView list) {
    list.setSelectionFromTop(position, offset);
  }
}
