/*
 * Caches the last delivered result for AsyncTaskLoader subclasses, redelivers it on each start and
 * reloads when content changed or nothing is cached; a null result counts as nothing cached.
 */
package prirelor.gmmp.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class ResultCacheLoader extends AsyncTaskLoader
{
    protected Object result;

    public ResultCacheLoader(Context context)
    {
        super(context);
    }

    @Override
    public void deliverResult(Object result)
    {
        // Results that arrive after reset are dropped; others are kept even while stopped and
        // forwarded only when started.
        if (isReset())
        {
            return;
        }

        this.result = result;

        if (isStarted())
        {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (result != null)
        {
            deliverResult(result);
        }

        if ((takeContentChanged()) || result == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        onStopLoading();
        result = null;
    }
}
