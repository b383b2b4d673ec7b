/*
 * Fills a message list whose rows show title, push time, date, content and a coloured status
 * badge, and acts on a tap according to msg_type. A tap sends a broadcast or opens a screen and
 * usually finishes the hosting Activity; for type 6, myInfoData fetches the driver's info first
 * and finishes the Activity once the reply arrives. The long-press handler stores the pressed
 * position and row in fields that the shared delete listener reads later. deleteCell and collapse
 * shrink that row before its item is removed. Rows touched by a delete are flagged needInflate so
 * getView builds a fresh view instead of reusing them.
 */
package com.jallenor.driverclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.Fragment.MyOrderFragment;
import com.jallenor.driverclient.R;
import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.activity.MyInfoActivity;
import com.jallenor.driverclient.activity.PingJiaActivity;
import com.jallenor.driverclient.bean.Msg;
import com.jallenor.driverclient.bean.MyInfo;
import com.jallenor.driverclient.biz.GetMyinfo;
import com.jallenor.driverclient.consts.Consts;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表的适配器
 *
 */
public class MsgListAdapter extends BaseAdapter {
	/**
	 * Message list adapter. A long press offers a delete that collapses the pressed row, removes it
	 * after the animation and broadcasts its id.
	 */
	private LayoutInflater inflater;
	private ArrayList<Msg> list = new ArrayList<Msg>();
	private Collection<Msg> collection = new ArrayList<Msg>();
	private TextView tvDelte;
	/**
	 * Set by the long-press handler and read by clickListener; it stays valid only until the next
	 * long press or delete.
	 */
	private int longClickPosition;
	private PopupWindow popupWindow;
	private Context context;
	/**
	 * longClickView is the row last long-pressed, the view collapse shrinks.
	 */
	private View anView, longClickView;
	private static final int ANIMATION_DURATION = 200;
	private String msgTips;
	/**
	 * Counts taps on type 1 to 3 messages that carry an order number; it feeds only the log line.
	 */
	private int num=1;

	public MsgListAdapter(Context context) {
		this.context = context;
	}

	public void cleanData() {
		list.clear();
	}

	public void addDate(ArrayList<Msg> list) {
		this.list.addAll(list);
	}

	/**
	 * Inserts at index, shifting the items already there and after it further down.
	 */
	public void addCollection(int index, Collection<Msg> collection) {
		this.list.addAll(index, collection);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Msg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as id, so ids shift after a delete.
		return position;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		inflater = LayoutInflater.from(context);
		ViewHolder viewholder = new ViewHolder();
		// anView is a field shared with initView.
		anView = convertView;

		if (anView == null) {
			anView = inflater.inflate(R.layout.message_item, null);
			initView(viewholder);
		} else {
			// A row shrunk by collapse has reduced height and is GONE, so it is not reused; a
			// fresh view is inflated instead.
			if (((ViewHolder) convertView.getTag()).needInflate) {
				anView = inflater.inflate(R.layout.message_item, null);
				initView(viewholder);
			} else {
				viewholder = (ViewHolder) anView.getTag();
			}
		}

		// read_state 1 to 4 show the badge, coloured, with msg_tips. 5 or 6 hide the badge container.
		// Empty, null or other values leave the badge as the reused view had it.
		final String read_state = getItem(position).getRead_state();
		// Read into a field on every call; only the text set in the branches below uses it.
		msgTips = getItem(position).getMsg_tips();
		if (read_state != null && !read_state.equals("")) {
			if (read_state.matches("[1-4]")) viewholder.msg_rl_yue_item.setVisibility(View.VISIBLE);
			if (read_state.equals("1")) {
				viewholder.msg_rl_yue
				.setBackgroundResource(R.color.btn_bg);
				viewholder.msg_tv_yue.setText(msgTips);
			} else if (read_state.equals("2")) {
				viewholder.msg_rl_yue
				.setBackgroundResource(R.color.bj_FA8072);
				viewholder.msg_tv_yue.setText(msgTips);
			} else if (read_state.equals("3")) {
				viewholder.msg_rl_yue
				.setBackgroundResource(R.color.blue);
				viewholder.msg_tv_yue.setText(msgTips);
			} else if (read_state.equals("4")) {
				viewholder.msg_rl_yue
				.setBackgroundResource(R.color.yellow);
				viewholder.msg_tv_yue.setText(msgTips);
			} else if(read_state.equals("5") || read_state.equals("6")){
				viewholder.msg_rl_yue_item.setVisibility(View.GONE);
			}
		}

		viewholder.ms_item_bjtx.setText(getItem(position).getMsg_title());
		viewholder.ms_item_time.setText(getItem(position).getPush_time());
		viewholder.msg_title_tv.setText(getItem(position).getPush_date());
		viewholder.ms_item_content.setText(getItem(position).getMsg_content());
		// Captured as finals so the click listener uses this row's values even after the adapter
		// fields change.
		final String order_num = getItem(position).getOrder_num();
		final String msg_type=getItem(position).getMsg_type();
		viewholder.btn_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an Activity context gets any action; with any other context a tap does
				// nothing.
				if(context instanceof Activity){
					Activity activity = (Activity)context;
					// Types 1, 2 and 3 take the else branch below; 4, 5 and 6 are handled here,
					// and any other type does nothing but the transition.
					if (!msg_type.equals("1") && !msg_type.equals("2")&&
							!msg_type.equals("3")) {
						// Type 4 sets showState to 3, broadcasts the order number as "hiltory" and
						// closes the messages.
						if (msg_type.equals("4")) {
							Entry_Activity.showState=3;
						Intent intent=new Intent("com.jallenor.driverclient.broadcast.hiltory");
						intent.putExtra("hiltory", order_num);
						context.sendBroadcast(intent);
						activity.finish();
						} else if(msg_type.equals("5")){
							Intent intent=new Intent(context,PingJiaActivity.class);
							context.startActivity(intent);
						}else if(msg_type.equals("6")){
							// Type 6 does not finish here; myInfoData finishes the Activity once
							// its reply arrives.
							Entry_Activity.showState=3;
							myInfoData();
						}
						
					} else {
						// Without an order number no broadcast is sent, but the messages still
						// close.
						if (order_num != null) {
							Entry_Activity.showState = 2;
							Intent intent=new Intent("com.jallenor.driverclient.broadcast.ordernummsg");
							intent.putExtra("order_num",order_num);
							context.sendBroadcast(intent);
							Log.i("MsgListAdapter", String.valueOf(num));
							num=num+1;
							MyOrderFragment.isTrues=true;
						}
						activity.finish();
					}
					// The same slide transition follows every branch, including type 5, which does
					// not finish.
					activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				}				
			}
		});

		// Captured so the long-press handler can hand this exact row to deleteCell later.
		final View row = anView;
		viewholder.btn_msg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				longClickPosition = position;
				longClickView = row;
				// The popup and its delete view are built on the first long press only and reused
				// after that.
				if (popupWindow == null) {
					View popView = inflater.inflate(
							R.layout.layout_long_click_dialog, null);
					tvDelte = (TextView) popView.findViewById(R.id.tv_delete);
					tvDelte.setOnClickListener(clickListener);

					popupWindow = new PopupWindow(popView,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					popupWindow.setAnimationStyle(R.style.PopAnimStyle);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
				}

				// Dismissed first so it can be shown again at the newly pressed row.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// Centred horizontally, with the y value taken from the pressed view's top on
				// screen minus popupWindow.getHeight().
				popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
						location[1] - popupWindow.getHeight());
				return true;
			}
		});

		anView.setTag(viewholder);
		return anView;

	}
	/**
	 * 返回车信息
	 */
	protected void myInfoData(){
		NameValuePair np = new BasicNameValuePair("apikey",
				"YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid",
				"YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("Apitype", "my_info");
		NameValuePair np4 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		new GetMyinfo(){
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(context);
				dialog.setMessage("正在获取数据，请稍后");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// The messages close only now, so the dialog is not left on a finished screen.
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);

				// The constant is compared first, so a null result does not throw here and falls
				// through to the else toast below.
				if("NetError".equals(result)){
					Toast.makeText(context, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);

						// getString throws JSONException when "error" is missing, which the catch
						// prints; an empty value means success.
						if (!jsonObject.getString("error").equals("")) {
							Toast.makeText(context, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
						} else {
							MyInfo info = new MyInfo();
							info.setToppic(jsonObject.getString("toppic"));
							info.setCartype(jsonObject.getString("cartype"));
							info.setName(jsonObject.getString("name"));
							info.setCity(jsonObject.getString("city"));
							info.setPlate(jsonObject.getString("plate"));
							info.setTel(jsonObject.getString("tel"));
							info.setId_card(jsonObject.getString("id_card"));
							info.setDriving_card(jsonObject.getString("driving_card"));
							info.setCar_license(jsonObject.getString("car_license"));
							info.setAuditing(jsonObject.getString("auditing"));
							Intent myinfo_intent = new Intent(context, MyInfoActivity.class);
							// The filled MyInfo travels to MyInfoActivity as the "myinfo" extra.
							myinfo_intent.putExtra("myinfo", info);
							context.startActivity(myinfo_intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
					}
				} else {
					Toast.makeText(context, "数据请求有误", Toast.LENGTH_SHORT).show();
				}
			}

		}.execute(np, np1, np2, np3, np4);
	
	}

	/**
	 * Looks views up inside anView, so getView must assign anView before calling this.
	 */
	private void initView(ViewHolder viewholder) {
		viewholder.ms_item_bjtx=((TextView) anView.findViewById(R.id.ms_item_bjtx));
		viewholder.msg_title_tv=((TextView) anView.findViewById(R.id.msg_titie_time));
		viewholder.msg_rl_yue=((RelativeLayout) anView.findViewById(R.id.msg_rl_yue));
		viewholder.msg_tv_yue=((TextView) anView.findViewById(R.id.msg_tv_yue));
		viewholder.ms_item_content=((TextView) anView.findViewById(R.id.ms_item_content));
		viewholder.ms_item_time=((TextView) anView.findViewById(R.id.ms_item_time));
		viewholder.tv_yichakan=((TextView) anView.findViewById(R.id.ms_item_yichakan));
		viewholder.btn_msg=(RelativeLayout)anView.findViewById(R.id.msg_item_rl);
		viewholder.msg_rl_yue_item=(RelativeLayout)anView.findViewById(R.id.msg_rl_yue_item);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// deleteCell only starts the collapse; the item is removed when the animation ends, so
			// getItem below still returns the pressed message when its ids are broadcast.
			deleteCell(longClickView, longClickPosition);
			popupWindow.dismiss();
			//清除数据
			Intent intent=new Intent("com.jallenor.driverclient.broadcast.msgclean");
			intent.putExtra("ids",getItem(longClickPosition).getIds());
			context.sendBroadcast(intent);
		}
	};

	/**
	 * Removal waits for onAnimationEnd so the row disappears visually before the list shifts.
	 */
	private void deleteCell(final View v, final int index) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Removes by the index captured at the long press, not by identity.
				list.remove(index);
				ViewHolder vh = (ViewHolder) v.getTag();
				// Marks the collapsed view so getView will not reuse it for another item.
				vh.needInflate = true;
				notifyDataSetChanged();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		collapse(v, al);
	}

	private void collapse(final View v, Animation.AnimationListener al) {
		// Measured once before the animation; each frame scales down from this value.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// At the last frame the row is hidden instead of being left at height 0.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					// Height falls linearly with time; for 120 px at interpolatedTime 0.25 it
					// becomes 120 - 30 = 90 px, over 200 ms.
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework the animation changes the view's bounds, as
				// the height changes here do.
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(ANIMATION_DURATION);
		v.startAnimation(anim);
	}

	private class ViewHolder {
		/**
		 * Set by deleteCell on a collapsed row and checked in getView before reuse.
		 */
		boolean needInflate;
		TextView ms_item_bjtx;
		TextView msg_title_tv;
		RelativeLayout msg_rl_yue;
		TextView msg_tv_yue;
		TextView ms_item_content;
		TextView ms_item_time;
		TextView tv_yichakan;
		RelativeLayout btn_msg;
		RelativeLayout msg_rl_yue_item;
	}
}
