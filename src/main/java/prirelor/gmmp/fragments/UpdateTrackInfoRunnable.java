/*
 * Posted to the UI thread by LoadTrackInfoRunnable; it hands the parent's track, its tag, the file
 * name and the file details string to the fragment's updateMetadata.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.audioengine.Tag;

class UpdateTrackInfoRunnable implements Runnable {
    final String albumArt;
    final String name;
    final LoadTrackInfoRunnable parent;
    final Tag tag;

    UpdateTrackInfoRunnable(LoadTrackInfoRunnable loadTrackInfoRunnable, Tag tag, String str, String str2) {
        this.parent = loadTrackInfoRunnable;
        this.tag = tag;
        this.name = str;
        this.albumArt = str2;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.parent.fragment.updateMetadata(this.parent.item, this.tag, this.name, this.albumArt);
    }
}
