/*
 * Positive-button handler for the lyric download dialog. It opens the recommended download through
 * LyricSettings, passing true only when DeviceUtils reports store type 2 for the owner's activity.
 */
package prirelor.gmmp.data;

import android.content.DialogInterface;

import com.lyrics.download.LyricSettings;
import prirelor.gmmp.util.DeviceUtils;

class RecommendedClickListener implements DialogInterface.OnClickListener {
    final LyricDownloadPrompt owner;

    RecommendedClickListener(LyricDownloadPrompt owner) 
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LyricSettings.openRecommendedDownload(owner.activity, DeviceUtils.getStoreType(owner.activity) == 2);
    }
}
