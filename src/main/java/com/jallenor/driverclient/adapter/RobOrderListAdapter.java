/*
 * Shows orders open for grabbing in rows of the rob_order_item layout and passes button taps to a
 * ListItemClickHelp supplied by the caller. Callers fill the list with cleanData and addDate.
 * getView binds a coloured state badge, name, time, passenger count, start, destination and line
 * info, then sets a listener on the grab button. The listener sends no request: it passes the row
 * view, parent, position, button id and order number to the callback, which decides what a grab
 * does. ViewOrderTask is a QiangDanBiz that shows a progress dialog and toasts the raw result.
 */
package com.jallenor.driverclient.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.biz.QiangDanBiz;
import com.jallenor.driverclient.util.ListItemClickHelp;

import java.util.ArrayList;

public class RobOrderListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyOrder> list = new ArrayList<MyOrder>();
	private LayoutInflater inflater;
	/**
	 * Receives every grab-button tap; it is set once in the constructor and used by each row's
	 * listener.
	 */
	private ListItemClickHelp callback;
	/**
	 * Holds the name of the row being bound, and every getView call overwrites it.
	 */
	private String name;

	public RobOrderListAdapter(Context context, ListItemClickHelp callback) {
		super();
		this.context = context;
		this.callback = callback;

	}

	/**
	 * Neither this nor addDate calls notifyDataSetChanged, so the caller must call it after
	 * changing the list.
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

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		inflater = LayoutInflater.from(context);
		ViewHolder viewholder = new ViewHolder();
		// Only a new row runs the lookups; a recycled row takes the holder an earlier getView
		// tagged on it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rob_order_item, null);
			viewholder.tv_yue = (TextView) convertView
					.findViewById(R.id.tv_yue);
			viewholder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewholder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewholder.order_num = (TextView) convertView
					.findViewById(R.id.tv_order_num);
			viewholder.order_from = (TextView) convertView
					.findViewById(R.id.tv_order_qidian);
			viewholder.order_to = (TextView) convertView
					.findViewById(R.id.tv_order_zhdian);
			viewholder.needs_per = (TextView) convertView
					.findViewById(R.id.tv_order_renshu);
			viewholder.btn_vie_order = (Button) convertView
					.findViewById(R.id.btn_qiang_order);
			viewholder.tv_juli = (TextView) convertView
					.findViewById(R.id.tv_juli);
			// rl_state is the badge container with id rl_yue, whose background the state branch
			// below sets.
			viewholder.rl_state = (RelativeLayout) convertView
					.findViewById(R.id.rl_yue);

			viewholder.tv_line_info = (TextView) convertView
					.findViewById(R.id.tv_order_licheng);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// state_yue values 1, 2 and 3 set a colour and a character. Other values, 0 included,
		// give the layout's plain badge, whatever the recycled row showed.
		int stateYue = getItem(position).getState_yue();

		if (stateYue == 1) {
			viewholder.rl_state.setBackgroundResource(R.color.btn_bg);
			viewholder.tv_yue.setText("约");

		} else if (stateYue == 2) {
			viewholder.rl_state.setBackgroundResource(R.color.bj_FA8072);
			viewholder.tv_yue.setText("马");

		} else if (stateYue == 3) {
			viewholder.rl_state.setBackgroundResource(R.color.blue);
			viewholder.tv_yue.setText("派");
		} else {
			viewholder.rl_state.setBackgroundResource(R.color.et_content);
			viewholder.tv_yue.setText("");
		}

		name = getItem(position).getInfo_name();
		// A null or empty name leaves whatever text the recycled row last showed, or the layout's
		// own text on a new row.
		if (name != null && !name.equals("")) {
			viewholder.tv_name.setText(name);
		}

		viewholder.time.setText(getItem(position).getReservTime());
		viewholder.needs_per.setText(getItem(position).getNeedsPepole() + "");
		viewholder.order_from.setText(getItem(position).getOrderFrom());
		viewholder.order_to.setText(getItem(position).getOrderTo());

		viewholder.tv_line_info.setText(getItem(position).getLine_info());

		// These final copies fix the row view, position, button id and order number at bind time.
		// The listener therefore reports the order that was bound when it was set, even if the
		// list changes before the tap.
		final View itemView = convertView;
		final int pos = position;
		final int btnId = viewholder.btn_vie_order.getId();
		final String order_num = getItem(position).getOrderNum();

		// 抢单按钮点击回调
		viewholder.btn_vie_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// All grab handling happens in the callback; the adapter itself neither sends a
				// request nor changes the list here.
				callback.onClick(itemView, parent, pos, btnId, order_num);

				// position and pos hold the same bound value, so the log matches what the callback
				// received.
				Log.i("TAG", "点击的item：第几个位置===" + position + "抢单订单号:" + order_num);
			}
		});

		// Tagging on every call keeps the holder attached for the reuse branch above.
		convertView.setTag(viewholder);
		return convertView;
	}

	private class ViewHolder {
		private TextView time;
		private TextView order_from;
		private TextView order_to;
		private TextView needs_per;
		private Button btn_vie_order;
		private TextView order_num;
		private TextView tv_name;
		private TextView tv_juli;
		private TextView tv_line_info;

		private RelativeLayout rl_state;
		private TextView tv_yue;
	}

	public class ViewOrderTask extends QiangDanBiz {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Built from the adapter's context; taps outside the dialog do not close it.
			dialog = new ProgressDialog(context);
			dialog.setMessage("正在抢单...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The result string is shown as received, without any JSON parsing.
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

	}

}
