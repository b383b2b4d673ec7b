/*
 * Backs a list of notices, each row showing time, title, content and a dot marking it as unread.
 * Callers clear and refill the list with cleanData and addDate before notifying the view. getView
 * reuses the ViewHolder stored as the row's tag and sets the dot from the item's own id list.
 */
package com.jallenor.driverclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.Gonggao;
import com.jallenor.driverclient.view.MarqueeTextView;

import java.util.ArrayList;

/**
 * 公告的适配器
 */
public class GonggaoAdapter extends BaseAdapter {

	/**
	 * The adapter's own list; addDate copies the caller's items into it and cleanData empties it.
	 */
	private ArrayList<Gonggao> list = new ArrayList<Gonggao>();
	private LayoutInflater inflater;
	private Context context;
	private String idsList;
	private ArrayList<String> strlist;

	public GonggaoAdapter(Context context) {
		this.context = context;
	}

	public void cleanData() {
		list.clear();
	}

	public void addDate(ArrayList<Gonggao> list) {
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Gonggao getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflater is fetched again on every call from the context passed to the constructor.
		inflater = LayoutInflater.from(context);
		ViewHolder viewholder = new ViewHolder();
		// A new row is inflated and its views looked up once; a recycled row brings back its
		// holder through getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_gg_item, null);
			viewholder.gg_time = (TextView) convertView
					.findViewById(R.id.gg_time);
			viewholder.gg_title = (MarqueeTextView) convertView
					.findViewById(R.id.gg_title);
			viewholder.gg_cotnent = (TextView) convertView
					.findViewById(R.id.gg_contont);
			viewholder.icon_dian = (ImageView) convertView
					.findViewById(R.id.icon_dian);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		String time = getItem(position).getTime();
		// With a null time the time view keeps whatever text the recycled row last held.
		if (time != null) {
			viewholder.gg_time.setText(time);
		}
		viewholder.gg_title.setText(getItem(position).getTitle());
		viewholder.gg_cotnent.setText(getItem(position).getContent());
		ArrayList<String> listIds = getItem(position).getIdsList();
		String noticeId = getItem(position).getNotice_id();
		// Rebuilt on every call from the item's id list, so a null list leaves it empty and the
		// dot shows.
		strlist = new ArrayList<String>();
		if (listIds != null) {
			for (int i = 0; i < listIds.size(); i++) {
				strlist.add(listIds.get(i));
			}
		}
		// The dot shows when notice_id is not among the ids seen on the last visit.
		viewholder.icon_dian.setVisibility(strlist.contains(noticeId) ? View.GONE : View.VISIBLE);

		// Storing the holder here lets the next reuse of this row skip the findViewById calls.
		convertView.setTag(viewholder);
		return convertView;
	}

	private class ViewHolder {

		TextView gg_time;
		MarqueeTextView gg_title;
		TextView gg_cotnent;
		ImageView icon_dian;
	}

}
