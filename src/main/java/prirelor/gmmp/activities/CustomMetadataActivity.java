/*
 * Lets the user edit one custom metadata template string, stored in the default SharedPreferences
 * under the key given as the "pref_key" intent extra. onCreate reads that key before calling
 * setupViews. setupViews picks the screen title from the key's last digit, fills a legend of %xx%
 * placeholder codes and a few worked examples, and loads the stored value into the edit field. The
 * save menu item writes the field back under the same key and closes the screen. Cancel and up
 * navigation close it without writing anything.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;

public class CustomMetadataActivity extends ThemedActivity {

    /**
     * Set from the intent in onCreate before setupViews runs, because setupViews and the save
     * handler both read it; it is null when the extra is absent.
     */
    private String m_PrefKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        m_PrefKey = intent.getStringExtra("pref_key");

        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupViews() {
        setContentView(R.layout.activity_custom_metadata);

        String groupTitle;

        // Without a key the generic custom title is used; with one, its last character selects one
        // of six numbered titles.
        if (m_PrefKey != null) {
            // Only the final character counts, so "custom3" gives 3 and "custom12" gives 2; the
            // key must be non-empty and end in a digit, or charAt or Integer.valueOf throws.
            String lastNumberChar = m_PrefKey.charAt(m_PrefKey.length() - 1) + "";

            int lastNumber = Integer.valueOf(lastNumberChar);

            switch (lastNumber) {
                case 1:
                    groupTitle = getString(R.string.custom1);
                    break;
                case 2:
                    groupTitle = getString(R.string.custom2);
                    break;
                case 3:
                    groupTitle = getString(R.string.custom3);
                    break;
                case 4:
                    groupTitle = getString(R.string.custom4);
                    break;
                case 5:
                    groupTitle = getString(R.string.custom5);
                    break;
                case 6:
                    groupTitle = getString(R.string.custom6);
                    break;
                // A digit with no matching title, such as 0 or 7, leaves the title empty instead
                // of failing.
                default:
                    groupTitle = "";
                    break;
            }
        } else {
            groupTitle = getString(R.string.custom);
        }

        setTitleText(groupTitle);

        TextView legendTextView = ButterKnife.findById(this, R.id.metadata_legend_text);
        TextView examplesTextView = ButterKnife.findById(this, R.id.metadata_examples_text);

        // Each line pairs a placeholder code with its localized label; codes starting with n
        // describe the next track rather than the current one.
        String legendText =
                "%aa% - " + getString(R.string.album_artist) + "\n" +
                        "%al% - " + getString(R.string.album) + "\n" +
                        "%ar% - " + getString(R.string.artist) + "\n" +
                        "%br% - " + getString(R.string.bitrate) + "\n" +
                        "%co% - " + getString(R.string.comment) + "\n" +
                        "%cp% - " + getString(R.string.composer) + "\n" +
                        "%dn% - " + getString(R.string.disc_number) + "\n" +
                        "%du% - " + getString(R.string.duration) + "\n" +
                        "%ext% - " + getString(R.string.file_extension) + "\n" +
                        "%fl% - " + getString(R.string.folder) + "\n" +
                        "%fn% - " + getString(R.string.filename) + "\n" +
                        "%fs% - " + getString(R.string.filesize) + "\n" +
                        "%ge% - " + getString(R.string.genre) + "\n" +
                        "%lp% - " + getString(R.string.last_played) + "\n" +
                        "%naa% - " + getString(R.string.next_track_album_artist) + "\n" +
                        "%nal% - " + getString(R.string.next_track_album) + "\n" +
                        "%nar% - " + getString(R.string.next_track_artist) + "\n" +
                        "%ndu% - " + getString(R.string.next_track_duration) + "\n" +
                        "%next% - " + getString(R.string.next_track_extension) + "\n" +
                        "%nfn% - " + getString(R.string.next_track_filename) + "\n" +
                        "%nge% - " + getString(R.string.next_track_genre) + "\n" +
                        "%nra% - " + getString(R.string.next_track_rating) + "\n" +
                        "%nt% - " + getString(R.string.next_track) + "\n" +
                        "%ntn% - " + getString(R.string.next_track_num) + "\n" +
                        "%nyr% - " + getString(R.string.next_track_year) + "\n" +
                        "%pc% - " + getString(R.string.playcount) + "\n" +
                        "%ps% - " + getString(R.string.position) + "\n" +
                        "%ra% - " + getString(R.string.rating) + "\n" +
                        "%sr% - " + getString(R.string.sample_rate) + "\n" +
                        "%tn% - " + getString(R.string.track_num) + "\n" +
                        "%tr% - " + getString(R.string.trackname) + "\n" +
                        "%tt% - " + getString(R.string.total_tracks) + "\n" +
                        "%yr% - " + getString(R.string.year) + "\n";

        legendTextView.setText(legendText);

        // Each example shows a template and its result, e.g. "%tn%) %tr%" = "1) <track name
        // label>". The placeholders are passed as format arguments so their percent signs are not
        // read as format specifiers. The duration in the last example is the fixed text 5:24.
        String epText = String.format("\"%s) %s\" = \"1) %s\"\n\n", "%tn%", "%tr%", getString(R.string.trackname)) +
                String.format("\"%s - %s\" = \"%s - %s\"\n\n", "%ar%", "%tr%", getString(R.string.artist), getString(R.string.trackname)) +
                String.format("\"%s (%s)\" = \"%s (%s)\"\n\n", "%tr%", "%du%", getString(R.string.trackname), "5:24");

        examplesTextView.setText(epText);

        // load preference
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        EditText editText = ButterKnife.findById(this, R.id.metadata_line_text);

        // A key never saved defaults to the empty string, so the field starts empty.
        String currentValue = sharedPrefs.getString(m_PrefKey, "");
        if (currentValue != null) {
            editText.setText(currentValue);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_custom_metadata, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                EditText editText = ButterKnife.findById(this, R.id.metadata_line_text);
                // Whatever the user typed is stored as is, including an empty string, under the
                // same key that was loaded.
                String newValue = editText.getEditableText().toString();

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString(m_PrefKey, newValue);
                // apply() writes in the background, so finish() below does not wait for the disk
                // write.
                editor.apply();

                finish();
                break;
            case R.id.menu_cancel:
                finish();
                break;
            default:
                // Returning false leaves items this menu does not own to other handlers.
                return false;
        }
        return true;
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        finish();
        return false;
    }
}
