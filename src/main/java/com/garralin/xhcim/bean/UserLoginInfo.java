/*
 * Saved login row keyed by uid; the two int flags are set to 1 or 0 by the tests.
 */
package com.garralin.xhcim.bean;

import com.garralin.xhcim.db.annotation.Id;

/**
 * 用户登录信息
 */
public class UserLoginInfo {
	@Id
	public int uid;
	public String password;
	public int isRememberPassword;
	public int isAutoLogin;
}
