/*
 * Pairs with FragmentCallbacks. The fragment passes itself back, so the loader can tell which
 * queued fragment finished.
 */
package prirelor.gmmp.loaders;

import prirelor.gmmp.fragments.callbacks.FragmentCallbacks;

/**
 * Told by a fragment that was handed it through FragmentCallbacks.onLoaderReady that its load is
 * done, so the next queued fragment may load.
 */
public interface LoaderCallback {
    void onFragmentDone(FragmentCallbacks fragment);
}
