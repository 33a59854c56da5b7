/*
 * Writes the subtitle text computed by UpdateSubtitleRunnable into that runnable's TextView and is
 * posted to the UI thread.
 */
package prirelor.gmmp.fragments;

class SetTextRunnable implements Runnable {
    final String text;
    final UpdateSubtitleRunnable parent;

    SetTextRunnable(UpdateSubtitleRunnable updateSubtitleRunnable, String str) {
        this.parent = updateSubtitleRunnable;
        this.text = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.parent.v.setText(this.text);
    }
}
