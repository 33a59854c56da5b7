/*
 * Runs once the write-access request is settled and reloads the save-playlist fragment's file list
 * by restarting its loader, so a newly created playlist shows up.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.util.Callback;

class SavePlaylistCallback implements Callback
{
    final SavePlaylistFragment fragment;

    SavePlaylistCallback(SavePlaylistFragment savePlaylistFragment)
    {
        fragment = savePlaylistFragment;
    }

    @Override
    public void onComplete()
    {
        fragment.reloadFiles();
    }
}
