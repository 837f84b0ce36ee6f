/*
 * Login reply shape: ChatServer sends ret 0 with user data, or ret 1 on a bad name or password.
 */
package com.garralin.xhcim.gsonbean;

import com.garralin.xhcim.bean.UserInfo;

/**
 * 登陆应答
 */
public class LoginSuccessJson {
	public int ret;
	public UserInfo data;
}
