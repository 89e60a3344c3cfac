package com.fenravik.fenravik.functionModule.leftDelete;

/**
 * Fills the menu that a SwipeMenuListView row shows when it is swiped left.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
