/*
 * Song library view built on MusicLibraryFragment. It gives the base class library type 5000 and
 * root stage 3, takes its title from the ui_quicknav_name_4 preference with the song string as
 * fallback, and saves base state only when applySavedState returns true.
 */
package prirelor.gmmp.fragments;

import android.os.Bundle;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.PreferenceUtil;

public class SongFragment extends MusicLibraryFragment
{
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (applySavedState(outState))
        {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public String getTitle()
    {
        return PreferenceUtil.getString(getActivity(),
                "ui_quicknav_name_4", getString(R.string.song));
    }

    @Override
    protected int getLibraryType()
    {
        return 5000;
    }

    @Override
    protected int getRootStage()
    {
        return 3;
    }
}
