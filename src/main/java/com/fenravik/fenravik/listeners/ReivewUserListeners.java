/*
 * Declares a callback that hands its implementer one ReviewBean.
 */
package com.fenravik.fenravik.listeners;

import com.fenravik.fenravik.beans.ReviewBean;

public interface ReivewUserListeners {
	/**获取回复人的信息*/
	public void getUser(ReviewBean bean);

}
