/*
 * Fetches a URL's file and keeps one copy per URL in the app cache directory, named after the
 * URL-encoded URL. LoadFile calls back at once with the cached path if the file exists. Otherwise
 * it downloads on a background task and calls back on the main thread with the path, or with "" if
 * the download fails. CacheLoseReDownload and HttpLogin reuse download and copy.
 */
package com.garralin.xhcim.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.garralin.xhcim.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 文件下载管理: 每个url的文件缓存在应用的缓存目录中, 有缓存时直接返回, 否则下载
 */
public enum FileDownManager {
	INSTANCE;

	public interface OnFileDownLoadOrGetComplete {
		// 文件路径, 下载失败时为 ""
		void OnComplete(String fileFullPath);
	}

	public void LoadFile(final String url, final OnFileDownLoadOrGetComplete complete, Context context) {
		// Uri.encode escapes slashes and colons as well, so the whole URL becomes a single file
		// name in the cache directory.
		final File file = new File(context.getCacheDir(), Uri.encode(url));
		// A hit depends only on the file existing, not on its content.
		if (file.exists()) {
			complete.OnComplete(file.getPath());
			return;
		}
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				return download(url, file) ? file.getPath() : "";
			}

			@Override
			protected void onPostExecute(String fileFullPath) {
				complete.OnComplete(fileFullPath);
			}
		}.execute("");
	}

	// 下载url到文件
	static boolean download(String url, File file) {
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			copy(in, out);
			out.close();
			return true;
		} catch (IOException e) {
			// A failure is only logged and reported as false to the caller.
			LogUtils.e("下载失败: " + url + " " + e);
			return false;
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Stops when read returns 0 or -1. It closes only the input stream, so the caller must
		// close the output.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
	}
}
