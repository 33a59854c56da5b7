/*
 * A plain holder with no logic; code in this package fills and reads its three view fields
 * directly.
 */
package prirelor.gmmp.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one settings header row, kept in the row's tag.
 */
class PreferenceHeaderHolder {
    ImageView icon;
    TextView title;
    TextView summary;
}
