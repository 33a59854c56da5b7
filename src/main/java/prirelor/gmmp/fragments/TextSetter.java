package prirelor.gmmp.fragments;

import android.widget.TextView;

/**
 * Sets the given text on the view when run. Android views may only be changed on the UI thread, so
 * run it there.
 */
class TextSetter implements Runnable
{
    final NowPlayingFragment fragment;
    final TextView view;
    final String text;

    TextSetter(NowPlayingFragment fragment, TextView view, String text) {
        this.fragment = fragment;
        this.view = view;
        this.text = text;
    }

    @Override
    public void run()
    {
        view.setText(text);
    }
}
