/*
 * Plain WebView subclass whose only member is the (Context, AttributeSet) constructor that XML
 * layout inflation calls.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView the app's layouts name for its HTML pages.
 */
public class GMWebView extends WebView {
    public GMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
