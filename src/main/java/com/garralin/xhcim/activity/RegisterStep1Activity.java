package com.garralin.xhcim.activity;

import android.app.Activity;

/**
 * 注册第一步
 */
public class RegisterStep1Activity extends Activity {
}
