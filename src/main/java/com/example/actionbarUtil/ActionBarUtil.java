/*
 * Static helper that sets an ActionBar's title, hides the app icon, and makes the home button act
 * as an up control.
 */
package com.example.actionbarUtil;

import android.app.ActionBar;

/**
 * actionbar的工具类(静态方法)
 *
 */
public class ActionBarUtil
{
	 private ActionBar bar;
	 private String title;
	 public static void setBar(ActionBar  bar,String title){
		 bar.setTitle(title);//设置actionbar标题头
		 bar.setDisplayShowHomeEnabled(false);// 设置应用图标是否可见
		 bar.setHomeButtonEnabled(true);//设置是不是已应用程序图标作为一种“上”的动作
		 bar.setDisplayHomeAsUpEnabled(true);//设置是否显示应用程序小图标向上行为的指标。
	 };

}
