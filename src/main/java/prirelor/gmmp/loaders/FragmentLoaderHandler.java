/*
 * Forwards PAUSE and RESUME messages to its GMFragmentLoader on the Looper of the thread that
 * built the handler, so a pause or resume applies only when its message is handled; other what
 * values are ignored.
 */
package prirelor.gmmp.loaders;

import android.os.Handler;
import android.os.Message;

class FragmentLoaderHandler extends Handler
{
    public static final int PAUSE = 0;
    public static final int RESUME = 1;

    final GMFragmentLoader owner;

    FragmentLoaderHandler(GMFragmentLoader owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case PAUSE:
            {
                owner.pause();
                break;
            }
            case RESUME:
            {
                owner.resume();
                break;
            }
        }
    }
}
