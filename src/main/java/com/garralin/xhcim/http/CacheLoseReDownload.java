/*
 * Downloads an image again into a given cache file on a background thread, decodes it, scales it
 * to the display width while keeping its aspect ratio, and sets it on the ImageView on the main
 * thread. doInBackground ignores its parameters and takes all its input from the constructor. If
 * the file still fails to decode, the view is left unchanged.
 */
package com.garralin.xhcim.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/**
 * 缓存文件损坏时重新下载到该文件, 按显示宽度缩放后显示
 */
public class CacheLoseReDownload extends AsyncTask<String, Void, Bitmap> {
	private final String url;
	private final ImageView imageView;
	private final String fileFullPath;
	private final float displayWidth;

	public CacheLoseReDownload(String url, ImageView imageView, String fileFullPath, float displayWidth) {
		this.url = url;
		this.imageView = imageView;
		this.fileFullPath = fileFullPath;
		this.displayWidth = displayWidth;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		FileDownManager.download(url, new File(fileFullPath));
		Bitmap bitmap = BitmapFactory.decodeFile(fileFullPath);
		if (bitmap == null) {
			return null;
		}
		// Example: a 40x20 image with displayWidth 480 gives scale 12, so the result is 480x240.
		float scale = displayWidth / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
