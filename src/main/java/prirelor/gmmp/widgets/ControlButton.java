/*
 * Immutable triple of command code, string resource and drawable resource, which WidgetUpdater
 * reads when it fills a widget button slot.
 */
package prirelor.gmmp.widgets;

/**
 * A widget control button: the command its click sends, its content description and its icon.
 */
class ControlButton {
    final int command;
    final int descriptionRes;
    final int iconRes;

    ControlButton(int command, int descriptionRes, int iconRes) {
        this.command = command;
        this.descriptionRes = descriptionRes;
        this.iconRes = iconRes;
    }
}
