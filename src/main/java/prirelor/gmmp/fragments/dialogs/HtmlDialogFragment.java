/*
 * Shows a titled dialog whose body is text rendered in a WebView. newInstance stores a title and a
 * content resource id in the arguments Bundle. onCreateDialog reads them back, loads the text,
 * wraps it in a small preformatted HTML body, and sets the WebView, inside a full-size
 * LinearLayout, as the AlertDialog view. The OK button closes the dialog through
 * DismissClickListener.
 */
package prirelor.gmmp.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.caldelix.holoaccent.a.e;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.StringUtil;

public class HtmlDialogFragment extends e {
    /**
     * Both parameters are resource ids: title is a string resource and text is a raw resource
     * whose contents become the dialog body.
     */
    public static HtmlDialogFragment newInstance(int title, int text) {
        HtmlDialogFragment instance = new HtmlDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title_id", title);
        args.putInt("content_id", text);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        int title = args.getInt("title_id");

        String text;
        // Instances built by newInstance always carry content_id, so they take this raw-resource
        // branch; without that key the body comes from the content_str string argument instead.
        if (args.containsKey("content_id")) {
            int rawId = args.getInt("content_id");
            text = StringUtil.readRawResource(getActivity(), rawId);
        } else {
            text = args.getString("content_str");
        }

        // The pre block keeps the text's line breaks and spacing. Markup already in the text is
        // interpreted by the WebView rather than shown as characters.
        text = "<body><font size=\"1\"><pre>" + text + "</pre></font></body>";

        // Create the WebView
        LinearLayout container = new LinearLayout(getActivity());
        container.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                           ViewGroup.LayoutParams.MATCH_PARENT));
        WebView webView = new WebView(getActivity());
        webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        container.addView(webView);

        // Create the dialog
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(container)
                .setPositiveButton(R.string.ok, new DismissClickListener(this))
                .create();
    }
}
