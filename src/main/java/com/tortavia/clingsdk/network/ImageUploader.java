package com.tortavia.clingsdk.network;

import com.tortavia.clingsdk.session.UserSession;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Uploads the picture of an image request (type 1) to the cloud's file/picture/upload as a
 * multipart form holding the client id, the client version and the picture. The reply text goes
 * to the request's callback; any other HTTP status goes there as a failure.
 */
public class ImageUploader
{
	public static void upload(int format, byte[] bytes, String deviceId, String versionInfo,
			NetworkRequest request) throws IOException
	{
		request.url = ClingNetWorkService.mServerBaseUrl + "file/picture/upload?access_token="
				+ UserSession.getInstance().deviceAddress;
		boolean png = format == 0;
		HttpPost post = new HttpPost(request.url);
		post.setEntity(MultipartEntityBuilder.create()
				.addTextBody("udid", deviceId)
				.addTextBody("version", versionInfo)
				.addBinaryBody("file", bytes, ContentType.create(png ? "image/png" : "image/jpeg"),
						png ? "picture.png" : "picture.jpg")
				.build());
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			if (request.callback != null) {
				if (status == HttpStatus.SC_OK) {
					request.callback.onResponse(request, EntityUtils.toString(response.getEntity()));
				} else {
					request.callback.onResponse(request, (Object) String.valueOf(status));
				}
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
