/*
 * Configures one home-screen widget instance and stores the choices in default SharedPreferences
 * under keys suffixed with the widget id. onCreate reads the id, sets a cancelled result, injects
 * the views, fills the spinners, registers on the EventBus and requests storage permissions.
 * Spinner, button and event handlers update buttonOrder and slotFormats, which the icon and label
 * refresh methods read. The save menu item writes every setting, broadcasts an update for that id
 * and returns RESULT_OK, and onDestroy resets the views and unregisters from the bus.
 */
package prirelor.gmmp.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;
import com.h.a.b_2;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.events.NamedIndexEvent;
import prirelor.gmmp.fragments.dialogs.MetadataDialogFragment;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.util.TagFormatter;
import prirelor.gmmp.widgets.WidgetConstants;

import java.util.List;

public class WidgetSetupActivity extends ThemedActivity {
  SeekBar m_SeekBar;
  Spinner m_ButtonCountSpinner;
  Spinner m_FontSizeSpinner;
  LinearLayout m_LayoutLine1;
  LinearLayout m_LayoutLine2;
  LinearLayout m_LayoutLine3;
  LinearLayout m_LayoutLine4;
  TextView m_Slot1;
  TextView m_Slot2;
  TextView m_Slot3;
  TextView m_Slot4;
  ImageButton m_SlotButton1;
  ImageButton m_SlotButton2;
  ImageButton m_SlotButton3;
  ImageButton m_SlotButton4;
  ImageButton m_ControlButton1;
  ImageButton m_ControlButton2;
  ImageButton m_ControlButton3;
  ImageButton m_ControlButton4;
  ImageButton m_ControlButton5;
  CheckBox m_AlbumArtBox;
  CheckBox m_InvertColorsBox;

  /**
   * Holds the same five views as m_ControlButton1 to 5, grouped so that they can be hidden
   * together.
   */
  List<ImageButton> m_ControlButtons;

  /**
   * Shared by all instances and applied to each control button before the chosen ones are shown
   * again.
   */
  static final ButterKnife.Action<View> hideAction = new HideViewAction();
  /**
   * buttonOrder[i] is the buttonIcons index shown on control button i+1 and the value saved for
   * that position; with this default, button 1 shows buttonIcons[4] and button 3 shows
   * buttonIcons[0].
   */
  int[] buttonOrder = new int[]{4, 2, 0, 1, 3};
  private int[] buttonIcons = new int[]{
      R.drawable.gm__ic_material_media_play_ref,
      R.drawable.gm__ic_material_media_skip_next_ref,
      R.drawable.gm__ic_material_media_skip_prev_ref,
      R.drawable.gm__ic_material_media_shuffle_ref,
      R.drawable.gm__ic_material_media_repeat_ref,
      R.drawable.gm__ic_material_media_ffwd_ref,
      R.drawable.gm__ic_material_media_rewind_ref
  };

  /**
   * One tag format per text line, passed to TagFormatter; an empty entry marks an unused line and
   * is not written on save.
   */
  private String[] slotFormats = new String[]{
      "%tr%",
      "%ar%",
      "%al%",
      ""
  };

  /**
   * Suffix of every preference key; stays 0 when the launching intent has no extras, and is
   * INVALID_APPWIDGET_ID when the id extra is absent.
   */
  private int appWidgetId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_widget_setup);

    Bundle extras = getIntent().getExtras();
    // Setting RESULT_CANCELED first means leaving through back or the home item reports
    // cancellation to the widget host with the id attached; only the save path replaces it with
    // RESULT_OK.
    if (extras != null) {
      appWidgetId = extras.getInt(
          AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);

      Intent resultValue = new Intent();
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      setResult(RESULT_CANCELED, resultValue);
    } else {
      finish();
    }

    setHomeIndicator(ThemeHelper.getThemeDrawable(this, R.attr.actionCancelButtonDrawable));

    // Must follow setContentView, because the injector looks the views up in the inflated layout,
    // and precede setupViews, which reads the bound fields.
    ButterKnife.inject(this);

    setupViews();

    // This is paired with EventBus.getDefault().unregister(this) in onDestroy.
    EventBus.getDefault().register(this);

    new b_2(this).b(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe(new WidgetSetupPermissionCallback(this));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ButterKnife.reset(this);
    EventBus.getDefault().unregister(this);
  }

  private void setupViews() {
    updateButtonIcons();

    m_ButtonCountSpinner.setAdapter(createSpinnerAdapter(R.array.widget_setup_control_button_count_entries));
    m_FontSizeSpinner.setAdapter(createSpinnerAdapter(R.array.widget_setup_font_size_entries));

    // Index 4 is the fifth button-count entry, which the save loop turns into five ids; the font
    // size starts at entry 1.
    m_ButtonCountSpinner.setSelection(4);
    m_FontSizeSpinner.setSelection(1);

    if (getButtonCount() != 4) {
      slotFormats = new String[]{
          "%tr%",
          "%ar% - %al%",
          "",
          ""
      };

      m_LayoutLine3.setVisibility(View.GONE);
      m_LayoutLine4.setVisibility(View.GONE);
    }

    updateSlotLabels();
  }

  /**
   * The base setup keeps all four text lines; the limited and no-art variants return 2.
   */
  protected int getButtonCount() {
    return 4;
  }

  /**
   * Must run after every buttonOrder change, because the buttons do not read the array themselves.
   */
  final void updateButtonIcons() {
    m_ControlButton1.setImageResource(buttonIcons[buttonOrder[0]]);
    m_ControlButton2.setImageResource(buttonIcons[buttonOrder[1]]);
    m_ControlButton3.setImageResource(buttonIcons[buttonOrder[2]]);
    m_ControlButton4.setImageResource(buttonIcons[buttonOrder[3]]);
    m_ControlButton5.setImageResource(buttonIcons[buttonOrder[4]]);
  }

  private ArrayAdapter createSpinnerAdapter(int resourceId) {
    Resources resources = getResources();
    ArrayAdapter adapter = new ArrayAdapter<String>(ThemeManager.getInstance().getContext(),
        R.layout.spinner_textitem_smart, resources.getStringArray(resourceId));
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    return adapter;
  }

  /**
   * Reads indices 0 to 3, so slotFormats must keep length 4; empty formats are still passed to
   * TagFormatter.
   */
  private void updateSlotLabels() {
    m_Slot1.setText(TagFormatter.format(this, slotFormats[0]));
    m_Slot2.setText(TagFormatter.format(this, slotFormats[1]));
    m_Slot3.setText(TagFormatter.format(this, slotFormats[2]));
    m_Slot4.setText(TagFormatter.format(this, slotFormats[3]));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_smart_editor, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_save:
        boolean invertColors = m_InvertColorsBox.isChecked();
        // Inverting swaps opaque black and opaque white between background and text.
        int backgroundColor = (invertColors ? 0xFFFFFFFF : 0xFF000000);
        int textColor = (invertColors ? 0xFF000000 : 0xFFFFFFFF);

        int opacity = m_SeekBar.getProgress();
        int fontSize = m_FontSizeSpinner.getSelectedItemPosition();
        boolean showArt = m_AlbumArtBox.isChecked();

        // Joins buttonOrder entries 0 through the spinner position, so position 4 with the default
        // order saves "4,2,0,1,3" and position 1 with order {0,1,3,4,2} saves "0,1".
        String buttonOrder = "" + this.buttonOrder[0];
        for (int i = 1; i <= m_ButtonCountSpinner.getSelectedItemPosition(); i++) {
          buttonOrder = buttonOrder + "," + this.buttonOrder[i];
        }

        String lineOne = slotFormats[0];
        String lineTwo = slotFormats[1];
        String lineThree = slotFormats[2];
        String lineFour = slotFormats[3];

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("widget_opacity_" + appWidgetId, opacity);
        prefsEditor.putInt("widget_bg_color_" + appWidgetId, backgroundColor);
        prefsEditor.putInt("widget_text_color_" + appWidgetId, textColor);
        prefsEditor.putString("widget_button_order_" + appWidgetId, buttonOrder);

        // lineCount ends as the highest non-empty line number, not the number of non-empty lines:
        // formats "%tr%", "", "%al%", "" give 3.
        int lineCount = 0;
        if (lineOne != null && !"".equals(lineOne)) {
          prefsEditor.putString("widget_line_1_" + appWidgetId, lineOne);
          lineCount = 1;
        }
        if (lineTwo != null && !"".equals(lineTwo)) {
          prefsEditor.putString("widget_line_2_" + appWidgetId, lineTwo);
          lineCount = 2;
        }
        if (lineThree != null && !"".equals(lineThree)) {
          prefsEditor.putString("widget_line_3_" + appWidgetId, lineThree);
          lineCount = 3;
        }
        if (lineFour != null && !"".equals(lineFour)) {
          prefsEditor.putString("widget_line_4_" + appWidgetId, lineFour);
          lineCount = 4;
        }

        prefsEditor.putInt("widget_text_line_count_" + appWidgetId, lineCount);
        prefsEditor.putInt("widget_text_size_" + appWidgetId, fontSize);
        prefsEditor.putBoolean("widget_show_art_" + appWidgetId, showArt);
        prefsEditor.putBoolean("widget_invert_colors_" + appWidgetId, invertColors);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reads through the same SharedPreferences already see the new values.
        prefsEditor.apply();

        int [] widgetIds = new int[] {appWidgetId};
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        // The broadcast carries only this widget's id in EXTRA_APPWIDGET_IDS together with the
        // OPACITY action string.
        intent.setAction("prirelor.gmmp.widget.OPACITY");
        sendBroadcast(intent);

        // On API 26 and up, also post an event on the event bus
        if (Build.VERSION.SDK_INT >= 26) {
          EventBus.getDefault().post(new WidgetConstants());
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The result carries the widget id so the host can match the configuration to its widget.
        setResult(RESULT_OK, resultValue);

        finish();
        break;
      // Home leaves without saving, keeping the cancelled result set in onCreate.
      case android.R.id.home:
        finish();
        break;
      default:
        return false;
    }

    return true;
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(NamedIndexEvent namedIndexEvent) {
    slotFormats[namedIndexEvent.getIndex()] = namedIndexEvent.getName();
    updateSlotLabels();
  }

  /**
   * Spinner callback where position p shows control buttons 1 to p+1 and installs an icon order
   * for that count.
   */
  public void onImageSelected(AdapterView<?> spinner, View view, int position, long id) {
    // Hide all buttons
    ButterKnife.apply(m_ControlButtons, hideAction);

    // Re-show them
    switch (position + 1) {
      // The cases have no break until case 1, so case 3 shows buttons 3, 2 and 1; a position above
      // 4 matches no case and leaves every button hidden.
      case 5:
        m_ControlButton5.setVisibility(View.VISIBLE);
      case 4:
        m_ControlButton4.setVisibility(View.VISIBLE);
      case 3:
        m_ControlButton3.setVisibility(View.VISIBLE);
      case 2:
        m_ControlButton2.setVisibility(View.VISIBLE);
      case 1:
        m_ControlButton1.setVisibility(View.VISIBLE);
        break;
    }

    // Only the first p+1 entries are saved; positions 0 and 1 share order {0,1,3,4,2}, and
    // position 4 or higher restores the default order.
    if (position + 1 == 3) {
      buttonOrder = new int[]{2, 0, 1, 4, 3};
    } else if (position + 1 <= 2) {
      buttonOrder = new int[]{0, 1, 3, 4, 2};
    } else if (position + 1 == 4) {
      buttonOrder = new int[]{2, 0, 1, 3, 4};
    } else {
      buttonOrder = new int[]{4, 2, 0, 1, 3};
    }

    updateButtonIcons();
  }

  /**
   * Maps the clicked button to its position, treating any button other than 1 to 4 as position 4;
   * the dialog preselects that position's current icon entry and its listener gets the position.
   */
  public void onClickControlButton(ImageButton imageButton) {
    int oldIndex;
    if (imageButton == m_ControlButton1) {
      oldIndex = 0;
    } else if (imageButton == m_ControlButton2) {
      oldIndex = 1;
    } else if (imageButton == m_ControlButton3) {
      oldIndex = 2;
    } else if (imageButton == m_ControlButton4) {
      oldIndex = 3;
    } else {
      oldIndex = 4;
    }

    new ThemedDialog(this).setTitle(R.string.actions)
        .setSingleChoiceItems(R.array.widget_setup_control_button_entries, buttonOrder[oldIndex], new ArrayChoiceClickListener(this, oldIndex))
        .show();
  }

  /**
   * Same mapping for the four slot buttons, with anything else treated as slot 3; the metadata
   * dialog opens with that slot's index and current format.
   */
  public void onClickSlotButton(ImageButton imageButton) {
    int index;
    if (imageButton == m_SlotButton1) {
      index = 0;
    } else if (imageButton == m_SlotButton2) {
      index = 1;
    } else if (imageButton == m_SlotButton3) {
      index = 2;
    } else {
      index = 3;
    }

    MetadataDialogFragment.newInstance(index, slotFormats[index]).show(getSupportFragmentManager(), "WidgetMetadataFragment");
  }
}
