/*
 * Runs on the UI thread, where ArtistTextTask posts it, and sets the fragment's menu bar label to
 * the computed text.
 */
package prirelor.gmmp.fragments.split;

class ArtistTextUpdate implements Runnable {
  final String text;
  final ArtistTextTask task;

  ArtistTextUpdate(ArtistTextTask _task, String _text) {
    task = _task;
    text = _text;
  }

  @Override
  public void run() {
    // An unset label is skipped, and null text blanks the label.
    if (task.fragment.m_MenuBarText != null) {
      if (text != null) {
        task.fragment.m_MenuBarText.setText(text);
      } else {
        task.fragment.m_MenuBarText.setText("");
      }
    }
  }
}
