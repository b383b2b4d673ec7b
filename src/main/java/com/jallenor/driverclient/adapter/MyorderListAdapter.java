/*
 * Binds a list of MyOrder objects to rows of the list_order_item layout. Callers fill the shared
 * list through cleanData and addDate. getView reads each entry by position and sets the tag
 * button, reserve time, name, passenger count, start, destination and a state badge. Each row
 * keeps its looked-up views in a ViewHolder stored as the row's tag, so a recycled row skips the
 * findViewById calls.
 */
package com.jallenor.driverclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.MyOrder;

import java.util.ArrayList;

public class MyorderListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing data for every count, item and row: addDate appends to it and cleanData empties it.
	 */
	private ArrayList<MyOrder> list = new ArrayList<MyOrder>();
	private LayoutInflater inflater;
	/**
	 * Holds the state_yue of the row bound last, and every getView call overwrites it.
	 */
	private int yueState;

	public MyorderListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Neither this nor addDate calls notifyDataSetChanged, so the caller must call it after
	 * changing the list, for example after cleanData followed by addDate on a refresh.
	 */
	public void cleanData() {
		list.clear();
	}

	public void addDate(ArrayList<MyOrder> list) {
		this.list.addAll(list);
	}

	public int getCount() {
		return list.size();
	}

	public MyOrder getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is the position, so an item's id changes whenever items before it are removed or
	 * added.
	 */
	public long getItemId(int position) {
		return position;
	}
    
	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = LayoutInflater.from(context);
		ViewHolder viewholder = new ViewHolder();
		// A new row looks up every view once. A recycled row reuses the holder an earlier getView
		// stored with setTag, and the holder created above is dropped.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_order_item, null);
			viewholder.kind = (Button) convertView
					.findViewById(R.id.my_img_orderkind);

			viewholder.tv_yue = (TextView) convertView.findViewById(R.id.tv_yue);
			viewholder.rl_yue = (RelativeLayout) convertView.findViewById(R.id.rl_yue);
			
			viewholder.time = (TextView) convertView
					.findViewById(R.id.tv_order_reserv_time);
			viewholder.name = (TextView) convertView
					.findViewById(R.id.my_tv_name);
			viewholder.order_from = (TextView) convertView
					.findViewById(R.id.order_from);
			viewholder.order_num = (TextView) convertView
					.findViewById(R.id.tv_order_num);
			viewholder.order_to = (TextView) convertView
					.findViewById(R.id.tv_order_to);
			viewholder.needs_per = (TextView) convertView
					.findViewById(R.id.tv_order_people_num);
			viewholder.rl_yue_myorder=(RelativeLayout) convertView.findViewById(R.id.rl_yue_myorder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.kind.setText(getItem(position).getOrder_tag());

		 // state_yue picks the badge: 0 hides the whole badge area, and 1, 2 and 3 each set a
		 // colour and a character. Any other value leaves the colour and character as the
		 // recycled row last showed them.
		 yueState = getItem(position).getState_yue();
			// Visibility is reset first because a recycled row may have been hidden for an earlier
			// item with state 0.
			viewholder.rl_yue_myorder.setVisibility(View.VISIBLE);
			if(yueState==0)
			{
				viewholder.rl_yue_myorder.setVisibility(View.GONE);
				
			}else if(yueState==1){
				viewholder.rl_yue.setBackgroundResource(R.color.btn_bg);
				viewholder.tv_yue.setText("约");
				
			}else if(yueState==2){
				viewholder.rl_yue.setBackgroundResource(R.color.bj_FA8072);
				viewholder.tv_yue.setText("马");
				
			}else if(yueState==3){
				viewholder.rl_yue.setBackgroundResource(R.color.blue);
				viewholder.tv_yue.setText("派");
			}

		viewholder.time.setText(getItem(position).getReservTime());
		viewholder.name.setText(getItem(position).getInfo_name());
		// Appending an empty string turns the passenger count into text, whatever type the getter
		// returns.
		viewholder.needs_per.setText(getItem(position).getNeedsPepole() + "");
		viewholder.order_from.setText(getItem(position).getOrderFrom());
		viewholder.order_to.setText(getItem(position).getOrderTo());

		// Tagging on every call keeps the holder attached, so the else branch above finds it when
		// this view comes back as convertView.
		convertView.setTag(viewholder);
		return convertView;
	}

	private class ViewHolder {
		private TextView time;
		private TextView name;
		private TextView order_from;
		private TextView order_to;
		private TextView needs_per;
		private TextView order_num;
		private Button kind;

		private TextView tv_yue;
		private RelativeLayout rl_yue;
		private RelativeLayout rl_yue_myorder;
	}

}
