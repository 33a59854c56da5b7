/*
 * Connects LyricsActivity's m_WebView field to the layout's web view. inject looks the view up in
 * source through the Finder and casts it; reset sets the field back to null.
 */
package prirelor.gmmp.activities;

import android.webkit.WebView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

/**
 * Binds the lyrics web view; findRequiredView throws if the layout lacks lyrics_webview.
 */
public class LyricsActivity$$ViewInjector implements Injector<LyricsActivity>
{

	@Override
	public void inject(final Finder finder, final LyricsActivity target, Object source)  {
		target.m_WebView = finder.castView(finder.findRequiredView(source, R.id.lyrics_webview, "field 'm_WebView'"), R.id.lyrics_webview, "field 'm_WebView'");
	}

	@Override
	public void reset(LyricsActivity target)
	{
		target.m_WebView = null;
	}
}
