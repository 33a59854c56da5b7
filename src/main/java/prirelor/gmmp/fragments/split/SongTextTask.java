package prirelor.gmmp.fragments.split;

/**
 * Builds the song title on a worker thread, then hands it to the UI thread.
 */
class SongTextTask implements Runnable {
  final SplitSongsFragment fragment;
  final int count;
  final int type;

  SongTextTask(SplitSongsFragment _fragment, int _type, int _count) {
    fragment = _fragment;
    type = _type;
    count = _count;
  }

  @Override
  public void run() {
    final String text = fragment.getTitle(type, count);
    fragment.getActivity().runOnUiThread(new SongTextUpdate(this, text));
  }
}
