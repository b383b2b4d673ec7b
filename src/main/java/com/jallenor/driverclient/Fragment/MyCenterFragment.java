/*
 * Shows the driver's personal center and keeps it current: each onResume sends a "my_center"
 * request through GetMyinfo, and the JSON reply fills the name, profession, plate, order count,
 * rating stars, balance and unread-notice badge. The avatar is read from the file "iconimg" under
 * Consts.path when it exists; otherwise GetImageIcon downloads the toppic address, saves it under
 * that name and then shows the saved file. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, deletes that file after an upload succeeds, so a later refresh
 * downloads toppic again. Row clicks open other activities, and the notice screen's result stores
 * the seen notice ids so the badge stays hidden until the server reports different ids.
 */
package com.jallenor.driverclient.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.activity.ChangJianActivity;
import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.activity.FWGuiFanActivity;
import com.jallenor.driverclient.activity.FeedBackActivity;
import com.jallenor.driverclient.activity.GongGaoActivity;
import com.jallenor.driverclient.activity.HistoryOrdersActivity;
import com.jallenor.driverclient.activity.MoreActivity;
import com.jallenor.driverclient.activity.MyAccountActivity;
import com.jallenor.driverclient.activity.MyInfoActivity;
import com.jallenor.driverclient.activity.OrderKeFuActivity;
import com.jallenor.driverclient.activity.PingJiaActivity;
import com.jallenor.driverclient.biz.GetMyinfo;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.FileSaveUtil;
import com.jallenor.driverclient.util.SaveFileImageUtil;
import com.jallenor.driverclient.view.BadgeView;
import com.jallenor.driverclient.view.SquareImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterFragment extends Fragment implements View.OnClickListener 
{
	private final int MSG_SET_IMAGE = 1001;
	private LinearLayout title_ll;
	private TextView my_center_jds;// 接单数
	private TextView my_center_pfnum;// 评分数
	private TextView my_pjnum;// 评价数
	private TextView my_yueer;// 余额
	private TextView my_tz;// 通知
	
	private View icon_gg;
	private TextView my_center_name;// 名字
	private TextView my_center_zhiye;// 职业
	private TextView my_center_chepai;// 车牌
	private ImageView iv_star_a, iv_star_b, iv_star_c, iv_star_d, iv_star_e;// 星星布局

	private RelativeLayout rl_grsz;//个人设置
	private RelativeLayout my_center_rl_a;// 我的余额
	private RelativeLayout my_center_rl_b;// 评价列表
	private RelativeLayout my_center_rl_c;// 公告

	private RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6, rl7;
	private ImageView my_settings;// 设置
	private SquareImageView my_center_icon;// 头像
	private TextView tvTop;
	/**
	 * ggnum and ids hold the notice count and id string of the last entry in the reply's
	 * notice_info array; ids is also passed to the notice screen and saved once that screen
	 * reports back.
	 */
	private String ggnum = null;
	private String ids = null;
	private String toppic;
	/**
	 * Notice ids last saved as read, loaded from FileSaveUtil during setData; null until a stored
	 * value other than "gonggao" is found.
	 */
	private String readIds = null;	
	private String yuer;
	private BadgeView bdView;
	private View cfView;
	/**
	 * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
	 */
	private UpdateIconReceiver updateIconReceiver;

	/**
	 * File URI prefix for Consts.path; the avatar is always loaded from imageUri + "/iconimg.png",
	 * the file GetImageIcon saves.
	 */
	private String imageUri = "file://" + Consts.path;
	/**
	 * Last bitmap decoded by GetImageIcon; distoryBitmap recycles it and clears the field.
	 */
	private Bitmap bitmap = null;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) 
	{
		updateIconReceiver = new UpdateIconReceiver();
		// Only senders holding Consts.BROADCAST_PERMISSION can reach the receiver; the
		// registration lasts until onDestroy.
		getActivity().registerReceiver(updateIconReceiver,new IntentFilter("com.jallenor.driverclient.broadcast.updateicon"), Consts.BROADCAST_PERMISSION, null);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) 
	{
		// The view is inflated and wired only once and then reused, so field lookups and listeners
		// are not repeated when the fragment's view is recreated.
		if (cfView == null) 
		{
			cfView = inflater.inflate(R.layout.fragment_my_center, container,  false);
			my_settings = (ImageView) cfView.findViewById(R.id.my_settings);//设置 
			
			my_center_icon = (SquareImageView) cfView.findViewById(R.id.my_center_icon);//头像
			iv_star_a = (ImageView) cfView.findViewById(R.id.my_center_star_a);
			iv_star_b = (ImageView) cfView.findViewById(R.id.my_center_star_b);
			iv_star_c = (ImageView) cfView.findViewById(R.id.my_center_star_c);
			iv_star_d = (ImageView) cfView.findViewById(R.id.my_center_star_d);
			iv_star_e = (ImageView) cfView.findViewById(R.id.my_center_star_e);
			my_center_name = (TextView) cfView.findViewById(R.id.my_center_name);
			my_center_zhiye = (TextView) cfView.findViewById(R.id.my_center_zhiye);
			my_center_chepai = (TextView) cfView.findViewById(R.id.my_center_chepai);
			my_center_jds = (TextView) cfView.findViewById(R.id.my_center_jiedanshu_num);//接单数
			my_center_pfnum = (TextView) cfView.findViewById(R.id.my_center_pfnum);//分数
			my_pjnum =(TextView) cfView.findViewById(R.id.my_center_item_pjnum);//个人中心列表页面（评价列表）
			my_yueer =(TextView) cfView.findViewById(R.id.my_center_item_yuer);//余额
			my_tz =(TextView) cfView.findViewById(R.id.my_center_item_tz);//个人中心列表页面（公告）
			
			title_ll = (LinearLayout) cfView.findViewById(R.id.top_title_ll);//隐藏-个人中心界面
			tvTop = (TextView) cfView.findViewById(R.id.top_fragment_tv); //title
			
			rl1 = (RelativeLayout) cfView.findViewById(R.id.driver_home_rl1);//接单记录
			rl2 = (RelativeLayout) cfView.findViewById(R.id.driver_home_rl2);//服务守则
			rl3 = (RelativeLayout) cfView.findViewById(R.id.driver_home_rl3);//系统消息
			rl4 = (RelativeLayout) cfView.findViewById(R.id.driver_home_rl4);//违章常见
			rl5 = (RelativeLayout) cfView.findViewById(R.id.driver_home_rl5);//意见反馈
			rl6 = (RelativeLayout) cfView.findViewById(R.id.driver_home_rl6);//在线客服
			rl7 = (RelativeLayout) cfView.findViewById(R.id.driver_home_rl7);//设置
			my_center_rl_a = (RelativeLayout) cfView.findViewById(R.id.my_center_rl_a);//余额
			my_center_rl_b = (RelativeLayout) cfView.findViewById(R.id.my_center_rl_b);//评价列表
			my_center_rl_c = (RelativeLayout) cfView.findViewById(R.id.my_center_rl_c);//公告
			rl_grsz = (RelativeLayout) cfView.findViewById(R.id.rl_grsz);
			
			// The shared top title bar in this layout is hidden on this screen.
			if (title_ll.getVisibility() == View.VISIBLE) 
			{
				title_ll.setVisibility(View.GONE);
			}
			
			icon_gg = cfView.findViewById(R.id.btn_bw);
			// The badge is attached to the notice button and stays hidden until setData finds
			// unread notices.
			bdView = new BadgeView(getActivity(), icon_gg);
			
			tvTop.setText("个人中心");
			
			my_settings.setVisibility(View.VISIBLE);
			
			initListener();
		} 
		else 
		{
			// A reused view may still be attached to its previous container, and a view with a
			// parent cannot be added again, so it is detached before being returned.
			ViewGroup p = (ViewGroup) cfView.getParent();
			if (p != null) 
			{
				p.removeView(cfView);
			}
		}
		return cfView;
	}

	/**
	 * Every clickable row and button reports to this fragment's onClick, which chooses the action
	 * by view id.
	 */
	private void initListener() 
	{
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);
		rl6.setOnClickListener(this);
		rl7.setOnClickListener(this);
		my_center_rl_a.setOnClickListener(this);
		my_center_rl_b.setOnClickListener(this);
		my_center_rl_c.setOnClickListener(this);
		rl_grsz.setOnClickListener(this);
		icon_gg.setOnClickListener(this);
		my_settings.setOnClickListener(this);
	}

	/**
	 * Sends the "my_center" request for Consts.CONTENT_USER and fills the views from the reply;
	 * called on every onResume, so values refresh after returning from any opened screen.
	 */
	private void setData() 
	{
		NameValuePair np3 = new BasicNameValuePair("Apitype", "my_center");
		NameValuePair np4 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		new GetMyinfo() 
		{
			protected void onPreExecute() {super.onPreExecute();}
			
			@Override
			protected void onPostExecute(String result) 
			{
				if (getActivity() == null) return;// 请求返回前已离开界面
				// A "NetError" reply shows the network toast and then still reaches the parse
				// below, where it fails as JSON and the JSONException is only printed.
				if("NetError".equals(result))
				{
					Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT);
					toast.show();
				}	
				
				// A null or empty reply shows the request-error toast and leaves every view as it
				// was.
				if (result != null && !result.equals("")) 
				{
					try 
					{
						JSONObject jsonObject = new JSONObject(result);
						// A non-empty "error" field means the server refused the request: its text
						// is shown and no view is updated.
						if (!jsonObject.getString("error").equals("")) 
						{
							Toast toast = Toast.makeText(getActivity(), jsonObject.getString("error"), Toast.LENGTH_SHORT);
							toast.show();
						} 
						else 
						{
							toppic = jsonObject.getString("toppic");
							// A saved avatar is loaded with NO_CACHE so a replaced file is read
							// again rather than served from Picasso's memory cache; otherwise a
							// download starts only when toppic is non-empty.
							if(SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "iconimg"))
							{
								Picasso.with(getActivity()).load(imageUri+"/iconimg.png").memoryPolicy(MemoryPolicy.NO_CACHE).resize(50, 50).into(my_center_icon);
							}
							else
							{
								if(toppic != null && !toppic.equals(""))
								{
									new GetImageIcon().execute(toppic);
								}
							}
							String name = jsonObject.getString("name");
							if (name != null && !name.equals("")) 
							{
								my_center_name.setText(name);
							} 
							else 
							{
								my_center_name.setText("无");
							}
							String starnum = jsonObject.getString("praise_rate");
							// An empty praise_rate counts as 0.0, which leaves all five stars off.
							double star = starnum.equals("") ? 0.0 : Double.parseDouble(starnum);
							// All stars are reset first so a lower rating after a refresh does not
							// leave stars lit from the previous reply.
							for (ImageView iv : new ImageView[] {iv_star_a, iv_star_b, iv_star_c, iv_star_d, iv_star_e})
								iv.setImageResource(R.drawable.icon_star_off_huang);// 先全部熄灭
							if (star > 0) 
							{

								// Stars are drawn by rounding to half steps: exactly 0.5, 1.5 and
								// so on adds a half star, and anything strictly between two halves
								// shows full stars only, so 3.7 gives four full stars and 3.5
								// gives three full and one half. Stars not covered by a branch
								// stay off, as do all five for values of 0 or below, or above 5.
								if (star == 0.5) 
								{
									iv_star_a.setImageResource(R.drawable.icon_star_huang_ban);
								} else if (star > 0.5 && star < 1.5) 
								{
									iv_star_a.setImageResource(R.drawable.icon_star_on_huang);
								} 
								else if (star==1.5) 
								{
									iv_star_a.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_b.setImageResource(R.drawable.icon_star_huang_ban);
								} 
								else if (star > 1.5 && star<2.5) 
								{
									iv_star_a.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_b.setImageResource(R.drawable.icon_star_on_huang);
								} 
								else if (star==2.5) 
								{
									iv_star_a.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_b.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_c.setImageResource(R.drawable.icon_star_huang_ban);
								} 
								else if (star > 2.5 && star<3.5) 
								{
									iv_star_a.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_b.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_c.setImageResource(R.drawable.icon_star_on_huang);
								} 
								else if (star==3.5) 
								{
									iv_star_a.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_b.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_c.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_d.setImageResource(R.drawable.icon_star_huang_ban);
								} 
								else if (star > 3.5 && star<4.5) 
								{
									iv_star_a.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_b.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_c.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_d.setImageResource(R.drawable.icon_star_on_huang);
								} 
								else if (star==4.5) 
								{
									iv_star_a.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_b.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_c.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_d.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_e.setImageResource(R.drawable.icon_star_huang_ban);
								} 
								else if (star > 4.5 && star<=5) 
								{
									iv_star_a.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_b.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_c.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_d.setImageResource(R.drawable.icon_star_on_huang);
									iv_star_e.setImageResource(R.drawable.icon_star_on_huang);
								}
							}
							
							String zhiye = jsonObject.getString("profession");
							if (zhiye != null && !zhiye.equals("")) 
							{
								my_center_zhiye.setText(zhiye);
							} 
							else 
							{
								my_center_zhiye.setText("无");
							}
							String chepai = jsonObject.getString("plate");
							if (chepai != null && !chepai.equals("")) 
							{
								my_center_chepai.setText(chepai);
							} 
							else 
							{
								my_center_chepai.setText("无");
							}
							String jsdnum = jsonObject.getString("complete");
							if (jsdnum != null && !jsdnum.equals(""))
							{
								my_center_jds.setText(jsdnum);
							}
							else 
							{
								my_center_jds.setText("0");
							}
							
							// praise_rate is shown both as the score under the stars and in the
							// review row.
							String pjnum = jsonObject.getString("praise_rate");
							if (pjnum != null && !pjnum.equals("")) 
							{
								my_center_pfnum.setText(pjnum);
								my_pjnum.setText(pjnum);
							} 
							else 
							{
								my_pjnum.setText("0.0");
								my_center_pfnum.setText("0.0");
							}
							
							// getJSONArray throws when notice_info is absent, which ends the
							// update here and skips the balance.
							JSONArray jbA = jsonObject.getJSONArray("notice_info");
							if (jbA.length() > 0)
							{
								// Each pass overwrites ggnum and ids, so only the last entry
								// decides the badge; for two entries the second one's values are
								// kept.
								for (int i = 0; i < jbA.length(); i++) 
								{
									ggnum = jbA.getJSONObject(i).getString("notice_num");
									ids = jbA.getJSONObject(i).getString("notice_ids");
								}
								
								if (!FileSaveUtil.getGG(getActivity(), "notice_ids").equals("gonggao")) 
								{
									readIds = FileSaveUtil .getGG(getActivity(), "notice_ids");
								}

								// The badge and count show only when the server's notice_ids
								// differ from the ids last saved after the notice screen returned.
								// If the stored value is "gonggao", readIds keeps its previous value,
								// which is null until it is first set, so the badge shows.
								if (!ids.equals(readIds)) 
								{
									// An empty notice count leaves both the badge and the row text
									// as they were.
									if (ggnum != null && !ggnum.equals("")) 
									{
										bdView.setText(ggnum);
										bdView.show();
										my_tz.setText(ggnum + "条新通知");
									}
								}
								else 
								{
									my_tz.setText("0条新通知");
								}
							}
							// An empty Balance is stored as "0.0" so the balance toast shows the
							// same value as the row.
							yuer = jsonObject.getString("Balance");
							if (yuer != null && !yuer.equals("")) 
							{
								my_yueer.setText(yuer);
							} 
							else 
							{
								yuer = "0.0";
								my_yueer.setText("0.0");
							}
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				} 
				else 
				{
					Toast toast = Toast.makeText(getActivity(), "数据请求有误", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}.execute(np3, np4);
	}
	@Override
	public void onResume() 
	{
		// Refreshing on every resume also re-reads the saved avatar file and the stored read ids.
		setData();
		super.onResume();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent;
		// Set on every click, including ids with no case below.
		Entry_Activity.showState = 3;
		switch (v.getId()) 
		{
		case R.id.driver_home_rl1:// 接单记录
			intent = new Intent(getActivity(), HistoryOrdersActivity.class);
			startActivity(intent);
			break;
		case R.id.driver_home_rl2:// 服务规范
			intent = new Intent(getActivity(), FWGuiFanActivity.class);
			startActivity(intent);
			break;
	
		case R.id.driver_home_rl4:// 常见问题
			intent = new Intent(getActivity(), ChangJianActivity.class);
			startActivity(intent);
			break;
		case R.id.driver_home_rl5:// 意见反馈
			intent = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.driver_home_rl6:// 在线客服
			intent = new Intent(getActivity(), OrderKeFuActivity.class);
			startActivity(intent);
			break;
		case R.id.my_center_rl_a:// 我的余额
			// yuer holds the last value from setData, so the toast shows the balance from the most
			// recent reply.
			Toast toast = Toast.makeText(getActivity(), "我的余额:"+yuer, Toast.LENGTH_SHORT);
			toast.show();
			startActivity(new Intent(getActivity(), MyAccountActivity.class));
			break;
		case R.id.my_center_rl_b:// 评价列表
			intent = new Intent(getActivity(), PingJiaActivity.class);
			startActivity(intent);
			break;
		case R.id.my_center_rl_c:// 公告
			intent = new Intent(getActivity(), GongGaoActivity.class);
			intent.putExtra("ids", ids);
			// Both notice entries start the screen for result; onActivityResult matches on the
			// result code 1010, not on this request code.
			startActivityForResult(intent, 1010);
			break;
		case R.id.btn_bw:// 公告-通知
			intent = new Intent(getActivity(), GongGaoActivity.class);
			intent.putExtra("ids", ids);
			startActivityForResult(intent, 1010);
			break;
		case R.id.rl_grsz:// 个人设置
			// The downloaded bitmap is recycled before opening the profile screen; the avatar view
			// itself is filled by Picasso from the file.
			distoryBitmap();
			Intent myinfo_intent = new Intent(getActivity(),MyInfoActivity.class);
			startActivity(myinfo_intent);
			
			break;
		case R.id.my_settings:
			intent = new Intent(getActivity(),MoreActivity.class);
			startActivity(intent);		
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The notice screen must return result code 1010 with a "gongao" extra for the badge to
		// clear.
		switch (resultCode) 
		{
		case 1010:
			String gongao = data.getStringExtra("gongao");
			if (gongao != null) 
			{
				if (ids != null) 
				{
					// Saving the current ids marks them read: the next setData compares the
					// server's ids against this value, so the badge stays hidden until they
					// change.
					FileSaveUtil.saveGG(getActivity(), "notice_ids", ids);
				}
				bdView.hide();
				my_tz.setText("0条新通知");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Downloads the avatar on a background thread at half resolution, saves it as "iconimg" and
	 * has the UI thread display the saved file.
	 */
	class GetImageIcon extends AsyncTask<String, Integer, Bitmap>
	{
		@Override
		protected void onPreExecute(){}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			String website = params[0];
			InputStream ins = null;
			try
			{
				URL url = new URL(website);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Connecting gives up after five seconds; a timeout is an IOException, which is
				// printed.
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				if (conn.getResponseCode() == 200)
				{
					ins = conn.getInputStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 halves each dimension, so a 200x200 image decodes to
					// 100x100 and uses a quarter of the memory.
					options.inSampleSize = 2;
					Bitmap icon = BitmapFactory.decodeStream(ins, null, options);
					// Saving under "iconimg" lets later setData calls load from storage instead of
					// downloading again.
					// The field is set only after the save, so a click that recycles it can't
					// reach the bitmap being saved.
					SaveFileImageUtil.savePhotoToSDCard(icon, Consts.path, "iconimg");
					bitmap = icon;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (ins != null)
				{
					try
					{
						ins.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			// The field is returned rather than a local, so a failed or non-200 download returns
			// whatever bitmap it already held, which is null until a download succeeds.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			iconImageView(result);
		}
	}

	/**
	 * Shows the saved file instead of the decoded bitmap, and only when the download returned a
	 * bitmap and the fragment is still attached to an activity.
	 */
	public void iconImageView(Bitmap result)
	{
		if(result!=null && getActivity()!=null)
		{
			if(SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "iconimg"))
			{
				Picasso.with(getActivity()).load(imageUri+"/iconimg.png").memoryPolicy(MemoryPolicy.NO_CACHE).into(my_center_icon);
			}
		}
	}

	/**
	 * Listens on the icon-update action registered in onCreate and deletes the saved avatar when
	 * the "errorno" extra equals the success text.
	 */
	private class UpdateIconReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String state = intent.getStringExtra("errorno");// 获取传过来的数据
			if (state.equals("上传成功")) 
			{
				// Deleting the file off the main thread keeps file I/O out of onReceive; once the
				// file is gone, the next setData downloads toppic again.
				new Thread(new Runnable() 
				{
					@Override
					public void run()
					{
						SaveFileImageUtil.deletePhotoAtPathAndName(Consts.path, "iconimg");
					}
				}).start();
			}
		}
	}

	@Override
	public void onDestroy() 
	{
		// Matches the registration in onCreate, so the receiver lives exactly as long as the
		// fragment.
		getActivity().unregisterReceiver(updateIconReceiver);
		super.onDestroy();
	}
	
	/**
	 * Recycles the downloaded bitmap only if it is not already recycled, then clears the field so
	 * doInBackground cannot return a recycled bitmap later.
	 */
	public void distoryBitmap()
	{
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		bitmap = null;
	}
}
