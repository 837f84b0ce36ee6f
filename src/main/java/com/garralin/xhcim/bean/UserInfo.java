/*
 * User data carried in the login reply; stored by DbUtils keyed by uid, it keeps only uid and
 * isCurrentUserInfo, since imagelist is not an int, boolean or String.
 */
package com.garralin.xhcim.bean;

import com.garralin.xhcim.db.annotation.Id;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfo {
	@Id
	public int uid;
	public boolean isCurrentUserInfo;
	public List<ImageInfo> imagelist;

	public static class ImageInfo {
		public int imageid;
		public String compress_image_url;
		public String original_image_url;
	}
}
