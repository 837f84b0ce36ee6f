/*
 * Robolectric tests of the login screen against ChatServer on port 8765, which knows user 10001
 * with password 123456 and four photos. The helpers fill the name and password fields, click login
 * and then idle the main looper. startServer makes AsyncTasks run inline, so the HTTP round trip
 * has finished by the time the test asserts. The tests cover filling the fields from a saved
 * login, refusing empty fields, the side effects of a good login, failure toasts, the linked
 * checkboxes and the register button.
 */
package com.garralin.xhcim.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garralin.im.R;
import com.garralin.xhcim.bean.UserImageInfo;
import com.garralin.xhcim.bean.UserInfo;
import com.garralin.xhcim.bean.UserLoginInfo;
import com.garralin.xhcim.util.DbUtils;
import com.garralin.xhcim.util.GlobalApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Reuses the photo test's setup, which also makes AsyncTask work run synchronously.
		server = PhotoBrowseActivityTest.startServer();
	}

	@After
	public void tearDown() {
		// stop(0) closes the port at once, so the next test can bind 8765 again.
		server.stop(0);
	}

	private LoginActivity login(String userName, String password) {
		return login(Robolectric.setupActivity(LoginActivity.class), userName, password);
	}

	private LoginActivity login(LoginActivity activity, String userName, String password) {
		((EditText) activity.findViewById(R.id.edttxt_login_name)).setText(userName);
		((EditText) activity.findViewById(R.id.edttxt_login_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
		// Runs posted work, such as onPostExecute callbacks and toasts, before the caller asserts.
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	private String text(LoginActivity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void savedLoginFillsFields() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("", text(activity, R.id.edttxt_login_name));
		UserLoginInfo info = new UserLoginInfo();
		info.uid = 10001;
		info.password = "123456";
		// Runs once with remember set to 1, then with 0. Each pass replaces the same uid 10001 row
		// and opens a new activity. The password should be filled only on the first pass.
		for (int remember = 1; remember >= 0; remember--) {
			info.isRememberPassword = remember;
			// xhcdata.db is the database this test expects LoginActivity to read the saved login
			// from.
			DbUtils.create(getApplication(), "xhcdata.db").saveOrUpdate(info);
			activity = Robolectric.setupActivity(LoginActivity.class);
			assertEquals("10001", text(activity, R.id.edttxt_login_name));
			assertEquals(remember == 1 ? "123456" : "", text(activity, R.id.edttxt_login_password));
		}
	}

	@Test
	public void emptyFieldIsRefused() {
		// A single space is expected to be refused just like an empty field.
		LoginActivity activity = login(" ", "123456");
		assertEquals("用户名不可为空", ShadowToast.getTextOfLatestToast());
		activity = login("10001", " ");
		assertEquals("密码不可为空", ShadowToast.getTextOfLatestToast());
		// A refused login should leave the button enabled and add no progress dialog.
		assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
	}

	@Test
	public void loginSavesUserBroadcastsAndOpensMain() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((CheckBox) activity.findViewById(R.id.chkb_login_autoLogin)).setChecked(true);
		login(activity, "10001", "123456");

		assertTrue(GlobalApp.getApp().isHttpOnline);
		assertFalse(GlobalApp.getApp().isTourist);
		// The first broadcast is expected to be the logged-in notice, carrying the uid as
		// xhcImUserId.
		Intent broadcast = shadowOf(getApplication()).getBroadcastIntents().get(0);
		assertEquals(getApplication().getString(R.string.xhcImUserLoginedNotifice), broadcast.getAction());
		assertEquals(10001, broadcast.getIntExtra("xhcImUserId", 0));
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("NearBy", main.getStringExtra("Tab"));
		assertTrue(activity.isFinishing());

		UserLoginInfo saved = savedLogin();
		assertEquals("123456", saved.password);
		assertEquals(1, saved.isRememberPassword);
		assertEquals(1, saved.isAutoLogin);
		// Reads from the per-user database, which the login must have initialized.
		assertTrue(DbUtils.INSTANCE().findFirst(UserInfo.class).isCurrentUserInfo);
		assertEquals("http://127.0.0.1:8765/photo/10001/a.png", DbUtils.INSTANCE().findFirst(UserImageInfo.class).original_image_url);
	}

	@Test
	public void passwordIsSavedOnlyWhenRemembered() throws Exception {
		login("10001", "123456");
		// Without remember-password checked, the row is still saved, but with an empty password.
		assertEquals("", savedLogin().password);
	}

	// 登录信息在保存线程的最后一步保存
	private UserLoginInfo savedLogin() throws Exception {
		// Polls up to 150 times at 100 ms, about 15 s, and returns null if no row ever appears.
		DbUtils loginDb = DbUtils.create(getApplication(), "xhcdata.db");
		UserLoginInfo saved = null;
		for (int i = 0; i < 150 && saved == null; i++) {
			Thread.sleep(100);
			saved = loginDb.findFirst(UserLoginInfo.class);
		}
		return saved;
	}

	@Test
	public void failedLoginIsReported() {
		// ChatServer answers ret 1 for a wrong password.
		LoginActivity activity = login("10001", "wrong");
		assertEquals("登陆失败, 用户名或密码错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
		// With the server stopped the request fails, HttpLogin returns "", and the network toast
		// is expected.
		server.stop(0);
		activity = login("10001", "123456");
		assertEquals("登陆失败, 请检查您的网络设置!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void checkBoxesFollowEachOther() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		CheckBox remember = activity.findViewById(R.id.chkb_login_pswRemeber);
		CheckBox autoLogin = activity.findViewById(R.id.chkb_login_autoLogin);
		// Checking auto-login forces remember on, and unchecking remember clears auto-login.
		autoLogin.setChecked(true);
		assertTrue(remember.isChecked());
		remember.setChecked(false);
		assertFalse(autoLogin.isChecked());
	}

	@Test
	public void registerOpensRegisterStep1() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		activity.findViewById(R.id.btn_login_toRegist).performClick();
		assertEquals(RegisterStep1Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
