/*
 * Lists orders and opens a detail screen for the tapped one. The list is loaded once at creation
 * from GetOrdersBiz.getOrders(), and tapping the search icon replaces the adapter contents with
 * GetOrdersBiz.getSearchResult(). A tapped row's MyOrder is handed to MyOrder_detail_Activity as a
 * Serializable inside a Bundle.
 */
package com.jallenor.driverclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.adapter.MyorderListAdapter;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.biz.GetOrdersBiz;

import java.util.ArrayList;

public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener{
	private ListView lv_orderList;
	private MyorderListAdapter adapter;
	private ImageView img_del;
	private ImageView img_do_search;
	private EditText et_search;
	private ArrayList<MyOrder> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_order_layout);
		
		init();
		setData();
		setListeners();
		
	}

	private void init() {
		// Built with the application context instead of the activity.
		adapter = new MyorderListAdapter(getApplicationContext());
		lv_orderList = (ListView) findViewById(R.id.lv_order_list);
		img_do_search = (ImageView) findViewById(R.id.img_do_search);
		img_del = (ImageView) findViewById(R.id.img_del);
		et_search = (EditText) findViewById(R.id.et_serch_content);
	}
	
	private void setData(){
		list = GetOrdersBiz.getOrders();
		adapter.addDate(list);
		lv_orderList.setAdapter(adapter);
	}
	private void setListeners(){
		img_do_search.setOnClickListener(this);
		lv_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				MyOrder order = adapter.getItem(position);
				
				Bundle bundle = new Bundle();
				// The detail screen has to read the extra "order_bundle" first and then the key
				// "order" from inside it.
				bundle.putSerializable("order", order);
				
				Intent intent = new Intent(getApplicationContext(), MyOrder_detail_Activity.class);
				intent.putExtra("order_bundle", bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_do_search:
			list = GetOrdersBiz.getSearchResult();
			// The list is cleared before adding, so search results replace the shown orders
			// instead of being appended; notifyDataSetChanged then redraws the list.
			adapter.cleanData();
			adapter.addDate(list);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
}
