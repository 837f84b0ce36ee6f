/*
 * Runs the login screen: it fills the form from the first saved UserLoginInfo record in
 * xhcdata.db, checks that both fields are non-blank, and sends the credentials through HttpLogin.
 * The callback parses the JSON reply, and on ret 0 it sets the global current-user state and
 * creates the per-user database keyed by uid. It then broadcasts a login notice, queues the
 * database writes on a background thread and opens MainActivity. The login button stays disabled
 * while a request is pending. The two checkboxes are linked so auto login is never checked while
 * remember password is unchecked.
 */
package com.garralin.xhcim.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garralin.im.R;
import com.garralin.xhcim.bean.UserImageInfo;
import com.garralin.xhcim.bean.UserInfo;
import com.garralin.xhcim.bean.UserInfo.ImageInfo;
import com.garralin.xhcim.bean.UserLoginInfo;
import com.garralin.xhcim.db.sqlite.WhereBuilder;
import com.garralin.xhcim.exception.DbException;
import com.garralin.xhcim.gsonbean.LoginSuccessJson;
import com.garralin.xhcim.http.HttpCallback;
import com.garralin.xhcim.http.HttpLogin;
import com.garralin.xhcim.util.ActivityUtil;
import com.garralin.xhcim.util.DbUtils;
import com.garralin.xhcim.util.GlobalApp;
import com.garralin.xhcim.util.LogUtils;
import com.garralin.xhcim.util.ToastUtil;
import com.garralin.xhcim.view.dialogs.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends FragmentActivity {
	private EditText editTextUsername;
	private EditText editTextPassword;
	private CheckBox checkBoxRememberPassword;
	private CheckBox checkBoxAutoLogin;
	private Button buttonLogin;
	private Button buttonRegister;
	private TextView textViewForgetPassword;
	/**
	 * Progress dialog shown while a login request is pending; every outcome of the login callback
	 * dismisses it.
	 */
	private DialogFragment dialogFragment;
	/**
	 * Handle on the shared xhcdata.db, which holds UserLoginInfo; it is separate from the per-user
	 * database reached through DbUtils.INSTANCE().
	 */
	private DbUtils dbUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_login);
		this.setTheme(R.style.DefaultLightTheme);

		// 加入activity管理器
		ActivityUtil.addActivity(this);

		// 界面初始化
		editTextUsername = findViewById(R.id.edttxt_login_name);
		editTextPassword = findViewById(R.id.edttxt_login_password);
		checkBoxRememberPassword = findViewById(R.id.chkb_login_pswRemeber);
		checkBoxAutoLogin = findViewById(R.id.chkb_login_autoLogin);

		buttonLogin = findViewById(R.id.btn_login);
		buttonRegister = findViewById(R.id.btn_login_toRegist);
		textViewForgetPassword = findViewById(R.id.txt_login_findPsw);

		// 读取已保存的登陆信息
		dbUtils = DbUtils.create(getApplicationContext(), "xhcdata.db");
		/*
		 * 由于在登陆的时候才创建用户数据库，所以在进入登陆界面的时候InitInstance函数先不执行，只读写存在的 UserLoginInfo 数据库
		 */
		try {
			// findFirst returns the first stored record, or null when none exists, in which case
			// both fields stay empty.
			UserLoginInfo userLoginInfo = this.dbUtils.findFirst(UserLoginInfo.class);
			if (userLoginInfo != null) {
				editTextUsername.setText(userLoginInfo.uid + "");
				// The saved password is restored only when the flag is 1; the username is restored
				// whenever a record exists.
				if (userLoginInfo.isRememberPassword == 1) {
					editTextPassword.setText(userLoginInfo.password);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		buttonLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = editTextUsername.getText().toString();
				String password = editTextPassword.getText().toString();
				// trim makes whitespace-only input count as empty, so "  " is rejected before any
				// request is sent.
				if (userName.trim().equals("")) {
					ToastUtil.showToast(LoginActivity.this, "用户名不可为空");
				} else if (password.trim().equals("")) {
					ToastUtil.showToast(LoginActivity.this, "密码不可为空");
				} else {
					// Blocks a second request while this one runs; the callback re-enables the
					// button on its first line.
					buttonLogin.setEnabled(false);
					// 登陆
					login(userName, password);
					// 显示进度对话框
					dialogFragment = ProgressDialogFragment.createBuilder(LoginActivity.this, getSupportFragmentManager()).setMessage("登录中，请稍后...").setRequestCode(0).setTitle("提示").show();
				}

			}
		});

		buttonRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterStep1Activity.class);
				startActivity(intent);

			}
		});

		textViewForgetPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		checkBoxRememberPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking remember password also clears auto login.
				if (!isChecked) {
					checkBoxAutoLogin.setChecked(false);
				}
			}
		});

		checkBoxAutoLogin.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking auto login forces remember password on, because auto login needs the
				// stored password.
				if (isChecked) {
					checkBoxRememberPassword.setChecked(true);
				}
			}
		});
	}

	/**
	 * Builds the reply handler and starts HttpLogin with it. An empty result string is treated as
	 * a network failure, a parsed ret of 0 as success, and any other ret as bad credentials.
	 */
	private void login(final String userName, final String password) {
		HttpCallback callBack = new HttpCallback() {

			@Override
			public void OnHttpComplete(String result) {
				// Re-enabling first leaves the button usable on every failure path; the success
				// path disables it again because the screen is about to close.
				buttonLogin.setEnabled(true);
				try {
					if (!result.equals("")) {
						Gson gson = new Gson();
						LoginSuccessJson responseJson = gson.fromJson(result, LoginSuccessJson.class);
						if (responseJson.ret == 0) {
							buttonLogin.setEnabled(false);
							// 登陆成功
							// 保存登陆信息到数据库中
							final UserInfo userInfo = responseJson.data;
							// Marks this record as the logged-in user before it is stored globally
							// and saved.
							userInfo.isCurrentUserInfo = true;
							GlobalApp.getApp().setCurrentUserInfo(userInfo);
							GlobalApp.getApp().isHttpOnline = true;
							GlobalApp.getApp().isTourist = false;
							GlobalApp.getApp().setTouristInfo(null);
							// 保存用户登录信息
							final UserLoginInfo userLoginInfo = new UserLoginInfo();
							userLoginInfo.isRememberPassword = checkBoxRememberPassword.isChecked() ? 1 : 0;
							// The password is kept only when remember password is checked;
							// otherwise an empty string is stored.
							userLoginInfo.password = checkBoxRememberPassword.isChecked() ? password : "";
							userLoginInfo.isAutoLogin = checkBoxAutoLogin.isChecked() ? 1 : 0;
							userLoginInfo.uid = userInfo.uid;

							// 初始化当前用户的数据库
							DbUtils.InitInstance(getApplicationContext(), userInfo.uid);

							// 保存用户的头像信息
							List<ImageInfo> imageInfos = userInfo.imagelist;
							final List<UserImageInfo> lsUserImageInfo = new ArrayList<UserImageInfo>();
							// Copies each image entry into a UserImageInfo tagged with the uid. If
							// imagelist is null, the loop throws and the outer catch reports a
							// network failure.
							for (ImageInfo imageInfo : imageInfos) {
								UserImageInfo userImageInfo = new UserImageInfo();
								userImageInfo.uid = userInfo.uid;
								userImageInfo.imageid = imageInfo.imageid;
								userImageInfo.compress_image_url = imageInfo.compress_image_url;
								userImageInfo.original_image_url = imageInfo.original_image_url;
								lsUserImageInfo.add(userImageInfo);
							}
							// 广播登陆通知
							String uniqueActionString = getApplicationContext().getString(R.string.xhcImUserLoginedNotifice);
							Intent xhciIntent = new Intent(uniqueActionString);
							Bundle bundle = new Bundle();
							bundle.putInt("xhcImUserId", userInfo.uid);
							xhciIntent.putExtras(bundle);
							// Sends the resource-named action with the user id under
							// "xhcImUserId".
							getApplicationContext().sendBroadcast(xhciIntent);

							// 异步保存用户登录信息和数据库中
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										// 保存用户信息
										DbUtils.INSTANCE().saveOrUpdate(userInfo);
										Thread.sleep(1000);
										// 删除同一用户的原来的头像
										DbUtils.INSTANCE().delete(UserImageInfo.class, WhereBuilder.b("uid", "=", userInfo.uid));
										Thread.sleep(1000);
										// 保存当前头像信息列表
										DbUtils.INSTANCE().saveOrUpdateAll(lsUserImageInfo);
										Thread.sleep(4000);
										// 保存用户登录信息
										dbUtils.saveOrUpdate(userLoginInfo);
										LogUtils.i("登陆时, 登陆信息保存成功....");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();

							// 跳转
							redirectTo();
							// 关闭进度对话框
							dialogFragment.dismiss();
						} else {
							dialogFragment.dismiss();
							// 登陆失败
							ToastUtil.showToast(LoginActivity.this, "登陆失败, 用户名或密码错误!");
						}
					} else {
						dialogFragment.dismiss();
						ToastUtil.showToast(LoginActivity.this, "登陆失败, 请检查您的网络设置!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialogFragment.dismiss();
					ToastUtil.showToast(LoginActivity.this, "登陆失败, 请检查您的网络设置!");
				}
			}
		};

		HttpLogin httpLogin = new HttpLogin(userName, password, callBack, this);
		httpLogin.execute("");
	}

	/**
	 * Opens MainActivity on its "NearBy" tab and finishes this screen, so Back does not return to
	 * the login form.
	 */
	private void redirectTo() {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		intent.putExtra("Tab", "NearBy");
		startActivity(intent);
		finish();
	}

}
