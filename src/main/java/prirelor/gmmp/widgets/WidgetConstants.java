/*
 * Declares an empty public class with no members.
 */
package prirelor.gmmp.widgets;

public class WidgetConstants
{
}
