/*
 * Shows the now-playing screen as a lockscreen, reusing NowPlayingFragment with its own layout. On
 * creation it wires the unlock button and attaches the background image views to the shared
 * BackgroundManager. The first stop after that attach sets pendingUpdate, and destroying the view
 * detaches and clears the background before the holder is reset.
 */
package prirelor.gmmp.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.util.ViewUtil;

public class LockscreenFragment extends NowPlayingFragment {

    /**
     * True from onActivityCreated until the next onStop, so pendingUpdate is set at most once per
     * attach.
     */
    private boolean hasAttached;

    private LockscreenFragment$ViewHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_lockscreen, null, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isActive = true;

        holder = new LockscreenFragment$ViewHolder(rootView);
        holder.unlockButton.setOnClickListener(new LockscreenCancelListener(this));

        // show the background and hand both background views to the manager
        holder.background.setVisibility(View.VISIBLE);
        BackgroundManager.getInstance().attach(getActivity(), holder.background, holder.crossfadeBackground);

        hasAttached = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        ViewUtil.hideKeyboard(getActivity(), rootView);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (hasAttached) {
            pendingUpdate = true;
            hasAttached = false;
        }
    }

    @Override
    public void onDestroyView() {
        // The background is detached and cleared first, because ButterKnife.reset below nulls the
        // holder's fields.
        BackgroundManager.getInstance().detach(holder.background);
        ViewUtil.setImageSafe(holder.background, (Drawable) null);
        super.onDestroyView();
        ButterKnife.reset(holder);
        holder = null;
    }

    /**
     * An empty override, so this inherited hook does nothing on the lockscreen.
     */
    @Override
    protected void jumpToPlaying() {
    }

}
