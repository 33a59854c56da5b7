/*
 * Base holder for a named SQL query, its bind arguments, an optional per-row handler and an
 * optional row limit. Subclass factories fill it through the protected setters, and callers read
 * it back through the getters. getSql appends the limit at read time, so setLimit can be called
 * before or after setQuery. getSortOrder turns a stored preference index into an ORDER BY clause
 * taken from a string-array resource.
 */
package prirelor.gmmp.data.query;

import android.content.Context;

import prirelor.gmmp.data.library.CursorQuery;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

public abstract class CursorRequest {

    private String name;
    private String sql;
    private String[] args;
    private CursorQuery handler;
    /**
     * Zero or negative means no LIMIT clause is added.
     */
    private long limit = 0;

    protected CursorRequest() {
        // Nothing to do
    }

    /**
     * The preference is read as an integer index into the given string array. For example, a
     * stored "2" selects the third clause. If reading or parsing fails, it logs the problem and
     * falls back to index 0.
     */
    protected static String getSortOrder(Context context, int sortArray, String sortPreferenceKey, String sortDefaultValue) {
        int sortSetting;

        try {
            sortSetting = PreferenceUtil.getStringAsInt(context, sortPreferenceKey, sortDefaultValue);
        } catch (Exception e) {
            Logger.e("GMMLCursorRequest", "Bad sort setting");
            sortSetting = 0;
        }

        String[] sortValues = context.getResources().getStringArray(sortArray);
        return sortValues[sortSetting];
    }

    protected void setQuery(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }

    protected void setHandler(CursorQuery handler) {
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * Appends the limit only when it is positive, so for example a limit of 10 yields the stored
     * SQL followed by " LIMIT 10".
     */
    public String getSql() {
        if (limit > 0)
            return String.format("%s LIMIT %d", sql, limit);

        return sql;
    }

    public String[] getArgs() {
        return args;
    }

    public CursorQuery getHandler() {
        return handler;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

}
