/*
 * Starts and stops location updates from one button whose label holds the state. onCreate
 * configures the shared LocationClient from LocationApplication with MapUtils options. The client
 * starts when the label reads the start string and stops on the next tap or in onStop. Street
 * names arrive through a callback registered on each start, while the first address field is
 * filled at once from the application's stored locationResult.
 */
package com.example.a_pro_shunlu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.baiduUtils.LocationApplication;
import com.example.baiduUtils.MapUtils;
import com.example.costbean.BaiduLocatResult;

public class ShowMapActivity extends Activity implements OnClickListener 
{
	private Button manageButton;
	private TextView locationAddress1;
	private TextView locationAddress2;
	private LocationClient mLocationClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmaplayout);
		manageButton=(Button) findViewById(R.id.startLocation);
		locationAddress1=(TextView) findViewById(R.id.showMap_address);
		locationAddress2=(TextView) findViewById(R.id.showMap_address2);
		mLocationClient = ((LocationApplication) getApplication()).mLocationClient;
		LocationClientOption option = MapUtils.innitLocation();
		mLocationClient.setLocOption(option);
		manageButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.startLocation:
				// The label text, not a separate flag, decides whether to start or stop, so the
				// two label strings must stay distinct.
				if(manageButton.getText().equals(getString(R.string.startlocation)))
				{
					mLocationClient.start();
					manageButton.setText(getString(R.string.stoplocation));
					((LocationApplication) getApplication())
					.getLocationCallback(new LocationApplication.LocationCallback() 
					{
						@Override
						public void getLocationData(BaiduLocatResult locatResult) {
							locationAddress2.setText(locatResult.getCurrstreet());
							Log.i("info", "locationAddress2   street="+locatResult.getCurrstreet());
						}
					});
						// Runs right after start, so it shows whatever result the application
						// already holds rather than waiting for the new fix.
						locationAddress1.setText(((LocationApplication) getApplication()).locationResult);
						Log.i("info", "locationAddress1   address="+locationAddress1.getText());
				}
				else
				{
					mLocationClient.stop();
					manageButton.setText(getString(R.string.startlocation));
				}
				break;
	   }
   }

	@Override
	protected void onStop() {
		// Stopping here keeps the shared client from running after the screen leaves view.
		mLocationClient.stop();
		super.onStop();
	}
	
}
