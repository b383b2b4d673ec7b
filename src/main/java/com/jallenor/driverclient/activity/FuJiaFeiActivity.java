/*
 * Lists the surcharge items for one service order and lets the driver edit each amount before
 * submitting them. onCreate reads the order from the "serviceOrder" extra. It then asks
 * GetFujiaListBiz for fujia_list and builds one editable row per item. Each row's watcher writes
 * its edits back into the shared items list, and showTotal re-sums that list. submit serialises
 * the same list as a JSON array through FujiafeiBiz and closes the screen on success. Both
 * requests pass their replies through parse, which shows any error message itself.
 */
package com.jallenor.driverclient.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.FujiaItem;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.biz.FujiafeiBiz;
import com.jallenor.driverclient.biz.GetFujiaListBiz;
import com.jallenor.driverclient.consts.Consts;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算附加费: 服务结束后列出附加费项, 司机填写金额后提交
 */
public class FuJiaFeiActivity extends BaseActivity {

	private LinearLayout ll_content;
	private TextView tv_sjzj;// 附加费合计
	private Button btn_submit;
	private MyOrder order;
	/**
	 * Holds one entry per inflated row, in row order. showTotal and submit read only this list, so
	 * a row's edits count only after its watcher copies them here.
	 */
	private ArrayList<FujiaItem> items = new ArrayList<FujiaItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiezhang_layout);
		// Must be set before getFujiaList runs, because params reads order.getOrderNum() for every
		// request.
		order = (MyOrder) getIntent().getSerializableExtra("serviceOrder");
		ll_content = (LinearLayout) findViewById(R.id.fujia_content_list);
		tv_sjzj = (TextView) findViewById(R.id.tv_sjzj);
		btn_submit = (Button) findViewById(R.id.btn_jz_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		getFujiaList();
	}

	/** 公共参数加上 Apitype 和订单号 */
	private ArrayList<NameValuePair> params(String apitype) {
		// A new list is built on each call, so submit can append other_price_list without changing
		// any other request.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
		list.add(new BasicNameValuePair("apiid", "YOUR_API_ID"));
		list.add(new BasicNameValuePair("cityid", Consts.CITYID));
		list.add(new BasicNameValuePair("username", Consts.CONTENT_USER));
		list.add(new BasicNameValuePair("Apitype", apitype));
		list.add(new BasicNameValuePair("order_num", order.getOrderNum()));
		return list;
	}

	/** 获取附加费项, 每项一行 */
	private void getFujiaList() {
		new GetFujiaListBiz() {
			@Override
			protected void onPostExecute(String result) {
				JSONObject json = parse(result);
				if (json == null) {
					return;
				}
				try {
					// If fujia_list is missing or malformed, the exception is caught below, and
					// rows added before the failure stay on screen.
					JSONArray array = json.getJSONArray("fujia_list");
					for (int i = 0; i < array.length(); i++) {
						// Declared final so the row's watcher captures this exact item; each row
						// updates only its own entry.
						final FujiaItem item = new FujiaItem();
						item.setName(array.getJSONObject(i).getString("name"));
						item.setPrice(array.getJSONObject(i).getString("price"));
						items.add(item);
						// Inflated against ll_content with attachToRoot false, so the row gets the
						// parent's layout params and is then attached once by addView.
						View view = getLayoutInflater().inflate(R.layout.fujiafei_item, ll_content, false);
						((TextView) view.findViewById(R.id.textView1)).setText(item.getName());
						EditText et_price = (EditText) view.findViewById(R.id.et_fjf_price);
						et_price.setText(item.getPrice());
						et_price.addTextChangedListener(new TextWatcher() {
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}

							// Stores the trimmed text and re-sums at once, so the total follows
							// every keystroke.
							public void afterTextChanged(Editable s) {
								item.setPrice(s.toString().trim());
								showTotal();
							}
						});
						ll_content.addView(view);
					}
					// Shown once after all rows are built; an empty list shows "0.0元".
					showTotal();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(params("fujia_list").toArray(new NameValuePair[0]));
	}

	/** 合计填写的金额 */
	private void showTotal() {
		// Example: the prices "12.5", "", "abc" and "3" give 12.5 + 3 = 15.5, shown as "15.5元".
		// The double is concatenated as-is, so whole sums show ".0".
		double total = 0;
		for (FujiaItem item : items) {
			try {
				total += Double.parseDouble(item.getPrice());
			} catch (NumberFormatException e) {
				// 空或无效的金额不计入合计
			}
		}
		tv_sjzj.setText(total + "元");
	}

	/** 提交附加费, 成功后关闭 */
	@SuppressWarnings("unchecked")
	private void submit() {
		// Prices are sent as the raw strings typed, including empty ones, not as the parsed
		// numbers used for the total.
		JSONArray array = new JSONArray();
		try {
			for (FujiaItem item : items) {
				array.put(new JSONObject().put("name", item.getName()).put("price", item.getPrice()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<NameValuePair> list = params("order_fujia");
		list.add(new BasicNameValuePair("other_price_list", array.toString()));
		// Disabled while the request runs to block duplicate submits. It is re-enabled on every
		// reply, whatever the outcome.
		btn_submit.setEnabled(false);
		new FujiafeiBiz() {
			@Override
			protected void onPostExecute(String result) {
				btn_submit.setEnabled(true);
				// The activity closes only if parse accepts the reply; otherwise parse has already
				// shown the error toast.
				if (parse(result) != null) {
					Toast.makeText(FuJiaFeiActivity.this, "附加费已提交", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}.execute(list);
	}

	/** 成功的回复返回其 JSON, 否则提示并返回 null */
	private JSONObject parse(String result) {
		// Outcomes: "NetError" shows the network message. Null, empty or unparsable text, or a
		// reply without an error key, shows the default message. An empty error value returns the
		// JSON object. Any other error value is shown as the toast text.
		String msg = "数据请求有误";
		if ("NetError".equals(result)) {
			msg = "网络不给力，请稍后再试";
		} else if (result != null && !result.equals("")) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("error").equals("")) {
					return json;
				}
				msg = json.getString("error");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		return null;
	}
}
