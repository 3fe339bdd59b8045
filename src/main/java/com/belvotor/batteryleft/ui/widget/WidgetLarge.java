/*
 * Keeps all of WidgetSmall's behaviour and only swaps the layout resource it builds.
 */
package com.belvotor.batteryleft.ui.widget;

import com.belvotor.batteryleft.R;

/**
 * Large widget: the small widget's view, built into the large layout.
 */
public class WidgetLarge extends WidgetSmall {
	@Override
	protected int getLayoutId() {
		return R.layout.widget_battery_large;
	}
}
