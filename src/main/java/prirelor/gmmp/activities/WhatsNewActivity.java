/*
 * Shows release notes from a raw HTML template, formatted with the theme's background and text
 * colors, in a transparent web view, with buttons that close the screen or open the app's store
 * listing.
 */
package prirelor.gmmp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.DeviceUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.views.GMWebView;

public class WhatsNewActivity extends ThemedActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
        ButterKnife.inject(this);

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, outValue, true);
        int textResId = outValue.resourceId;
        // Resolves textColorPrimary through the theme to a color resource; masking drops the alpha
        // byte, e.g. 0xDE000000 becomes 0x000000.
        int textColor = getResources().getColor(textResId) & 0x00FFFFFF;
        int bgColor = ThemeManager.getInstance().getTheme().getBackgroundColor() & 0x00FFFFFF;
        // The template receives background color then text color as format arguments, in that
        // order.
        String version = String.format(StringUtil.readRawResource(this, R.raw.whatsnew), bgColor, textColor);
        GMWebView view = (GMWebView) ButterKnife.findById(this, R.id.whats_new_text);
        view.loadData(version, "text/html; charset=UTF-8", null);
        // Clears the view's own background so only the page content is drawn.
        view.setBackgroundColor(Color.TRANSPARENT);

        // Setup some UI elements
        setTitleText(getString(R.string.whats_new));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    protected void onClickOkay() {
        finish();
    }

    protected void onClickRate() {
        try {
            // Write the button action
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            // Store types 1 and 2 each pick their own listing address; any other value uses the
            // web listing.
            switch (DeviceUtils.getStoreType(this)) {
                case 1:
                    intent.setData(Uri.parse("market://details?id=prirelor.gmmp.classic"));
                    break;
                case 2:
                    intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=prirelor.gmmp"));
                    break;
                default:
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=prirelor.gmmp.classic"));
                    break;
            }

            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Logger.logException("WhatsNew", ex);
        }
    }
}
