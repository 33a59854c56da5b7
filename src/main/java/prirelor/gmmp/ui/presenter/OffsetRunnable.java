/*
 * Saves a rating value through TagWriter for the track held by a LibraryRatingDialogListener. The
 * listener's presenter activity, music service, id and name are read at run time, not when the
 * runnable is built.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.util.TagWriter;

class OffsetRunnable implements Runnable {
    final LibraryRatingDialogListener presenter;
    final float offset;

    OffsetRunnable(LibraryRatingDialogListener listener, float f) {
        presenter = listener;
        offset = f;
    }

    @Override
    public void run() {
        TagWriter.saveRating(
                presenter.presenter.getActivity(), presenter.presenter.getMusicService(), presenter.id, presenter.name, offset);
    }

}
