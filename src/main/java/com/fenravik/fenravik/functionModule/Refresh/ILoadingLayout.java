package com.fenravik.fenravik.functionModule.Refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Display settings for the loading indicator: one label each for the pull, release and refreshing
 * states, plus the loading image, typeface and last-updated text.
 */
public interface ILoadingLayout {
	/**
	 * Set the label that is shown when the user has pulled, but not pulled far
	 *
	 * @param pullLabel The label to display
	 */
	public void setPullLabel(CharSequence pullLabel);
	
	/**
	 * Set the label that is shown during a Refresh.
	 * 
	 * @param refreshingLabel The label to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);
	
	/**
	 * Set the label that is shown when the user has pulled passed a defined
	 * point, but hasn't let go yet.
	 * 
	 * @param releaseLabel The label to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the Drawable that will be used as a loading image. It will be
	 * displayed whilst the view is in the 'Refreshing' state.
	 * 
	 * @param loadingDrawable - Drawable to display
	 */
	public void setLoadingDrawable(Drawable loadingDrawable);

	/**
	 * Set the Typeface that will be used for the Last Updated Label.
	 * 
	 * @param tf Typeface to set
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * Set the string that is shown when it is updated last
	 *
	 * @param lastUpdatedLabel The label to display
	 */
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);
}
