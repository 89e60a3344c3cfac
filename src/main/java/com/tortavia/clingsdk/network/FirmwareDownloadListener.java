package com.tortavia.clingsdk.network;

/**
 * Told of a FirmwareDownloader's progress: bytes read so far, then completion.
 */
public interface FirmwareDownloadListener
{
	void onDownloadComplete();

	void onProgress(long totalDownloaded);
}
