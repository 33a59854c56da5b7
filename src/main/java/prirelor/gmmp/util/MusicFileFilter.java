/*
 * Accepts directories according to a flag, and other files whose extension is in an enabled group:
 * music extensions from MusicService, playlist extensions from Playlist, and cue extensions from
 * CueFile, which matchArtTypes enables. The flags are fixed at construction, but the exclusion set
 * can be replaced at any time.
 */
package prirelor.gmmp.util;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.data.cue.CueFile;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;

public class MusicFileFilter implements FileFilter {
   /**
    * Checked with contains, so entries match only when they equal the tested File; null means
    * nothing is excluded.
    */
   HashSet excludedFiles;
   boolean matchExtraTypes;
   boolean matchMusicTypes;
   boolean acceptDirectories;
   boolean matchArtTypes;

   public MusicFileFilter() {
      this(true, false, true, false);
   }

   public MusicFileFilter(boolean matchMusicTypes, boolean matchExtraTypes, boolean acceptDirectories, boolean matchArtTypes) {
      this.matchExtraTypes = matchExtraTypes;
      this.matchMusicTypes = matchMusicTypes;
      this.acceptDirectories = acceptDirectories;
      this.matchArtTypes = matchArtTypes;
   }

   public MusicFileFilter(boolean matchMusicTypes, boolean matchExtraTypes) {
      this(matchMusicTypes, matchExtraTypes, true, false);
   }

   public MusicFileFilter(boolean matchMusicTypes, boolean matchExtraTypes, boolean acceptDirectories) {
      this(matchMusicTypes, matchExtraTypes, acceptDirectories, false);
   }

   public void setExcludedFiles(HashSet newFiles) {
      excludedFiles = newFiles;
   }

   public boolean accept(File file) {
      // Directories return before the exclusion check, so the exclusion set never affects them.
      if (file.isDirectory()) {
         return acceptDirectories;
      }
      if (excludedFiles != null && excludedFiles.contains(file)) {
         return false;
      }
      String filePath = file.toString();

      // && binds tighter than ||, so each extension group counts only when its own flag is set;
      // with the default flags, for example, a playlist file is rejected.
      return matchMusicTypes && StringUtil.hasExtensionIn(filePath, MusicService.SUPPORTED_EXTENSIONS) || matchExtraTypes && StringUtil.hasExtensionIn(filePath, Playlist.PLAYLIST_EXTENSIONS) || matchArtTypes && StringUtil.hasExtensionIn(filePath, CueFile.CUE_EXTENSIONS);
   }
}
