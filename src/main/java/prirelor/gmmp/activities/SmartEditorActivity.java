/*
 * Edits a smart playlist: a name, match mode, sort order and direction, a result limit, and a list
 * of rule rows, each built from a field spinner, an operator spinner and a value view. onCreate
 * optionally loads an existing playlist file and builds one row per stored rule. Changing a row's
 * field or operator swaps its value view through updateRuleValue and updateValueForOperator. Rows
 * live in the rules map, keyed by a counter that only grows. Saving and instance-state handling
 * both walk that map in ascending key order. save collects the rows into a SmartPlaylistFile and
 * writes it in a background task behind a progress dialog.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.data.playlist.SmartRule;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class SmartEditorActivity extends ThemedActivity {

    @InjectView(R.id.smart_main_layout)
    LinearLayout m_MainLayout;
    @InjectView(R.id.smart_match_spinner)
    Spinner m_MatchSpinner;
    @InjectView(R.id.smart_order_by_spinner)
    Spinner m_OrderSpinner;
    @InjectView(R.id.smart_asc_desc_spinner)
    Spinner m_AscDescSpinner;
    @InjectView(R.id.smart_name_text)
    EditText m_NameTextView;
    @InjectView(R.id.smart_limit_edittext)
    EditText m_LimitEditText;

    /**
     * Maps a field spinner position (0–13) to a pair of an operator string-array id and a value
     * layout id; filled by initRuleTypes.
     */
    private SparseArray ruleTypes;
    /**
     * Rule row views keyed by the Integer index from ruleCounter; sorting the keys gives the
     * on-screen order of creation.
     */
    private HashMap rules;
    private View.OnClickListener removeRuleListener = new SmartEditorTagClickListener(this);
    private View.OnClickListener addRuleListener = new SmartEditorSaveClickListener(this);

    /**
     * Next rule key, never reused. Adding three rules uses keys 0, 1 and 2; removing key 1 and
     * adding again gives key 3, labelled rule 4.
     */
    private int ruleCounter;

    /**
     * The playlist being edited, or null when the intent carries no file name and a new playlist
     * is being created.
     */
    SmartPlaylistFile playlist;

    /**
     * The order matters here. ruleTypes must exist, and views must be injected, before
     * loadFromPlaylist builds rows that use both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ruleCounter = 0;
        setContentView(R.layout.activity_smart_editor);
        initRuleTypes();
        Intent intent = getIntent();
        if (intent != null) {
            String splFile = intent.getStringExtra("spl_filename");
            if (splFile != null) {
                playlist = new SmartPlaylistFile();
                playlist.load(new File(splFile));
            }
        }
        ButterKnife.inject(this);
        loadFromPlaylist();

        // The default result is cancelled; only a completed save is expected to change it.
        setResult(RESULT_CANCELED);
        setHomeIndicator(ThemeHelper.getThemeDrawable(this, R.attr.actionCancelButtonDrawable));
        setTitleText(getString(R.string.smart_playlist_editor));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearViews();
    }

    /**
     * Drops the row views, the injected fields, the map and the listeners, so any later call that
     * touches them would fail.
     */
    private void clearViews() {
        m_MainLayout.removeAllViews();

        ButterKnife.reset(this);
        rules = null;
        addRuleListener = null;
        removeRuleListener = null;
    }

    /**
     * This runs after onCreate has already built rows from the playlist. Those rows are cleared
     * and rebuilt from the bundle keys written by onSaveInstanceState. A missing time unit reads
     * as 0.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int count = savedInstanceState.getInt("smart_rule_count", 0);
        if (count <= 0) {
            return;
        }
        clearRules();
        String value;
        for (int i = 0; i < count; i++) {
            value = savedInstanceState.getString("smart_value" + i);
            addRule(savedInstanceState.getInt("smart_field" + i, 0),
                    savedInstanceState.getInt("smart_oper" + i, 0),
                    savedInstanceState.getInt("smart_time" + i, 0),
                    value);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_smart_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save always consumes the item. A false from save means some rule value was empty, and
        // only a toast is shown.
        if (item.getItemId() == R.id.menu_save) {
            if (!save()) {
                Toast.makeText(SmartEditorActivity.this, R.string.empty_fields_are_not_allowed, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return false;
    }

    /**
     * Returns false after finishing, so the platform's own up navigation is not performed.
     */
    @Override
    public boolean navigateUpTo(Intent upIntent) {
        closeEditor();
        return false;
    }

    /**
     * Returns false without saving as soon as a rule's value text is empty. Otherwise it starts
     * the write task and returns true without waiting for it.
     */
    private boolean save() {
        String name = m_NameTextView.getEditableText().toString();
        // An empty name falls back to the localized unknown string.
        if (name.equals("")) {
            name = getString(R.string.unknown);
        }
        int order = m_OrderSpinner.getSelectedItemPosition();
        // Position 0 of the direction spinner means ascending, and position 0 of the match spinner
        // means match all, mirroring loadFromPlaylist.
        boolean ascending = m_AscDescSpinner.getSelectedItemPosition() == 0;
        boolean match_all = m_MatchSpinner.getSelectedItemPosition() == 0;
        int limit;
        // The limit is clamped to 0 or more. "" gives 0, "-5" gives 0, "25" gives 25, and "abc"
        // throws, is logged and gives 0.
        try {
            String s = m_LimitEditText.getEditableText().toString();
            if (s.equals("")) {
                limit = 0;
            } else {
                limit = Integer.parseInt(s);
                if (limit < 0) {
                    limit = 0;
                }
            }
        } catch (NumberFormatException e) {
            Logger.logException("SmartEditorActivity", e);
            limit = 0;
        }
        // Sorting the keys keeps the rules in the order they were added, regardless of HashMap
        // iteration order.
        ArrayList<Integer> indeces = new ArrayList();
        indeces.addAll(rules.keySet());
        Collections.sort(indeces);
        ArrayList<SmartRule> rules_list = new ArrayList<SmartRule>();

        String value;

        for (Integer i : indeces) {
            View layout = (View) rules.get(i);
            Spinner f = ButterKnife.findById(layout, R.id.smart_rule_field_spinner);
            Spinner o = ButterKnife.findById(layout, R.id.smart_rule_operator_spinner);
            EditText t = ButterKnife.findById(layout, R.id.smart_value_editbox);
            Spinner s = ButterKnife.findById(layout, R.id.smart_value_time_unit_spinner);
            value = t.getEditableText().toString();
            if (value.equals("")) {
                return false;
            }

            // The value is trimmed. The time unit is -1 when the row's value view has no time unit
            // spinner.
            rules_list.add(new SmartRule(f.getSelectedItemPosition(), o.getSelectedItemPosition(), value.trim(), s != null ? s.getSelectedItemPosition() : -1));
        }

        SmartPlaylistFile p = new SmartPlaylistFile(name, order, ascending, limit, match_all, rules_list);
        SmartPlaylistWriteTask t = new SmartPlaylistWriteTask(this, name, p);
        ProgressTaskDialog d = new ProgressTaskDialog(this, t);
        d.setMessage(getString(R.string.saving));
        d.startTask();
        return true;
    }

    final void closeEditor() {
        ViewUtil.hideKeyboard(this, m_MainLayout);
        finish();
    }

    /**
     * The main layout also holds the fixed header views, so only views recorded in the map are
     * removed.
     */
    private void clearRules() {
        // clear only the views in the rules collection
        for (View view : (Collection<View>) rules.values()) {
            m_MainLayout.removeView(view);
        }
        rules.clear();
    }

    /**
     * Builds one rule row and appends it to the main layout. The value and the time unit are used
     * to restore a row; a null value keeps whatever text the value layout already holds.
     */
    private void addRule(int field_position, int oper_position, int time_unit_int, String valueStr) {
        View m_InflatedRuleView = ThemeHelper.inflate(this, R.layout.view_smart_editor_rule, null, false);
        View ruleViewLayout = m_InflatedRuleView;

        Spinner vFieldSpinner = ButterKnife.findById(ruleViewLayout, R.id.smart_rule_field_spinner);
        Spinner vOperator = ButterKnife.findById(ruleViewLayout, R.id.smart_rule_operator_spinner);
        ImageButton vPlus = ButterKnife.findById(ruleViewLayout, R.id.smart_rule_plus_button);
        ImageButton vMinus = ButterKnife.findById(ruleViewLayout, R.id.smart_rule_minus_button);
        LinearLayout vValue = ButterKnife.findById(ruleViewLayout, R.id.smart_value_layout);
        TextView vRuleNumberText = ButterKnife.findById(ruleViewLayout, R.id.smart_rule_number_text);
        View vSeparatorView = ButterKnife.findById(ruleViewLayout, R.id.smart_rule_separator);
        if(vSeparatorView != null) vSeparatorView.setBackgroundColor(ThemeManager.getInstance().getTheme().getAccentColor());

        // A row without a field spinner is dropped before it gets a key or is added to the map.
        if (vFieldSpinner == null) return;

        ArrayAdapter<String> adapter = createSpinnerAdapter(R.array.smart_field_entries);
        vFieldSpinner.setAdapter(adapter);

        // This also installs the operator adapter for the field's type. The getAdapter call below
        // depends on that having happened first.
        updateRuleValue(vValue, vOperator, valueStr, field_position, time_unit_int);

        vFieldSpinner.setOnItemSelectedListener(new SmartEditorFieldListener(this, field_position, vValue, vOperator));

        adapter = (ArrayAdapter) vOperator.getAdapter();
        // The operator name at oper_position decides whether the value view becomes a time or a
        // date view. Operator adapters that are not in the same order would pick the wrong view.
        updateValueForOperator(vValue, adapter.getItem(oper_position), valueStr, time_unit_int);
        // Both listeners are installed before the selections below and are given the starting
        // positions.
        vOperator.setOnItemSelectedListener(new SmartEditorOperatorListener(this, oper_position, vOperator, vValue));

        vFieldSpinner.setSelection(field_position);
        vOperator.setSelection(oper_position);

        // Every row's plus button shares the one listener held by the activity.
        vPlus.setOnClickListener(addRuleListener);

        // increment rule counter
        Integer idx = ruleCounter++;

        // if we're adding beyond the first rule
        if (rules.size() != 0) {
            // show the minus button and set/save a tag
            vMinus.setOnClickListener(removeRuleListener);
            vMinus.setTag(idx);
        } else {
            // else hide it
            vMinus.setVisibility(View.GONE);
        }


        if (vRuleNumberText != null) {
            // ruleCounter has already been incremented, so labels start at 1 while keys start at
            // 0.
            vRuleNumberText.setText(getResources().getString(R.string.rule_no, ruleCounter));
        }

        // save rule record
        rules.put(idx, ruleViewLayout);

        // add view
        m_MainLayout.addView(ruleViewLayout);
    }

    /**
     * Items use the smart-editor text layout with the platform's standard dropdown layout,
     * inflated through the ThemeManager's context.
     */
    private ArrayAdapter createSpinnerAdapter(int spinnerTextItems) {
        ArrayAdapter<String> adapter;
        Resources res = getResources();

        adapter = new ArrayAdapter(ThemeManager.getInstance().getContext(), R.layout.spinner_textitem_smart, res.getStringArray(spinnerTextItems));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Replaces the value view with the layout for ruleType and reloads the operator list for that
     * type. ruleType must be a key in ruleTypes. The text typed so far is carried over when value
     * is null.
     */
    final void updateRuleValue(LinearLayout valueLayout, Spinner operators, String value, int ruleType, int timeUnit) {
        String valueStr = value == null ? getValueText(valueLayout) : value;
        IntPair pair = (IntPair) ruleTypes.get(ruleType);

        // update the value layout
        // remove the old value views
        valueLayout.removeAllViews();
        // add the new value view
        valueLayout.addView(ThemeHelper.inflate(this, pair.second, valueLayout, false));
        // ensure new view state is preserved
        setValueText(valueLayout, valueStr);

        // add time unit spinner items
        Spinner time_units = ButterKnife.findById(valueLayout, R.id.smart_value_time_unit_spinner);
        if (time_units != null) {
            ArrayAdapter<String> adapter;
            adapter = createSpinnerAdapter(R.array.smart_time_unit_entries);
            time_units.setAdapter(adapter);
            // A negative time unit, as used by empty rules, selects the first entry.
            if (timeUnit >= 0) {
                time_units.setSelection(timeUnit);
            } else {
                time_units.setSelection(0);
            }
        }

        // update the operators spinner
        ArrayAdapter<String> adapter = createSpinnerAdapter(pair.first);
        // A new adapter resets the operator selection, so callers re-select the operator
        // afterwards.
        operators.setAdapter(adapter);
    }

    // swap the value view as needed
    final void updateValueForOperator(LinearLayout valueLayout, String operator, String value, int timeUnitInt) {
        if (operator.equals(getString(R.string.newer_than)) || operator.equals(getString(R.string.older_than))) {
            String valueStr = value == null ? getValueText(valueLayout) : value;
            valueLayout.removeAllViews();
            valueLayout.addView(ThemeHelper.inflate(this, R.layout.view_smart_editor_time_value, valueLayout, false));
            Spinner time_units = ButterKnife.findById(valueLayout, R.id.smart_value_time_unit_spinner);
            time_units.setAdapter(createSpinnerAdapter(R.array.smart_time_unit_entries));
            // With no stored unit, position 3 is selected, and the carried-over text is not
            // written back.
            if (timeUnitInt >= 0) {
                time_units.setSelection(timeUnitInt);
                setValueText(valueLayout, valueStr);
            } else {
                time_units.setSelection(3);
            }
        } else if (operator.equals(getString(R.string.after)) || operator.equals(getString(R.string.before))) {
            String valueStr = value == null ? getValueText(valueLayout) : value;
            valueLayout.removeAllViews();
            valueLayout.addView(ThemeHelper.inflate(this, R.layout.view_smart_editor_calender_value, valueLayout, false));
            setValueText(valueLayout, valueStr);
            setupCalendarButton(valueLayout);
        }
    }

    /**
     * Returns "" when the value view has no edit box.
     */
    private String getValueText(View valueLayout) {
        EditText editbox = ButterKnife.findById(valueLayout, R.id.smart_value_editbox);
        return editbox != null ? editbox.getEditableText().toString() : "";
    }

    private void setValueText(View valueLayout, String valueStr) {
        EditText editbox = ButterKnife.findById(valueLayout, R.id.smart_value_editbox);
        if (editbox != null) {
            editbox.setText(valueStr);
        }
    }

    // sets up the button that shows system calendar dialog
    private void setupCalendarButton(View valueLayout) {
        String valueStr = getValueText(valueLayout);
        Button calendarButton = ButterKnife.findById(valueLayout, R.id.smart_calendar_button);
        final EditText editbox = ButterKnife.findById(valueLayout, R.id.smart_value_editbox);
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = dateFormat.parse(valueStr);
            calendar.setTime(date);
        } catch (ParseException ex) {
            // parse error start at current date and time
            valueStr = dateFormat.format(calendar.getTime());
        }
        editbox.setText(valueStr);
        calendarButton.setOnClickListener(new DateButtonListener(this, calendar, editbox, dateFormat));
    }

    /**
     * Rules are written as indices 0..n-1 in sorted key order, so a restore rebuilds them in the
     * same order with fresh keys. smart_time is written only for rows that have a time unit
     * spinner.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int ruleCount = rules.size();
        ArrayList<Integer> indeces = new ArrayList();
        indeces.addAll(rules.keySet());
        Collections.sort(indeces);

        outState.putInt("smart_rule_count", ruleCount);
        for (int i = 0; i < ruleCount; i++) {
            View layout = (View) rules.get(indeces.get(i));
            Spinner f = ButterKnife.findById(layout, R.id.smart_rule_field_spinner);
            Spinner o = ButterKnife.findById(layout, R.id.smart_rule_operator_spinner);
            EditText t = ButterKnife.findById(layout, R.id.smart_value_editbox);
            Spinner s = ButterKnife.findById(layout, R.id.smart_value_time_unit_spinner);
            outState.putString("smart_value" + i, t.getEditableText().toString());
            outState.putInt("smart_field" + i, f.getSelectedItemPosition());
            outState.putInt("smart_oper" + i, o.getSelectedItemPosition());
            if (s != null) {
                outState.putInt("smart_time" + i, s.getSelectedItemPosition());
            }
        }
    }

    /**
     * Creates the rules map, which addRule needs, then fills the three header spinners before
     * applying the playlist's selections. With no playlist, or a playlist without rules, exactly
     * one empty rule is shown.
     */
    private void loadFromPlaylist() {
        rules = new HashMap<Integer, View>();
        m_MatchSpinner.setAdapter(createSpinnerAdapter(R.array.smart_match_entries));
        m_OrderSpinner.setAdapter(createSpinnerAdapter(R.array.smart_orderby_entries));
        m_AscDescSpinner.setAdapter(createSpinnerAdapter(R.array.smart_asc_desc_entries));
        if (playlist != null) {
            m_MatchSpinner.setSelection(playlist.isMatchAll() ? 0 : 1);
            m_OrderSpinner.setSelection(playlist.getOrder());
            m_AscDescSpinner.setSelection(playlist.isAscending() ? 0 : 1);
            m_LimitEditText.setText(String.valueOf(playlist.getLimit()));
            m_NameTextView.setText(playlist.getName());
        }

        if (playlist == null) {
            addEmptyRule();
        } else {
            ArrayList<SmartRule> rules_list = playlist.getRules();
            if (rules_list.size() > 0) {
                for (SmartRule rule : rules_list) {
                    addRule(rule.getField(), rule.getOperator(), rule.getTimeUnit(), rule.getValue());
                }
            } else {
                addEmptyRule();
            }
        }
    }

    /**
     * Field 0, the first operator, no time unit (-1), and a null value, so no text is forced into
     * the value box.
     */
    final void addEmptyRule() {
        addRule(0, 0, -1, null);
    }

    /**
     * tag is the Integer key set on the row's minus button. The row is removed from both the map
     * and the layout.
     */
    final void removeRule(Object tag) {
        View layout = (View) rules.remove(tag);
        m_MainLayout.removeView(layout);
    }

    /**
     * The keys are field spinner positions. Positions 0–5 take the text operators and a plain
     * value box. Positions 6, 8, 9, 12 and 13 take the numeric operators with a plain box.
     * Position 7 takes the numeric operators with the time value view. Positions 10 and 11 take
     * the date operators with the calendar view.
     */
    private void initRuleTypes() {
        // initialize list of fields
        ruleTypes = new SparseArray<>();

        // initialize mappings
        // RULETYPE_STRING
        ruleTypes.put(0, new IntPair(R.array.smart_operator_text_entries, R.layout.view_smart_editor_default_value));

        //RULETYPE_STRING
        ruleTypes.put(1, new IntPair(R.array.smart_operator_text_entries, R.layout.view_smart_editor_default_value));

        //RULETYPE_STRING
        ruleTypes.put(2, new IntPair(R.array.smart_operator_text_entries, R.layout.view_smart_editor_default_value));

        //RULETYPE_STRING
        ruleTypes.put(3, new IntPair(R.array.smart_operator_text_entries, R.layout.view_smart_editor_default_value));

        //RULETYPE_STRING
        ruleTypes.put(4, new IntPair(R.array.smart_operator_text_entries, R.layout.view_smart_editor_default_value));

        //RULETYPE_STRING
        ruleTypes.put(5, new IntPair(R.array.smart_operator_text_entries, R.layout.view_smart_editor_default_value));

        //RULETYPE_INT
        ruleTypes.put(6, new IntPair(R.array.smart_operator_num_entries, R.layout.view_smart_editor_default_value));

        //RULETYPE_TIME
        ruleTypes.put(7, new IntPair(R.array.smart_operator_num_entries, R.layout.view_smart_editor_time_value));

        //RULETYPE_INT
        ruleTypes.put(8, new IntPair(R.array.smart_operator_num_entries, R.layout.view_smart_editor_default_value));

        //RULETYPE_INT
        ruleTypes.put(9, new IntPair(R.array.smart_operator_num_entries, R.layout.view_smart_editor_default_value));

        //RULETYPE_CAL
        ruleTypes.put(10, new IntPair(R.array.smart_operator_date_entries, R.layout.view_smart_editor_calender_value));

        //RULETYPE_CAL
        ruleTypes.put(11, new IntPair(R.array.smart_operator_date_entries, R.layout.view_smart_editor_calender_value));

        //RULETYPE_INT
        ruleTypes.put(12, new IntPair(R.array.smart_operator_num_entries, R.layout.view_smart_editor_default_value));

        //RULETYPE_INT
        ruleTypes.put(13, new IntPair(R.array.smart_operator_num_entries, R.layout.view_smart_editor_default_value));
    }
}
