/*
 * Stand-in for xUtils 2's RequestParams: body parameters (text and files), extra headers, or a
 * whole body entity. getEntity builds the body HttpUtils sends: a UTF-8 form body, or a multipart
 * body when a file is among the parameters, or the entity given to setBodyEntity.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private final List<NameValuePair> headers = new ArrayList<NameValuePair>();
	private HttpEntity bodyEntity;

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	public List<NameValuePair> getHeaders() {
		return headers;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	/** A new entity on each call, so the body can be read for a log and still be sent. */
	public HttpEntity getEntity() {
		if (bodyEntity != null) {
			return bodyEntity;
		}
		if (!fileParams.isEmpty()) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.setCharset(UTF_8);
			ContentType text = ContentType.create("text/plain", UTF_8);
			for (NameValuePair p : bodyParams) {
				builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
			}
			for (Map.Entry<String, File> e : fileParams.entrySet()) {
				if (e.getValue() != null) {
					builder.addBinaryBody(e.getKey(), e.getValue());
				}
			}
			return builder.build();
		}
		return new UrlEncodedFormEntity(bodyParams, UTF_8);
	}
}
