package com.garralin.xhcim.activity;

import android.app.Activity;

/**
 * 主界面, 登陆成功后进入
 */
public class MainActivity extends Activity {
}
