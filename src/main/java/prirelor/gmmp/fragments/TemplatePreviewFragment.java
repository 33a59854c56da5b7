/*
 * Lets the user pick a theme template by style and name, then preview or save it. The style
 * spinner lists the keys of the ThemeParser's category map. Choosing a style refills the name
 * spinner with that category's names. The two selections, joined by one space, form the key into
 * the template map. The activity result starts as canceled and becomes OK only after a save, which
 * writes the template's preferences and posts an EmptyEvent.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.ThemedActivity;
import prirelor.gmmp.activities.ThemePreviewActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.events.EmptyEvent;
import prirelor.gmmp.theme.MaterialTheme;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ThemeParser;
import prirelor.gmmp.theme.ThemeTemplate;

import java.util.Set;
import java.util.TreeSet;

public class TemplatePreviewFragment extends Fragment {
  Spinner m_StyleSpinner;
  Spinner m_NameSpinner;

  ThemeParser themeStore;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    View view =
      ThemeHelper.inflate(getActivity(), R.layout.fragment_template_preview, null, false);
    // The spinner fields are null until this call, and onActivityCreated depends on them being
    // set.
    ButterKnife.inject(this, view);

    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setHasOptionsMenu(true);

    // Back and the cancel item both finish with this canceled result; only the save path replaces
    // it with RESULT_OK.
    getActivity().setResult(Activity.RESULT_CANCELED);

    ((ThemedActivity) getActivity()).setTitleText(getString(R.string.template));
    ((ThemedActivity) getActivity()).setHomeIndicator(
      ThemeHelper.getThemeDrawable(getActivity(), R.attr.actionCancelButtonDrawable));

    // onItemSelected, the save item and the preview button all read themeStore, so they depend on
    // it being created here.
    themeStore = new ThemeParser(getActivity());

    Set styleSet = themeStore.getCategories().keySet();

    String[] styleArray = (String[]) styleSet.toArray(new String[styleSet.size()]);

    // The name spinner starts with a single "Default" entry until a style selection replaces its
    // adapter.
    ArrayAdapter<String> adapterName = new ArrayAdapter<String>(
      ThemeManager.getInstance().getContext(), R.layout.spinner_textitem,
      new String[] { "Default" });
    adapterName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    m_NameSpinner.setAdapter(adapterName);

    ArrayAdapter<String> adapterStyle =
      new ArrayAdapter<String>(ThemeManager.getInstance().getContext(), R.layout.spinner_textitem,
        styleArray);
    adapterStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    m_StyleSpinner.setAdapter(adapterStyle);

    m_NameSpinner.setSelection(0);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.reset(this);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_view_order, menu);
  }

  @SuppressWarnings("unchecked") @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.menu_save) {

      // For example, style "Dark" and name "Blue" give the key "Dark Blue", which is looked up in
      // getTemplates.
      String selected =
        m_StyleSpinner.getSelectedItem() + " " + m_NameSpinner.getSelectedItem();

      ThemeTemplate newTheme = (ThemeTemplate) themeStore.getTemplates().get(selected);

      newTheme.savePreferences(getActivity());

      // The event is posted only after the preferences have been written.
      EventBus.getDefault().post(new EmptyEvent());

      getActivity().setResult(Activity.RESULT_OK);
      getActivity().finish();

      return true;
    } else if (id == R.id.menu_cancel) {

      getActivity().finish();
      return true;
    }

    // Returning false lets other handlers process items this fragment does not own.
    return false;
  }

  protected void onClickPreviewButton() {

    String selected =
      m_StyleSpinner.getSelectedItem() + " " + m_NameSpinner.getSelectedItem();

    ThemeTemplate newTheme = (ThemeTemplate) themeStore.getTemplates().get(selected);

    Intent intent = new Intent(getActivity(), ThemePreviewActivity.class);

    // The same MaterialTheme is set as the ThemeManager override and posted as a sticky event
    // before the preview starts; a sticky event stays available to subscribers that register
    // later.
    ThemeManager themeManager = ThemeManager.getInstance();
    MaterialTheme themeTemplate = new MaterialTheme(getActivity(), newTheme);
    themeManager.setOverrideTheme(themeTemplate);
    EventBus.getDefault().postSticky(themeTemplate);
    startActivity(intent);
  }

  @SuppressWarnings("unchecked") protected void onItemSelected(
    AdapterView parent, View view, int pos, long id) {
    // The style is read from m_StyleSpinner by pos, not from parent, so this callback assumes it
    // is bound only to the style spinner.
    String item = (String) m_StyleSpinner.getItemAtPosition(pos);

    // Category values are cast to TreeSet, so the names appear in ascending order.
    TreeSet<String> names = (TreeSet<String>) themeStore.getCategories().get(item);

    String[] nameArray = names.toArray(new String[names.size()]);

    ArrayAdapter<String> adapterName = new ArrayAdapter<String>(
      ThemeManager.getInstance().getContext(), R.layout.spinner_textitem, nameArray);
    adapterName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    m_NameSpinner.setAdapter(adapterName);
    // Resetting to the first name keeps the selection inside the new style's list.
    m_NameSpinner.setSelection(0);
  }
}
