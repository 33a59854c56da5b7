/*
 * Builds the dialog for editing one display line made of %xx% placeholder codes. newInstance
 * stores the slot's current text and its index in the arguments. onCreateDialog inflates the
 * custom layout and fills the placeholder legend, the examples and the edit field. It then hands
 * that same view and the index to SaveMetadataListener, which reads the edit field when OK is
 * pressed. The Cancel button has no listener, so it only closes the dialog and nothing is posted.
 */
package prirelor.gmmp.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caldelix.holoaccent.a.e;

import prirelor.gmmp.classic.R;

public class MetadataDialogFragment extends e {
    /**
     * index identifies the slot and is passed back unchanged when the text is saved. text may be
     * null, in which case the edit field keeps its layout default.
     */
    public static MetadataDialogFragment newInstance(int index, String text) {
        MetadataDialogFragment instance = new MetadataDialogFragment();

        Bundle args = new Bundle();
        args.putString("slot_text", text);
        args.putInt("slot_index", index);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        String slotText = args.getString("slot_text");
        int slotIndex = args.getInt("slot_index");

        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because AlertDialog.setView attaches it. This same view instance
        // is the one SaveMetadataListener later searches for the edit field, so the two must stay
        // in step.
        View view = inflater.inflate(R.layout.activity_custom_metadata, null);

        populateViews(view, slotText);

        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.pref_np_displayed_playing_info_title)
            .setView(view)
            .setPositiveButton(R.string.ok, new SaveMetadataListener(this, view, slotIndex))
            .setNegativeButton(R.string.cancel, null)
            .create();
    }

    /**
     * Fills three views of the inflated layout: the legend of placeholder codes, the worked
     * examples, and the edit field preset to the slot's current text.
     */
    private void populateViews(View customView, String slotText) {
        TextView legend = ButterKnife.findById(customView, R.id.metadata_legend_text);
        TextView examples = ButterKnife.findById(customView, R.id.metadata_examples_text);

        StringBuilder sb = new StringBuilder();

        // Each legend line is the code, a dash and the localized name, for example "%ar% - "
        // followed by the artist label. The legend shows the lines in the order they are appended
        // here.
        sb.append("%aa% - ").append(getString(R.string.album_artist)).append('\n');
        sb.append("%al% - ").append(getString(R.string.album)).append('\n');
        sb.append("%ar% - ").append(getString(R.string.artist)).append('\n');
        sb.append("%br% - ").append(getString(R.string.bitrate)).append('\n');
        sb.append("%co% - ").append(getString(R.string.comment)).append('\n');
        sb.append("%cp% - ").append(getString(R.string.composer)).append('\n');
        sb.append("%dn% - ").append(getString(R.string.disc_number)).append('\n');
        sb.append("%du% - ").append(getString(R.string.duration)).append('\n');
        sb.append("%ext% - ").append(getString(R.string.file_extension)).append('\n');
        sb.append("%fl% - ").append(getString(R.string.folder)).append('\n');
        sb.append("%fn% - ").append(getString(R.string.filename)).append('\n');
        sb.append("%fs% - ").append(getString(R.string.filesize)).append('\n');
        sb.append("%ge% - ").append(getString(R.string.genre)).append('\n');
        sb.append("%ps% - ").append(getString(R.string.position)).append('\n');
        sb.append("%sr% - ").append(getString(R.string.sample_rate)).append('\n');
        sb.append("%tn% - ").append(getString(R.string.track_num)).append('\n');
        sb.append("%tr% - ").append(getString(R.string.trackname)).append('\n');
        sb.append("%tt% - ").append(getString(R.string.total_tracks)).append('\n');
        sb.append("%yr% - ").append(getString(R.string.year)).append('\n');

        legend.setText(sb.toString());
        // The placeholder codes are passed as format arguments rather than written into the
        // pattern, so String.format does not treat their percent signs as specifiers. The first
        // example renders as "%tn%) %tr%" = "1) " plus the localized track name. The third pairs
        // the track name with the sample duration 5:24.
        examples.setText(String.format("\"%s) %s\" = \"1) %s\"\n\n", "%tn%", "%tr%", getString(R.string.trackname)) +
                            String.format("\"%s - %s\" = \"%s - %s\"\n\n", "%ar%", "%tr%", getString(R.string.artist), getString(R.string.trackname)) +
                            String.format("\"%s (%s)\" = \"%s (%s)\"\n\n", "%tr%", "%du%", getString(R.string.trackname), "5:24")
        );

        EditText lineText = ButterKnife.findById(customView, R.id.metadata_line_text);
        // A null slotText leaves whatever text the layout defines. An empty string still replaces
        // it.
        if (slotText != null) {
            lineText.setText(slotText);
        }
    }
}
