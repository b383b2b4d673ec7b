/*
 * Waits for the driver to tap the scan button, then starts the shared location client and shows a
 * progress dialog. The position arrives by broadcast to LocationReceiver, which is registered only
 * between onResume and onPause. On receipt it dismisses the dialog, stops the client and opens
 * Fujin_Order_Activity with the received position under "fujinlist".
 */
package com.jallenor.driverclient.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.location.LocationClient;
import com.jallenor.driverclient.R;
import com.jallenor.driverclient.activity.Fujin_Order_Activity;
import com.jallenor.driverclient.application.MainApplication;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.bean.MyPosition;

/**
 * 尚未接单时的fragmet
 */
public class NoOrderFragment extends Fragment implements View.OnClickListener {
	private Button scan_nearby_order;
	/**
	 * Created once in onCreate and registered and unregistered on each resume and pause.
	 */
	LocationReceiver loactionReceiver;
	private LocationClient mLocationClient;
	/**
	 * Replaced by the received position, while the application's myPoint still refers to the
	 * object set in onCreateView.
	 */
	public MyPosition point;
	/**
	 * Stays null until the first click.
	 */
	private ProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loactionReceiver = new LocationReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.no_order_layout, null);
		scan_nearby_order = (Button) view
				.findViewById(R.id.btn_scan_nearby_order);
		mLocationClient = ((MainApplication) getActivity()
				.getApplication()).mLocationClient;
		// Published to MainApplication.myPoint so NearbyOrderFragment can use it as its fallback
		// position.
		point = new MyPosition();
		System.out.println("Fragemt中的"+point);
		((MainApplication) getActivity().getApplication()).myPoint = point;
		scan_nearby_order.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		// Only senders holding Consts.BROADCAST_PERMISSION can reach this receiver.
		getActivity().registerReceiver(loactionReceiver,
				new IntentFilter("com.jallenor.driverclient.broadcast.location"), Consts.BROADCAST_PERMISSION, null);
		// A dialog still showing means a result may have been broadcast while the receiver was
		// unregistered, so the position is requested again.
		if (pd != null && pd.isShowing()) {// 暂停时错过的定位结果重新请求
			mLocationClient.requestLocation();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan_nearby_order:
			//开始定位，结果通过广播返回
			mLocationClient.start();
			mLocationClient.requestLocation();
			pd= new ProgressDialog(getActivity());
			pd.setMessage("正在定位请稍等");
			pd.show();
			break;
		}
	}

	private class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			point = (MyPosition) intent.getSerializableExtra("point");
			pd.dismiss();
			// The client is stopped after one fix, so each tap yields a single result.
			mLocationClient.stop();
			
			  Intent fujinintent = new Intent(getActivity(),Fujin_Order_Activity.class); 
			  fujinintent.putExtra("fujinlist", point); startActivity(fujinintent);
			
		}
	}

	@Override
	public void onPause() {
		// Paired with the registration in onResume.
		getActivity().unregisterReceiver(loactionReceiver);
		super.onPause();
	}

}
