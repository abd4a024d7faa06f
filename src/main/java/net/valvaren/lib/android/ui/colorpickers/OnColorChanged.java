/*
 * Receives the color a picker reports after each accepted touch.
 */
package net.valvaren.lib.android.ui.colorpickers;

import java.util.EventListener;

public interface OnColorChanged extends EventListener {
	void onColorChanged(HsColorPicker picker, int color);
}
