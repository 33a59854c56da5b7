/*
 * Binds WidgetSetupActivity's view fields to layout views and attaches its listeners, then clears
 * those fields again. ButterKnife.inject calls inject after the layout is set, and
 * ButterKnife.reset calls reset from onDestroy. Every lookup goes through findRequiredView, so a
 * missing id fails with the description string naming the field, and castView assigns the view as
 * the field's declared type. The spinner and every slot and control button get a listener object
 * holding this injector and the activity, and for buttons also the finder.
 */
package prirelor.gmmp.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

@SuppressWarnings("all")
public class WidgetSetupActivity$$ViewInjector implements Injector<WidgetSetupActivity> {
  /**
   * Each block looks up one id, stores the cast view on the target and, where a handler is bound,
   * attaches the listener to that same view before the local is reused for the next id.
   */
  @Override public void inject(final Finder finder, final WidgetSetupActivity target, Object source) {
    View view;
    // The seek bar progress becomes the saved widget opacity when the save menu item runs.
    view = finder.findRequiredView(source, R.id.widget_setup_opacity_seek_bar, "field 'm_SeekBar'");
    target.m_SeekBar = finder.castView(view, R.id.widget_setup_opacity_seek_bar, "field 'm_SeekBar'");
    // The description names both the field and onImageSelected, so a missing spinner error
    // mentions its handler too; this listener gets the injector and the activity but not the
    // finder.
    view = finder.findRequiredView(source, R.id.widget_setup_button_count_spinner, "field 'm_ButtonCountSpinner' and method 'onImageSelected'");
    target.m_ButtonCountSpinner = finder.castView(view, R.id.widget_setup_button_count_spinner, "field 'm_ButtonCountSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new WidgetSetupItemSelectedListener(this, target)
    );
    // The selected position of this spinner is saved as the widget text size.
    view = finder.findRequiredView(source, R.id.widget_setup_font_size_spinner, "field 'm_FontSizeSpinner'");
    target.m_FontSizeSpinner = finder.castView(view, R.id.widget_setup_font_size_spinner, "field 'm_FontSizeSpinner'");
    view = finder.findRequiredView(source, R.id.widget_setup_line_1_layout, "field 'm_LayoutLine1'");
    target.m_LayoutLine1 = finder.castView(view, R.id.widget_setup_line_1_layout, "field 'm_LayoutLine1'");
    view = finder.findRequiredView(source, R.id.widget_setup_line_2_layout, "field 'm_LayoutLine2'");
    target.m_LayoutLine2 = finder.castView(view, R.id.widget_setup_line_2_layout, "field 'm_LayoutLine2'");
    view = finder.findRequiredView(source, R.id.widget_setup_line_3_layout, "field 'm_LayoutLine3'");
    target.m_LayoutLine3 = finder.castView(view, R.id.widget_setup_line_3_layout, "field 'm_LayoutLine3'");
    view = finder.findRequiredView(source, R.id.widget_setup_line_4_layout, "field 'm_LayoutLine4'");
    target.m_LayoutLine4 = finder.castView(view, R.id.widget_setup_line_4_layout, "field 'm_LayoutLine4'");
    // These text views show the formatted text of each slot format after every label refresh.
    view = finder.findRequiredView(source, R.id.widget_setup_line_1_text, "field 'm_Slot1'");
    target.m_Slot1 = finder.castView(view, R.id.widget_setup_line_1_text, "field 'm_Slot1'");
    view = finder.findRequiredView(source, R.id.widget_setup_line_2_text, "field 'm_Slot2'");
    target.m_Slot2 = finder.castView(view, R.id.widget_setup_line_2_text, "field 'm_Slot2'");
    view = finder.findRequiredView(source, R.id.widget_setup_line_3_text, "field 'm_Slot3'");
    target.m_Slot3 = finder.castView(view, R.id.widget_setup_line_3_text, "field 'm_Slot3'");
    view = finder.findRequiredView(source, R.id.widget_setup_line_4_text, "field 'm_Slot4'");
    target.m_Slot4 = finder.castView(view, R.id.widget_setup_line_4_text, "field 'm_Slot4'");
    // Each slot button gets its own listener class, one per line, built with the injector, the
    // activity and the finder; the description names onClickSlotButton as the bound method.
    view = finder.findRequiredView(source, R.id.widget_setup_line_1_button, "field 'm_SlotButton1' and method 'onClickSlotButton'");
    target.m_SlotButton1 = finder.castView(view, R.id.widget_setup_line_1_button, "field 'm_SlotButton1'");
    view.setOnClickListener(
      new WidgetSetupSlotButtonClickListenerOne(this, target, finder)
    );
    view = finder.findRequiredView(source, R.id.widget_setup_line_2_button, "field 'm_SlotButton2' and method 'onClickSlotButton'");
    target.m_SlotButton2 = finder.castView(view, R.id.widget_setup_line_2_button, "field 'm_SlotButton2'");
    view.setOnClickListener(
      new WidgetSetupSlotButtonClickListenerTwo(this, target, finder)
    );
    view = finder.findRequiredView(source, R.id.widget_setup_line_3_button, "field 'm_SlotButton3' and method 'onClickSlotButton'");
    target.m_SlotButton3 = finder.castView(view, R.id.widget_setup_line_3_button, "field 'm_SlotButton3'");
    view.setOnClickListener(
      new WidgetSetupSlotButtonClickListenerThree(this, target, finder)
    );
    view = finder.findRequiredView(source, R.id.widget_setup_line_4_button, "field 'm_SlotButton4' and method 'onClickSlotButton'");
    target.m_SlotButton4 = finder.castView(view, R.id.widget_setup_line_4_button, "field 'm_SlotButton4'");
    view.setOnClickListener(
      new WidgetSetupSlotButtonClickListenerFour(this, target, finder)
    );
    // The five control buttons each get a separate listener instance and the description names
    // onClickControlButton; which icon each one shows comes from the activity's buttonOrder.
    view = finder.findRequiredView(source, R.id.widget_control_button_1, "field 'm_ControlButton1' and method 'onClickControlButton'");
    target.m_ControlButton1 = finder.castView(view, R.id.widget_control_button_1, "field 'm_ControlButton1'");
    view.setOnClickListener(
      new WidgetSetupControlButtonClickListenerTwo(this, target, finder)
    );
    view = finder.findRequiredView(source, R.id.widget_control_button_2, "field 'm_ControlButton2' and method 'onClickControlButton'");
    target.m_ControlButton2 = finder.castView(view, R.id.widget_control_button_2, "field 'm_ControlButton2'");
    view.setOnClickListener(
      new WidgetSetupControlButtonClickListenerThree(this, target, finder)
    );
    view = finder.findRequiredView(source, R.id.widget_control_button_3, "field 'm_ControlButton3' and method 'onClickControlButton'");
    target.m_ControlButton3 = finder.castView(view, R.id.widget_control_button_3, "field 'm_ControlButton3'");
    view.setOnClickListener(
      new WidgetSetupControlButtonClickListenerFour(this, target, finder)
    );
    view = finder.findRequiredView(source, R.id.widget_control_button_4, "field 'm_ControlButton4' and method 'onClickControlButton'");
    target.m_ControlButton4 = finder.castView(view, R.id.widget_control_button_4, "field 'm_ControlButton4'");
    view.setOnClickListener(
      new ControlButtonClickListener(this, target, finder)
    );
    view = finder.findRequiredView(source, R.id.widget_control_button_5, "field 'm_ControlButton5' and method 'onClickControlButton'");
    target.m_ControlButton5 = finder.castView(view, R.id.widget_control_button_5, "field 'm_ControlButton5'");
    view.setOnClickListener(
      new WidgetSetupControlButtonClickListenerOne(this, target, finder)
    );
    // The states of these two checkboxes become the saved show-art and invert-colors flags.
    view = finder.findRequiredView(source, R.id.widget_setup_album_art, "field 'm_AlbumArtBox'");
    target.m_AlbumArtBox = finder.castView(view, R.id.widget_setup_album_art, "field 'm_AlbumArtBox'");
    view = finder.findRequiredView(source, R.id.widget_setup_invert_colors, "field 'm_InvertColorsBox'");
    target.m_InvertColorsBox = finder.castView(view, R.id.widget_setup_invert_colors, "field 'm_InvertColorsBox'");
    // Looks up the five control button ids again to build the list that onImageSelected hides as
    // one group; the items are the same views already stored in m_ControlButton1 to 5.
    target.m_ControlButtons = Finder.listOf(
        finder.<ImageButton>findRequiredView(source, R.id.widget_control_button_1, "field 'm_ControlButtons'"), 
        finder.<ImageButton>findRequiredView(source, R.id.widget_control_button_2, "field 'm_ControlButtons'"), 
        finder.<ImageButton>findRequiredView(source, R.id.widget_control_button_3, "field 'm_ControlButtons'"), 
        finder.<ImageButton>findRequiredView(source, R.id.widget_control_button_4, "field 'm_ControlButtons'"), 
        finder.<ImageButton>findRequiredView(source, R.id.widget_control_button_5, "field 'm_ControlButtons'"));
  }

  /**
   * Nulls every bound field, including the list, so the destroyed activity no longer holds
   * references to its views.
   */
  @Override public void reset(WidgetSetupActivity target) {
    target.m_SeekBar = null;
    target.m_ButtonCountSpinner = null;
    target.m_FontSizeSpinner = null;
    target.m_LayoutLine1 = null;
    target.m_LayoutLine2 = null;
    target.m_LayoutLine3 = null;
    target.m_LayoutLine4 = null;
    target.m_Slot1 = null;
    target.m_Slot2 = null;
    target.m_Slot3 = null;
    target.m_Slot4 = null;
    target.m_SlotButton1 = null;
    target.m_SlotButton2 = null;
    target.m_SlotButton3 = null;
    target.m_SlotButton4 = null;
    target.m_ControlButton1 = null;
    target.m_ControlButton2 = null;
    target.m_ControlButton3 = null;
    target.m_ControlButton4 = null;
    target.m_ControlButton5 = null;
    target.m_AlbumArtBox = null;
    target.m_InvertColorsBox = null;
    target.m_ControlButtons = null;
  }
}
