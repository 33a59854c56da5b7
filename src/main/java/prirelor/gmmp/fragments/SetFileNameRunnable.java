/*
 * Writes a file name computed by UpdateFileNameRunnable into that runnable's TextView and is
 * posted to the UI thread.
 */
package prirelor.gmmp.fragments;

class SetFileNameRunnable implements Runnable {
    final String text;
    final UpdateFileNameRunnable parent;

    SetFileNameRunnable(UpdateFileNameRunnable updateFileNameRunnable, String str) {
        this.parent = updateFileNameRunnable;
        this.text = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.parent.v.setText(this.text);
    }
}
