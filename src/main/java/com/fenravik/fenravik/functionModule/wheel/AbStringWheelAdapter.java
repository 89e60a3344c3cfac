/*
 * Serves a list of strings to a wheel: the count, the item at an index, and the length of the
 * longest item, which CustomWheelView uses to size its width.
 */
package com.fenravik.fenravik.functionModule.wheel;

import java.util.List;

/**
 * Wheel adapter over a list of strings.
 */
public class AbStringWheelAdapter implements AbWheelAdapter {

	private List<String> items;

	public AbStringWheelAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		// An index outside the list gives null rather than throwing.
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Null entries are skipped, and an empty list gives 0.
		int max = 0;
		for (String item : items) {
			if (item != null && item.length() > max) {
				max = item.length();
			}
		}
		return max;
	}
}
