package com.garralin.xhcim.http;

/**
 * http请求完成回调, result 为应答内容, 无应答时为 ""
 */
public interface HttpCallback {
	void OnHttpComplete(String result);
}
