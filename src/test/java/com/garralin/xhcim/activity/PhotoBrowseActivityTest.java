/*
 * Robolectric tests of the photo browser, with native graphics so bitmaps really decode and scale.
 * The browser takes a URL list and a selected index through its intent. ChatServer serves 40x20
 * PNGs, so a correctly scaled page is displayWidth wide and half as high. The tests cover scaling,
 * cache reuse, downloading a corrupt cache file again, a missing photo and an empty list.
 */
package com.garralin.xhcim.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;

import com.garralin.im.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import stubs.ChatServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBrowseActivityTest {
	private static final String URL = "http://127.0.0.1:8765/photo/10001/";
	private HttpServer server;

	// 启动聊天服务器替身, 用户 10001 有四张图片
	static HttpServer startServer() throws IOException {
		// Makes AsyncTask work run on the calling thread, so downloads finish inside the following
		// looper idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File data = Files.createTempDirectory("chat").toFile();
		Files.writeString(new File(data, "users.txt").toPath(), "10001 123456\n");
		new File(data, "10001").mkdir();
		for (String name : new String[] { "a", "b", "c", "d" }) {
			// Every image is 40x20, so scaling it to a width w gives a height of w/2.
			ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(data, "10001/" + name + ".png"));
		}
		// Port 8765 matches the URL constant and the photo URLs built in the login reply.
		return ChatServer.start(8765, data);
	}

	@Before
	public void setUp() throws IOException {
		server = startServer();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private PhotoBrowseActivity browse(String selectedTag, String... names) {
		ArrayList<String> urls = new ArrayList<String>();
		for (String name : names) {
			urls.add(URL + name + ".png");
		}
		// selectedTag is passed as a string, and the test expects it to be parsed as an int.
		Intent intent = new Intent(getApplication(), PhotoBrowseActivity.class).putStringArrayListExtra("urllist", urls).putExtra("selectedTag", selectedTag);
		PhotoBrowseActivity activity = Robolectric.buildActivity(PhotoBrowseActivity.class, intent).setup().get();
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	private Bitmap shown(PhotoBrowseActivity activity, int page) {
		BitmapDrawable drawable = (BitmapDrawable) activity.photoList.get(page).mImageView.getDrawable();
		// Null means the page has no image set yet.
		return drawable == null ? null : drawable.getBitmap();
	}

	@Test
	public void showsPhotosScaledToDisplayWidthAndFromCache() {
		PhotoBrowseActivity activity = browse("1", "a", "b", "c", "d");
		int width = (int) activity.displayWidth;
		assertEquals(1, activity.selectedTag);
		assertEquals(width, shown(activity, 1).getWidth());
		assertEquals(width / 2, shown(activity, 1).getHeight());
		// With selection 1, page 3 is expected to stay empty until it is selected.
		assertNull(shown(activity, 3));
		activity.onPageSelected(3);
		shadowOf(getMainLooper()).idle();
		assertEquals(width, shown(activity, 3).getWidth());

		// Once the server is stopped, page 1 can only come from the cache file written earlier.
		server.stop(0);
		activity = browse("1", "a", "b", "c", "d");
		assertEquals(width, shown(activity, 1).getWidth());
	}

	@Test
	public void brokenCacheFileIsDownloadedAgain() throws Exception {
		browse("0", "a");
		File[] cached = getApplication().getCacheDir().listFiles();
		assertEquals(1, cached.length);
		// Overwrites the cached PNG with six bytes that cannot be decoded; the browser is then
		// expected to download it again.
		Files.writeString(cached[0].toPath(), "broken");
		PhotoBrowseActivity activity = browse("0", "a");
		assertEquals((int) activity.displayWidth, shown(activity, 0).getWidth());
		// A length over six bytes shows the file was replaced by a fresh download.
		assertTrue(cached[0].length() > 6);
	}

	@Test
	public void missingPhotoLeavesPageEmptyAndEmptyListOpensNoPages() {
		// missing.png gets a 404 from ChatServer, so the page is expected to stay without an
		// image.
		assertNull(shown(browse("0", "missing"), 0));
		PhotoBrowseActivity activity = browse("0");
		assertTrue(activity.photoList.isEmpty());
		// With no URLs, the ViewPager is expected to get no adapter.
		assertNull(((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter());
	}
}
