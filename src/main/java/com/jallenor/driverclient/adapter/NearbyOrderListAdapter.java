/*
 * Shows nearby orders in rows of the nearby_order_item layout and lets the driver grab one with
 * the row's button. Callers fill the list with cleanData and addDate. getView binds time,
 * passenger count, start, order number and destination, and wires the button. A tap builds request
 * pairs from Consts values and the row's order number and runs a QiangDanBiz with them. Its
 * onPostExecute reads the JSON reply and, on success, drops the order, refreshes the list and
 * opens Entry_Activity. ViewOrderTask is a separate QiangDanBiz that shows a progress dialog and
 * toasts the raw result.
 */
package com.jallenor.driverclient.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.biz.QiangDanBiz;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.LogUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyOrderListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows shown by the adapter; the grab task removes an order from it after a successful reply.
	 */
	private ArrayList<MyOrder> list = new ArrayList<MyOrder>();
	private LayoutInflater inflater;

	public NearbyOrderListAdapter(Context context) {
		super();
		this.context = context;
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

	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = LayoutInflater.from(context);
		ViewHolder viewholder = new ViewHolder();
		// Only a new row runs the lookups; a recycled row reuses the holder tagged on it by an
		// earlier getView.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nearby_order_item, null);
			viewholder.time = (TextView) convertView
					.findViewById(R.id.tv_order_reserv_time);
			viewholder.order_from = (TextView) convertView
					.findViewById(R.id.order_from);
			viewholder.order_num = (TextView) convertView
					.findViewById(R.id.tv_order_num);
			viewholder.order_to = (TextView) convertView
					.findViewById(R.id.tv_order_to);
			viewholder.needs_per = (TextView) convertView
					.findViewById(R.id.tv_order_people_num);
			viewholder.btn_vie_order = (Button) convertView
					.findViewById(R.id.btn_vie_order);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.time.setText(getItem(position).getReservTime());
		viewholder.needs_per.setText(getItem(position).getNeedsPepole() + "");
		viewholder.order_from.setText(getItem(position).getOrderFrom());
		viewholder.order_num.setText(getItem(position).getOrderNum());
		viewholder.order_to.setText(getItem(position).getOrderTo());

		// A listener is set on every bind and replaces the one left from the row's previous item,
		// so a tap acts on the position bound last.
		viewholder.btn_vie_order.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				NameValuePair np = new BasicNameValuePair("apikey",
						"YOUR_API_KEY");
				NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
				NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
				NameValuePair np3 = new BasicNameValuePair("username",
						Consts.CONTENT_USER);
				NameValuePair np4 = new BasicNameValuePair("Apitype",
						"order_grab");

				// getItem runs at tap time with the position captured at bind time, so the request
				// carries whichever order sits at that index when the button is tapped.
				NameValuePair np5 = new BasicNameValuePair("order_num",
						getItem(position).getOrderNum());
				NameValuePair np7 = new BasicNameValuePair("name",
						Consts.CONTENT_NAME);
				NameValuePair np8 = new BasicNameValuePair("plate",
						Consts.CONTENT_PLATE);

				NameValuePair np9 = new BasicNameValuePair("remover",
						Consts.CONTENT_REMOVER);

				new QiangDanBiz() {
					ProgressDialog dialog;
					// Captured when the task is created at tap time, so the success branch still
					// has this object even if the list changes before the reply.
					MyOrder order = getItem(position);

					@Override
					protected void onPreExecute() {
						// The dialog is built from the adapter's context, so that context must be
						// able to show windows, such as an Activity.
						dialog = new ProgressDialog(context);
						dialog.setMessage("正在抢单，请稍后");
						dialog.show();
					}

					@SuppressLint("NewApi")
					@Override
					protected void onPostExecute(String result) {
						// The null and isShowing checks keep dismiss from running on a dialog that
						// never appeared or is already closed.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						try {
							// A result that is not valid JSON throws JSONException here, and a
							// message is shown.
							JSONObject jsonObject = new JSONObject(result);
							// org.json get throws JSONException when the key is missing, so a
							// reply without error goes to the catch. For example, {"error":""}
							// counts as success, while {"error":"x"} shows x in a toast.
							if ((jsonObject.get("error") != null)
									&& (!jsonObject.get("error").equals(""))) {
								Toast.makeText(context,
										jsonObject.get("error").toString(),
										Toast.LENGTH_SHORT).show();
							} else {
								LogUtil.myLog("抢单成功", jsonObject.get("error")
										.toString());
								
								Toast.makeText(context, "抢单成功",
										Toast.LENGTH_SHORT).show();
								// Removes the order tapped, wherever earlier grabs have moved it.
								// notifyDataSetChanged must follow so the list view does not keep
								// showing the removed row.
								list.remove(order);
								
								notifyDataSetChanged();

								// Entry_Activity opens only after a successful grab; an error
								// reply or unreadable JSON leaves the user on this list.
								Intent intent = new Intent(context,
										Entry_Activity.class);
								context.startActivity(intent);

							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
						}

					}

				}.execute(np, np1, np2, np3, np4, np5, np7, np8, np9);

			}
		});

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
	}

	public class ViewOrderTask extends QiangDanBiz {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Taps outside the dialog do not close it.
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
