/*
 * Checks DbUtils using UserImageInfo rows in test.db: replacing by key, deleting only matching
 * rows, and wrapping SQL errors.
 */
package com.garralin.xhcim.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.RuntimeEnvironment.getApplication;

import com.garralin.xhcim.bean.UserImageInfo;
import com.garralin.xhcim.db.sqlite.WhereBuilder;
import com.garralin.xhcim.exception.DbException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

	private UserImageInfo image(int imageid, int uid, String url) {
		UserImageInfo image = new UserImageInfo();
		image.imageid = imageid;
		image.uid = uid;
		image.original_image_url = url;
		return image;
	}

	@Test
	public void saveReplacesByKeyAndDeleteTakesOnlyMatchingRows() throws DbException {
		DbUtils db = DbUtils.create(getApplication(), "test.db");
		// This read creates the table, which starts empty.
		assertNull(db.findFirst(UserImageInfo.class));
		db.saveOrUpdateAll(Arrays.asList(image(1, 7, "old"), image(2, 8, "other")));
		// Same imageid 1, so REPLACE overwrites "old" with "new" and leaves rows 1 and 2.
		db.saveOrUpdate(image(1, 7, "new"));
		// Deletes only the uid 8 row, so findFirst can only return the replaced row.
		db.delete(UserImageInfo.class, WhereBuilder.b("uid", "=", 8));
		assertEquals("new", db.findFirst(UserImageInfo.class).original_image_url);
		db.delete(UserImageInfo.class, WhereBuilder.b("uid", "=", 7));
		assertNull(db.findFirst(UserImageInfo.class));
		// An unknown column makes SQLite throw, and delete wraps that as DbException.
		assertThrows(DbException.class, () -> db.delete(UserImageInfo.class, WhereBuilder.b("nosuch", "=", 1)));
	}
}
