package com.tortavia.clingsdk.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a file (a firmware image or an app package) into memory, telling the listener the
 * bytes read so far after each block and completion at the end. An error reply throws an
 * IOException from getInputStream.
 */
public class FirmwareDownloader
{
	private static final int BLOCK_SIZE = 4096;

	private FirmwareDownloadListener listener;

	public void setListener(FirmwareDownloadListener listener)
	{
		this.listener = listener;
	}

	public URL createUrl(String fileUrl) throws MalformedURLException
	{
		return new URL(fileUrl);
	}

	public byte[] download(URL url) throws IOException
	{
		HttpURLConnection conn = open(url);
		try {
			return readBytes(conn);
		} finally {
			conn.disconnect();
		}
	}

	public HttpURLConnection openConnection(String fileUrl) throws MalformedURLException, IOException
	{
		return open(createUrl(fileUrl));
	}

	private HttpURLConnection open(URL url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(ClingNetWorkService.NETWORK_TIMEOUT_SHORT);
		conn.setReadTimeout(ClingNetWorkService.NETWORK_TIMEOUT_LONG);
		return conn;
	}

	public byte[] readBytes(HttpURLConnection conn) throws IOException
	{
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BLOCK_SIZE];
		long total = 0;
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				total += n;
				if (listener != null) {
					listener.onProgress(total);
				}
			}
		} finally {
			in.close();
		}
		if (listener != null) {
			listener.onDownloadComplete();
		}
		return out.toByteArray();
	}
}
