/*
 * Posts the user name and password as a URL-encoded form to the xhcImServerUrl string plus /login
 * on a background thread. It hands the response body to the HttpCallback on the main thread. Any
 * IOException, such as a refused connection, yields "" instead.
 */
package com.garralin.xhcim.http;

import android.content.Context;
import android.os.AsyncTask;

import com.garralin.im.R;
import com.garralin.xhcim.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 登陆请求: 把用户名和密码提交到聊天服务器, 应答交给 HttpCallback
 */
public class HttpLogin extends AsyncTask<String, Void, String> {
	private final String userName;
	private final String password;
	private final HttpCallback callback;
	private final String url;

	public HttpLogin(String userName, String password, HttpCallback callback, Context context) {
		this.userName = userName;
		this.password = password;
		this.callback = callback;
		// The URL is built at construction, so the Context is needed only here.
		this.url = context.getString(R.string.xhcImServerUrl) + "/login";
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Enabling output makes HttpURLConnection send the request as a POST with a body.
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			// Example: name "a b" and password "1&2" are sent as userName=a+b&password=1%262.
			out.write(("userName=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
			out.close();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// copy closes the connection's input stream when it finishes reading.
			FileDownManager.copy(connection.getInputStream(), body);
			return body.toString("UTF-8");
		} catch (IOException e) {
			LogUtils.e("登陆请求失败: " + e);
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		callback.OnHttpComplete(result);
	}
}
