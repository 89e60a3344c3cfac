/*
 * Declares a callback that hands its implementer a single int position.
 */
package com.fenravik.fenravik.listeners;

public interface DeleteImage {

	/** 获取当前删除图片的position */
	public void getPosition(int posision);

}
