/*
 * Hosts the nickname screen. The action bar shows an up arrow with no app icon and a fixed title,
 * and the options menu is inflated from nickname_save. Choosing the up arrow closes the screen,
 * and choosing the save item shows a toast.
 */
package com.example.a_pro_shunlu;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

public class NickName_Activity extends Activity{
	private EditText et_nickName;
	private ActionBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nickname_activity);
		bar = getActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("\t|\t修改昵称");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.nickname_save, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.btn_save:
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// Every selection, handled or not, is still passed to the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}
	

}
