/*
 * Holds one advert's image path and its bindType, which tells callers whether bindSource is a URL
 * or a content id.
 */
package com.fenravik.fenravik.beans;

/**
 * 广告（/api/advert/getAdvertContentList）。bindType: 1 外链(bindSource 为网址), 2 动态, 3 活动(bindSource 为内容 id)。
 */
public class Advertisement {

	private String filepath;
	private String bindType;
	private String bindSource;

	public String getFilepath() {
		return filepath;
	}

	public String getBindType() {
		return bindType;
	}

	public String getBindSource() {
		return bindSource;
	}
}
