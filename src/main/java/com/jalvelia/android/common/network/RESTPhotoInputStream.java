package com.jalvelia.android.common.network;

import org.apache.http.entity.mime.content.InputStreamBody;

import java.io.InputStream;

/**
 * A photo part of a multipart upload whose length is known beforehand.
 */
public class RESTPhotoInputStream extends InputStreamBody {
	private final long length;

	public RESTPhotoInputStream(InputStream in, long length, String mimeType, String filename) {
		super(in, mimeType, filename);
		this.length = length;
	}

	@Override
	public long getContentLength() {
		return length;
	}
}
