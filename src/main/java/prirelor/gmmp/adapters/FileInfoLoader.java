/*
 * Background job that fills a FileInfoHolder for one file in a BrowserListAdapter row. It sets the
 * extension, the size in megabytes, a cue-sheet flag and, when readTags is set, a name taken from
 * the tags. It then stores the holder in the owner's statsCache and posts a FileInfoUpdater to the
 * UI thread.
 */
package prirelor.gmmp.adapters;

import android.view.View;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.StringUtil;

import java.io.File;

class FileInfoLoader implements Runnable {

    final boolean readTags;
    final BrowserListAdapter owner;
    final File file;
    final View itemView;
    final FileInfoHolder info;

    FileInfoLoader(BrowserListAdapter owner, View itemView, File file, FileInfoHolder info, boolean readTags) {
        this.owner = owner;
        this.itemView = itemView;
        this.file = file;
        this.info = info;
        this.readTags = readTags;
    }

    @Override
    public void run() {
        BrowserListAdapter$ViewHolderFile holder = (BrowserListAdapter$ViewHolderFile) itemView.getTag();

        // Nothing is done if the row view has been rebound to another file since this job was
        // queued.
        if (holder.boundFile.equals(this.file)) {
            info.extension = StringUtil.getFileExtension(info.name).toUpperCase();
            // Size is bytes divided by 1048576, to two decimals. For example, 3145728 bytes gives
            // "3.00" plus the mb string; the decimal mark follows the default locale.
            info.size = String.format("%.2f%s", (float) file.length() / (1048576.0f), owner.getContext().getString(R.string.mb));

            Tag tag = new Tag(file.getAbsolutePath());

            info.hasCuesheet = !"".equals(tag.getCuesheet());

            if (readTags) {
                String artist = tag.getArtist();
                String title = tag.getTrackName();
                String trackNo = (tag.getTrackNo() > 0 ? tag.getTrackNo() + ". " : "");
                // The name changes only when both artist and title are non-empty, for example "3.
                // Artist - Title".
                if (!"".equals(artist) && !"".equals(title))
                    info.name = trackNo + artist + " - " + title;
            }

            owner.statsCache.put(file, info);
            owner.getActivity().runOnUiThread(new FileInfoUpdater(this, holder));
        }
    }
}
