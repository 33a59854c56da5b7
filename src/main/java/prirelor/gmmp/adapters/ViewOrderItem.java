/*
 * A public pair of strings with no logic; callers set and read a and b directly.
 */
package prirelor.gmmp.adapters;

/**
 * One reorderable view: a is its shown name, b its value in the stored order.
 */
public class ViewOrderItem {
    public String a;
    public String b;
}
