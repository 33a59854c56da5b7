/*
 * A public pair of strings with no logic; callers set and read both fields directly.
 */
package prirelor.gmmp.adapters;

/**
 * One renamable view: its id (the key suffix of ui_quicknav_name_<id>) and its shown name.
 */
public class QuicknavItem {
    public String id;
    public String name;
}
