/*
 * Row type for a user's image, stored by DbUtils in a table keyed by imageid.
 */
package com.garralin.xhcim.bean;

import com.garralin.xhcim.db.annotation.Id;

/**
 * 用户头像信息
 */
public class UserImageInfo {
	@Id
	public int imageid;
	public int uid;
	public String compress_image_url;
	public String original_image_url;
}
