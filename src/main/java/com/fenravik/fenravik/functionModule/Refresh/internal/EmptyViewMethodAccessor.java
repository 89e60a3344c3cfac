/*
 * Declares two setters, setEmptyView and setEmptyViewInternal, each taking a View.
 */
package com.fenravik.fenravik.functionModule.Refresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
}
