/*
 * Lets queued fragments start their loading one at a time. enqueue adds a fragment, and when none
 * is active and the loader is not paused, dispatchNext hands it this loader through onLoaderReady;
 * the fragment's onFragmentDone frees the slot and starts the next one. Pause and resume travel as
 * handler messages, so they apply after the message is handled. One lazily created instance is
 * shared until destroy clears it.
 */
package prirelor.gmmp.loaders;

import android.os.Handler;
import android.support.v4.app.Fragment;

import prirelor.gmmp.fragments.ActivityHost;
import prirelor.gmmp.fragments.callbacks.FragmentCallbacks;
import prirelor.gmmp.util.Logger;

import java.util.LinkedList;
import java.util.Queue;

public class GMFragmentLoader implements LoaderCallback
{
    private FragmentCallbacks activeFragment;
    private Handler handler;
    private Queue pending = new LinkedList();
    private static GMFragmentLoader instance;

    private boolean paused = false;

    private GMFragmentLoader()
    {
        try
        {
            // The no-argument Handler constructor throws on a thread without a Looper; handler
            // then stays null, and requestPause and requestResume do nothing.
            handler = new FragmentLoaderHandler(this);
        }
        catch (Exception e)
        {
            Logger.error("GMFragmentLoader", e);
            handler = null;
        }
    }

    final void pause()
    {
        paused = true;
    }

    final void resume()
    {
        paused = false;

        // A resume while a fragment is active only clears the flag; the queue moves on at that
        // fragment's onFragmentDone.
        if (activeFragment == null)
        {
            dispatchNext();
        }
    }

    private void dispatchNext()
    {
        // Entries are cast to FragmentCallbacks and to Fragment, so anything passed to enqueue
        // must be both.
        FragmentCallbacks nextFragment = (FragmentCallbacks)pending.poll();

        if (nextFragment != null)
        {
            // A fragment no longer attached to an activity is discarded, and this call goes on to
            // the next one.
            if (((Fragment)nextFragment).getActivity() != null)
            {
                activeFragment = nextFragment;
                nextFragment.onLoaderReady(this);
            }
            else
            {
                dispatchNext();
            }
        }
    }

    public static GMFragmentLoader getInstance()
    {
        if (instance == null)
        {
            instance = new GMFragmentLoader();
        }

        return instance;
    }

    public static boolean isDestroyed()
    {
        return instance == null;
    }

    public static void destroy()
    {
        if (instance != null)
        {
            instance.release();
        }

        instance = null;
    }

    public void release()
    {
        handler = null;
        pending.clear();
    }

    public void enqueue(ActivityHost fragment)
    {
        pending.add(fragment);

        if (activeFragment == null && !paused)
        {
            dispatchNext();
        }
    }

    public void requestPause()
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(FragmentLoaderHandler.PAUSE);
        }
    }

    public void requestResume()
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(FragmentLoaderHandler.RESUME);
        }
    }

    @Override
    public void onFragmentDone(FragmentCallbacks fragment)
    {
        activeFragment = null;

        if (!paused)
        {
            dispatchNext();
        }
    }

    /**
     * Drops the active fragment and the queue without notifying any of them.
     */
    public void reset()
    {
        activeFragment = null;
        pending.clear();
    }

    /**
     * Gives every queued fragment onLoaderReady back to back, without waiting for onFragmentDone,
     * then clears the active slot; nothing happens when no fragment is active.
     */
    public void flush()
    {
        if (activeFragment != null)
        {
            while (pending.peek() != null)
            {
                dispatchNext();
            }

            activeFragment = null;
        }
    }
}
