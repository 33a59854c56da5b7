package prirelor.gmmp.fragments;

import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.ui.touch.ClickHandler;

/**
 * Maps action ids to Now Playing commands. It returns true when the id is handled and false for
 * any id without a case.
 */
class FragmentKeyListener implements ClickHandler
{
    final NowPlayingFragment fragment;

    FragmentKeyListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleGesture(int actionId) {
        switch (actionId) {
            case 10:
                fragment.toggleFullScreen();
                return true;
            case 36:
                fragment.showVolumeDialog();
                return true;
            case 13:
                fragment.jumpToPlaying();
                return true;
            case 14:
                fragment.showLyrics();
                return true;
            case 15:
                fragment.toggleAuxViews();
                return true;
            case 16:
                fragment.showAddToPlaylistDialog();
                return true;
            case 17:
                fragment.chooseAlbumArt();
                return true;
            case 19:
                fragment.showDeleteDialog();
                return true;
            case 20:
                fragment.openTagEditor();
                return true;
            case 21:
                fragment.showSleepTimerDialog();
                return true;
            case 22:
                fragment.showJumpToTimeDialog();
                return true;
            case 23:
                fragment.showRatingDialog();
                return true;
            // Ids 27 to 31 pass types 0 to 4 to startJumpToPlaying, with no track.
            case 27:
                fragment.startJumpToPlaying(null, 0);
                return true;
            case 28:
                fragment.startJumpToPlaying(null, 1);
                return true;
            case 29:
                fragment.startJumpToPlaying(null, 2);
                return true;
            case 30:
                fragment.startJumpToPlaying(null, 3);
                return true;
            case 31:
                fragment.startJumpToPlaying(null, 4);
                return true;
            // Ids 41 to 45 are forwarded as bundle events 5 to 9, with no payload.
            case 41:
                BundleEvent.post(5, null);
                return true;
            case 42:
                BundleEvent.post(6, null);
                return true;
            case 43:
                BundleEvent.post(7, null);
                return true;
            case 44:
                BundleEvent.post(8, null);
                return true;
            case 45:
                BundleEvent.post(9, null);
                return true;
            default:
                return false;
        }
    }
}
