package prirelor.gmmp.fragments;

import prirelor.gmmp.loaders.GMFragmentLoader;
import prirelor.gmmp.util.Logger;

/**
 * Sleeps for one second before asking the loader to resume, so it blocks whichever thread runs it.
 */
class DelayedLoaderReset implements Runnable
{
    final NowPlayingFragment fragment;

    DelayedLoaderReset(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        try {
            // An interrupt only shortens the wait; the resume still goes ahead.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            Logger.error("NowPlayingFragment", e.getMessage());
        }

        if (!GMFragmentLoader.isDestroyed()) {
            GMFragmentLoader.getInstance().requestResume();
        }

        // This is cleared on every path, including when the loader was already destroyed.
        fragment.updateRunnable = null;
    }
}
