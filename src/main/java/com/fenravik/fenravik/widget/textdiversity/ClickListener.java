/*
 * Callback contract that reports a click by its integer position.
 */
package com.fenravik.fenravik.widget.textdiversity;

public interface ClickListener {

    void click( int position);
}
