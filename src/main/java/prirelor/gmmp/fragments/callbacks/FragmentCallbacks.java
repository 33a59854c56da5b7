/*
 * Implemented by fragments that are queued for loading. The loader passes itself in and then waits
 * for the matching onFragmentDone call.
 */
package prirelor.gmmp.fragments.callbacks;

import prirelor.gmmp.loaders.LoaderCallback;

/**
 * A fragment that loads its data in turn through GMFragmentLoader. onLoaderReady hands it the
 * callback it calls (onFragmentDone) once its first result is delivered.
 */
public interface FragmentCallbacks {
    void onLoaderReady(LoaderCallback callback);
}
