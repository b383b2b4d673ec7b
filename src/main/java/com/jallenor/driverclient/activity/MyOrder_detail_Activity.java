/*
 * Shows the full details of one order handed over in the launching Intent, with a back icon and a
 * customer-service icon. onCreate sets the layout, then init binds every view field, setData fills
 * them, and setListeners wires the two icons to onClick. That order matters because setData and
 * setListeners write into fields that init assigns. setData only overwrites a view when the
 * matching MyOrder getter is non-null, so missing values keep the layout's default text, and it
 * appends one inflated row per FujiaItem to ll_fjf_content.
 */
package com.jallenor.driverclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.FujiaItem;
import com.jallenor.driverclient.bean.MyOrder;

import java.util.ArrayList;

public class MyOrder_detail_Activity extends BaseActivity implements View.OnClickListener{
	

	private ImageView btn_back,btn_service;
	private Button btn_state;
	
	private TextView tv_order_car_type,tv_order_time_in,tv_order_time_out,tv_order_space_fee,
			tv_total_fee,tv_order_kind,tv_order_lxr,tv_order_tel,tv_order_from,tv_order_to,tv_order_num;
	private TextView tv_order_time_in_total, tv_order_time_out_total, tv_order_fujiafei,tv_time_fee,tv_youhuiquan;
	private LinearLayout ll_fjf_content;
	/**
	 * Assigned in init and used only by setData to inflate the rows of ll_fjf_content.
	 */
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before init, since findViewById searches the content view set here.
		setContentView(R.layout.history_order_detail_layout);
		init();
		setData();
		setListeners();
	}
	
	private void setData(){
		// The caller must put a Bundle under "order_bundle" holding a serializable MyOrder under
		// the key "order".
		MyOrder order = (MyOrder) getIntent().getBundleExtra("order_bundle").getSerializable("order");
		if(order.getCartype()!=null){
			tv_order_car_type.setText(order.getCartype());
		}
		if(order.getTime_in()!=null){
			tv_order_time_in.setText(order.getTime_in());
		}
		if(order.getTime_out()!=null){
			tv_order_time_out.setText(order.getTime_out());
		}
		if(order.getSpace_fee()!=null){
			tv_order_space_fee.setText(order.getSpace_fee()+"元");
		}
		if(order.getFee_total()!=null){
			tv_total_fee.setText(order.getFee_total()+"元");
		}
		
		if(order.getOrderNum()!=null){
			tv_order_num.setText(order.getOrderNum());
		}
		if(order.getKind()!=null){
			// Any non-null getBudanorder value adds the same suffix to the kind text; the value
			// itself is not shown.
			if(order.getBudanorder()!=null)
				tv_order_kind.setText(order.getKind()+"(补单)");
			else{
				tv_order_kind.setText(order.getKind());
			}
		}
		
		if(order.getLxr()!=null){
			tv_order_lxr.setText(order.getLxr());
		}
		if(order.getTel()!=null){
			tv_order_tel.setText(order.getTel());
		}
		
		if(order.getOrderFrom()!=null){
			tv_order_from.setText(order.getOrderFrom());
		}
		if(order.getOrderTo()!=null){
			tv_order_to.setText(order.getOrderTo());
		}
		
		if(order.getState()!=null){
			btn_state.setText(order.getStateInfo());
		}
		
		// Runs after the plain time_out text was set, so when both times exist it replaces it,
		// e.g. begin "a" and finish "b" give "a到b"; if only one is set the earlier text stays.
		if(order.getOut_begin_time()!=null && order.getOut_finish_time()!=null){
			tv_order_time_out.setText(order.getOut_begin_time()+"到"+order.getOut_finish_time());
		}
		
		if(order.getIn_begin_time()!=null && order.getIn_finish_time()!=null){
			tv_order_time_in.setText(order.getIn_begin_time()+"到"+order.getIn_finish_time());
		}
		
		// time_in feeds two views: the raw value above (unless replaced by the range) and here
		// with a minutes suffix.
		if(order.getTime_in()!=null){
			tv_order_time_in_total.setText(order.getTime_in()+"分钟");
		}
		
		if(order.getTime_out()!=null){
			tv_order_time_out_total.setText(order.getTime_out()+"分钟");
		}
		
		if(order.getOterCharge()!=null){
			tv_order_fujiafei.setText(order.getOterCharge()+"元");
		}
		
		
		if(order.getTime_fee()!=null){
			tv_time_fee.setText(order.getTime_fee()+"元");
		}
		
		if(order.getYouhuiquan()!=null){
			tv_youhuiquan.setText(order.getYouhuiquan()+"元");
		}
		
		// A null or empty list adds no rows; rows are appended in list order and never cleared, so
		// calling setData twice would duplicate them.
		ArrayList<FujiaItem> fjlist = order.getFjfList();
		if(fjlist!=null){
		for(int i=0;i<fjlist.size();i++){
			// With a null parent, the row root's XML layout params are not applied; addView gives
			// it default ones instead.
			View view = inflater.inflate(R.layout.fjf_content_item, null);
			TextView tv_name = (TextView) view.findViewById(R.id.textView1);
			TextView tv_price = (TextView) view.findViewById(R.id.textView2);
			
			tv_name.setText(fjlist.get(i).getName());
			tv_price.setText(fjlist.get(i).getPrice()+"元");
			
			ll_fjf_content.addView(view);
			}			
		}
	}
	
	private void setListeners() {
		btn_back.setOnClickListener(this);
		btn_service.setOnClickListener(this);
		
	}
	
	private void init() {
		btn_back = (ImageView) findViewById(R.id.myordrdetail_back_image);
		btn_service = (ImageView) findViewById(R.id.myorder_call_service);
		tv_total_fee = (TextView) findViewById(R.id.history_total_pay);
		tv_order_num = (TextView) findViewById(R.id.history_order_num);
		tv_order_kind = (TextView) findViewById(R.id.history_order_kind);
		tv_order_lxr = (TextView) findViewById(R.id.history_order_lxr);
		tv_order_tel = (TextView) findViewById(R.id.history_order_tel);
		tv_order_from = (TextView) findViewById(R.id.history_order_from);
		tv_order_to = (TextView) findViewById(R.id.history_order_to);
		tv_order_space_fee = (TextView) findViewById(R.id.history_order_space_fee);
		tv_order_car_type = (TextView) findViewById(R.id.history_order_car_type);
		
		tv_order_time_out = (TextView) findViewById(R.id.history_order_time_out);
		tv_order_time_in = (TextView) findViewById(R.id.history_order_time_in);
		
		tv_order_time_in_total = (TextView) findViewById(R.id.history_order_time_in_total);
		tv_order_time_out_total = (TextView) findViewById(R.id.history_order_time_out_total);
		
		tv_order_fujiafei = (TextView) findViewById(R.id.history_order_fujiafei);
		tv_time_fee = (TextView) findViewById(R.id.history_order_shijianfei);
		tv_youhuiquan = (TextView) findViewById(R.id.history_order_youhuiquan);
		
		ll_fjf_content = (LinearLayout) findViewById(R.id.ll_fjf_content);
		btn_state = (Button) findViewById(R.id.btn_order_state);
		
		// LayoutInflater is abstract, so an anonymous subclass bound to this activity is built;
		// cloneInContext is the method it must implement.
		inflater = new LayoutInflater(MyOrder_detail_Activity.this) {
			
			@Override
			public LayoutInflater cloneInContext(Context arg0) {
				return null;
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Only the two ids wired in setListeners are handled; clicks from any other view do
		// nothing.
		switch(v.getId()){
		case R.id.myordrdetail_back_image:
			finish();
			break;
		case R.id.myorder_call_service:
			// Opens the service screen on top, leaving this detail screen in the back stack.
			Intent intent = new Intent(getApplicationContext(),OrderKeFuActivity.class);
			startActivity(intent);
			break;
		}		
	}
}
