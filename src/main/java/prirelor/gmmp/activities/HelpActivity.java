/*
 * Shows a help screen whose text is read from a raw resource into a TextView. The okay button and
 * up navigation close it, while the more button opens a web page in whatever app handles a view
 * intent. Button wiring comes from the companion injector, which ButterKnife.inject attaches after
 * setContentView and ButterKnife.reset detaches in onDestroy.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.StringUtil;

public class HelpActivity extends ThemedActivity
{
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        ButterKnife.inject(this);

        setTitleText(getString(R.string.help));
        setHomeIndicator(null);

        TextView help = ButterKnife.findById(this, R.id.help_text);
        help.setText(StringUtil.readRawResource(this, R.raw.help));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    public boolean navigateUpTo (Intent upIntent)
    {
        // Up navigation just finishes, returning to the screen below in the back stack instead of
        // starting a declared parent activity.
        finish();
        return false;
    }

    protected void onClickOkay()
    {
        finish();
    }

    protected void onClickMore()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://audioapp.example/p/help.html"));
        startActivity(intent);
    }
}
