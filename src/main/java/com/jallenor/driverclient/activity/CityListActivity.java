/*
 * Lists the city names cached in Consts.cities and shows the current Consts.CITYNAME with a notice
 * when one is set. Tapping a row closes the screen only when the tapped name equals the current
 * CITYNAME; any other row shows a toast instead. The back arrow and the back key both close the
 * screen with a slide animation.
 */
package com.jallenor.driverclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.City;
import com.jallenor.driverclient.consts.Consts;

public class CityListActivity extends Activity implements View.OnClickListener {

	private ImageView  iv_back;
	private ListView   city_list;
	private TextView   tv_city;
	private TextView   tv_renzheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city_list);
		initView();
		getData();
		initListenetr();
	}



	/**
	 * Builds the rows from Consts.cities in list order, so a row position is also an index into
	 * that list, which onItemClick relies on. An empty list leaves the ListView with no adapter.
	 */
	private void getData() {
		if (Consts.cities.size() > 0) {
			String [] values = new String[Consts.cities.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = Consts.cities.get(i).getCity();
			}
			if (values!=null){
				ArrayAdapter cityAdapter = new ArrayAdapter<String>(this,
						android.R.layout.select_dialog_item, android.R.id.text1, values);
				city_list.setAdapter(cityAdapter);
			}
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.reset_bar_back);
		city_list = (ListView) findViewById(R.id.city_list);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_renzheng = (TextView) findViewById(R.id.tv_content);
		// An empty CITYNAME means no city is set: the header keeps its layout text and the notice
		// keeps its layout visibility.
		if (!Consts.CITYNAME.equals("")){
			tv_city.setText(Consts.CITYNAME);
			tv_renzheng.setVisibility(View.VISIBLE);
		}
	}

	private void initListenetr(){
		iv_back.setOnClickListener(this);
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				City city = Consts.cities.get(position);
				String cityName = city.getCity();
				// Example: with CITYNAME "A", tapping "A" assigns the same value and closes;
				// tapping "B" only shows the toast.
				if (cityName != null && !cityName.equals("") && Consts.CITYNAME.equals(cityName)){
					Consts.CITYNAME = cityName;
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}else {
					Toast.makeText(CityListActivity.this.getApplicationContext(),R.string.text_city_content,Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.reset_bar_back:
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				break;
			default:break;
		}
	}
	/**监听返回键*/
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		super.onBackPressed();
	}
}
