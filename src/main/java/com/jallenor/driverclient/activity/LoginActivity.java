/*
 * Login screen for the driver client. When FileSaveUtil reports a saved login, it restores the
 * user, car type and city id into Consts and jumps straight to Entry_Activity. Otherwise it wires
 * the views and waits: typing an 11-character username runs a registration check that sets
 * isLogin, and the login button either repeats that check or, once isLogin is true and a city is
 * known, posts the credentials. The city id comes from location broadcasts: LocationReceiver calls
 * checkCity, which fills Consts.CITYID and Consts.cities. The static Consts fields carry state
 * between all these asynchronous callbacks.
 */
package com.jallenor.driverclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.jallenor.driverclient.R;
import com.jallenor.driverclient.application.MainApplication;
import com.jallenor.driverclient.bean.City;
import com.jallenor.driverclient.bean.LoginSuccedReturn;
import com.jallenor.driverclient.bean.MyPosition;
import com.jallenor.driverclient.biz.CityListBiz;
import com.jallenor.driverclient.biz.LoginBiz;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.FileSaveUtil;
import com.jallenor.driverclient.util.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 登陆界面
 */
public class LoginActivity extends MainBaseActivity implements View.OnClickListener {
    private final static String TAG="com.jallenor.driverclient.activity.LoginActivity";
    private Button btn_login;
    private EditText et_username;
    private EditText et_pwd;
    private TextView tv_regist;
    private TextView tv_getPwd;
    private String username;
    private String pwd;
    private CheckBox remembernum;// 记住密码
    private LocationClient mLocationClient;
    public MyPosition point;
    private ProgressDialog pd;
    private ProgressDialog Logindialog;
    private LocationReceiver loactionReceiver;
    /**
     * True only after a registration check returns no error; onClick uses it to choose between
     * logging in and checking the registration again.
     */
    private boolean isLogin;	//是否登陆用户
    private CharSequence sLogin;	//存储登陆用户


    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	MainApplication.getInstance().addActivity(this);
	setContentView(R.layout.activity_login);

	// The receiver is registered before the branch so both paths have it, because onDestroy
	// unregisters it unconditionally.
	registerReceiver();

	if (FileSaveUtil.hasLogin(this)) { // 已经登录进入的页面
	    Consts.CONTENT_USER=FileSaveUtil.getSPValue(getApplicationContext(), "username");
	    Consts.CONTENT_CARTYPE=FileSaveUtil.getSPValue(getApplicationContext(), "car");
	    // These keys are the ones the login success path writes, so an auto-login sees the same
	    // user, car and city as the last manual login.
	    Consts.CITYID = FileSaveUtil.getSPValue(getApplicationContext(), "now_cityid");

	    Intent intent = new Intent(getApplicationContext(),
		    Entry_Activity.class);
	    startActivity(intent);
	    overridePendingTransition(R.anim.fade, R.anim.hold);
	    // Finishing keeps the login screen out of the back stack once Entry_Activity is shown.
	    finish();
	} else { // 没有登录进入的页面
	    // init must run first, because setDate and setListeners use the view fields it assigns.
	    init();
	    setDate();
	    setListeners();
	}
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
	loactionReceiver = new LocationReceiver();
	// The permission argument only accepts broadcasts from senders that hold
	// Consts.BROADCAST_PERMISSION.
	registerReceiver(loactionReceiver, new IntentFilter(
		"com.jallenor.driverclient.broadcast.location"), Consts.BROADCAST_PERMISSION, null);
    }

    private void setListeners() {
	btn_login.setOnClickListener(this);
	tv_regist.setOnClickListener(this);
	tv_getPwd.setOnClickListener(this);
	remembernum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	    @Override
	    public void onCheckedChanged(CompoundButton buttonView,
		    boolean isChecked) {
		// Unchecking clears the stored preferences at once, not only at the next login.
		if (!isChecked) {
		    FileSaveUtil.cleanSP(getApplicationContext());
		}
	    }
	});

    }


    private void setDate(){
    	et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The check fires whenever an edit leaves exactly 11 characters, for example when
				// the 11th digit is typed; a later edit that keeps the length at 11 fires it
				// again.
				if(s.length() == 11 ){
					ifLoginUser(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
    }


    /**
     * Asks the server whether the username is registered, then sets isLogin from the reply and
     * moves focus to the password field on success.
     */
    protected void ifLoginUser(CharSequence s) {

    	sLogin = s;
		NameValuePair np1 = new BasicNameValuePair("username",
				s.toString());
		NameValuePair np2 = new BasicNameValuePair("Apitype",
		"check_register");

		new LoginBiz() {

		    @Override
		    protected void onPreExecute() {
			super.onPreExecute();
		    }

		    @Override
		    protected void onPostExecute(String result) {
		    	// "NetError" shows a toast and then still reaches the JSON parse, which throws on
		    	// that text; the catch below absorbs it.
		    	if("NetError".equals(result)){
		    		Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
		    	}
			if (result != null && !result.equals("")) {
			    try {
				JSONObject jsonObject = new JSONObject(result);
				// JSONObject.get throws when "error" is absent, so such a reply lands in the catch
				// and leaves isLogin unchanged.
				if(jsonObject.get("error") != null && !jsonObject.get("error").equals("") ){
					isLogin = false;
					Toast.makeText(getApplicationContext(), jsonObject.get("error").toString(), Toast.LENGTH_SHORT).show();
				}else{
					// Moving focus to the password field signals the user that the number was
					// accepted.
					et_username.clearFocus();
					et_pwd.requestFocus();
					isLogin = true;
				}

			    } catch (JSONException e) {
				e.printStackTrace();
			    }
			}
		    }

		}.execute(np1, np2);
    }


    /**
     * 获得用户名和密码
     *
     */
    private void getDate() {
    	// Both values are trimmed, so input made only of spaces counts as empty in the checks in
    	// onClick.
    	username = et_username
    	.getText().toString().trim();
    	pwd = et_pwd
    	.getText().toString().trim();
    }

    private void init() {
	// The client belongs to MainApplication, so starting or stopping it here affects that shared
	// instance.
	mLocationClient = ((MainApplication) getApplication()).mLocationClient;
	point = new MyPosition();
	// Consts.isMsg chooses when location starts: here before login, or otherwise after a
	// successful login in onPostExecute.
	if (Consts.isMsg) {
	    mLocationClient.start(); // 启动定位
	    mLocationClient.requestLocation();
	}
	et_username = (EditText) findViewById(R.id.et_name);
	et_pwd = (EditText) findViewById(R.id.et_pwd);
	btn_login = (Button) findViewById(R.id.btn_login);
	tv_getPwd = (TextView) findViewById(R.id.tv_getPwd);
	tv_regist = (TextView) findViewById(R.id.tv_regist);
	remembernum = (CheckBox) findViewById(R.id.remeber_num);

	// 判断网络连接
	NetWorkUtil.checkNetworkState(this);

	// The locating dialog appears only when both city name and id are empty; LocationReceiver or
	// checkCity dismisses it.
	if (Consts.CITYNAME.equals("") && Consts.CITYID.equals("")) {
	    pd = new ProgressDialog(this);
	    pd.setMessage("正在定位请稍等");
	    pd.setCanceledOnTouchOutside(false);// 屏幕禁止取消
	    pd.show();
	}

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_login:
		//登陆
		if(isLogin){
		    getDate();

		    if(username.equals("")||pwd.equals("")){
		    	Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
		    	return ;
		    }

		    // login sends Consts.CITYID, so it runs only with a known city; otherwise the user
		    // must press again after a location broadcast fills it in.
		    if (Consts.CITYNAME != null && !Consts.CITYNAME.equals("")
		    	    && Consts.CITYID != null
		    	    && !Consts.CITYID.equals("")) {
		    	login();

		    } else {
		    	// 城市未定位成功，重新定位
		    	mLocationClient.start(); // 启动定位
		    	mLocationClient.requestLocation();
		    	Log.i(TAG,
		    		"点击登录定位失败---" + Consts.CITYNAME
		    			+ ":" + Consts.CITYID);
		    }


		}else{
			//验证是否注册
			getDate();
			if(username.equals("")||pwd.equals("")){
		    	Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
		    	return ;
			}
			// This only re-runs the registration check; the user has to press login again once
			// isLogin turns true.
			ifLoginUser(username);
		}
		break;

	case R.id.tv_getPwd:// 找回密码界面
	    Intent getPwd_intent = new Intent(getApplicationContext(),
		    Reset_Pwd_Activity.class);
	    startActivity(getPwd_intent);
	    break;

	case R.id.tv_regist:// 注册界面
	    Intent regist_intent_1stp = new Intent(getApplicationContext(),
		    Regist_phone_check_Activity.class);
	    startActivity(regist_intent_1stp);
	    break;
	default:
	    break;
	}
    }

    /**
     * 登陆请求
     */
    private void login() {

	// ===登陆
	NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
	NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
	// The city id was checked non-empty in onClick before this method is called.
	NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
	NameValuePair np3 = new BasicNameValuePair("username", username);
	NameValuePair np4 = new BasicNameValuePair("password", pwd);
	NameValuePair np5 = new BasicNameValuePair("Apitype", "user_login");
	new LoginBiz() {

	    @Override
	    protected void onPreExecute() {

		// onPreExecute runs on the UI thread before the request, so the dialog blocks input while
		// it is in flight.
		Logindialog = new ProgressDialog(LoginActivity.this);
		Logindialog.setMessage("正在登陆，请稍后");
		Logindialog.setCanceledOnTouchOutside(false);// 屏幕禁止取消
		Logindialog.show();

		super.onPreExecute();
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	if("NetError".equals(result)){
	    		Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
	    	}

		// The dialog is dismissed before parsing, so it also closes when the reply is empty or
		// malformed.
		if (Logindialog != null && Logindialog.isShowing()) {
		    Logindialog.dismiss();
		}
		if (result != null && !result.equals("")) {
		    try {
			JSONObject jsonObject = new JSONObject(result);

			if(jsonObject.get("error") != null && !jsonObject.get("error").equals("") ){
				Toast.makeText(getApplicationContext(), jsonObject.get("error").toString(), Toast.LENGTH_SHORT).show();
				// On a server error only the password is cleared, so the user can retype it
				// without reentering the number.
				et_pwd.setText("");
			}else{
				// getString throws for any missing key, so a reply lacking one of these fields
				// jumps to the catch before anything is saved or any navigation happens.
				LoginSuccedReturn logedInfo = new LoginSuccedReturn();
			    logedInfo.setName(jsonObject.getString("name"));
			    Consts.CONTENT_NAME=jsonObject.getString("name");
			    logedInfo.setPassword(jsonObject.getString("password"));
			    Consts.CONTENT_PWD=jsonObject.getString("password");
			    logedInfo.setPlate(jsonObject.getString("plate"));
			    Consts.CONTENT_PLATE=jsonObject.getString("plate");
			    logedInfo.setRemover(jsonObject.getString("remover"));
			    Consts.CONTENT_REMOVER=jsonObject.getString("remover");
			    Consts.CONTENT_AUDITING=jsonObject.getString("auditing");
			    logedInfo.setCartype(jsonObject.getString("car"));
			    logedInfo.setUsername(jsonObject.getString("username"));
			    Consts.CONTENT_USER=jsonObject.getString("username");
			    // ==========保存用户信息=========
			    FileSaveUtil.saveSP(getApplicationContext(),"now_cityid", Consts.CITYID);

			    String car = jsonObject.getString("car");
			    // An empty car value leaves the previously saved car type in place.
			    if (car != null && !car.equals("")) {
			    	Consts.CONTENT_CARTYPE = car;
				    FileSaveUtil.saveSP(getApplicationContext(), "car", car);
			    }

			    String uid = jsonObject.getString("uid");
			    if (uid != null && !uid.equals("")) {
				FileSaveUtil.saveSP(getApplicationContext(),
					"uid", uid);
			    }

			    /**
			     * 记住密码功能 cleanSP()清除 保存
			     */
			    if (remembernum.isChecked()) {
				FileSaveUtil.saveSP(getApplicationContext(),
					"password", pwd);
				FileSaveUtil.saveSP(getApplicationContext(),
					"username", username);
				FileSaveUtil.setUserInfo(getApplicationContext(),
					username, pwd);
			    } else {
				FileSaveUtil.cleanSP(getApplicationContext());
			    }
			    // 保存tel
			    Consts.tel = username;
			    Intent intent = new Intent(getApplicationContext(),
				    Entry_Activity.class);
			    startActivity(intent);
			    finish();
			    // This complements init: location starts here only when it was not already started
			    // before login.
			    if (!Consts.isMsg) {
				mLocationClient.start(); // 启动定位
				mLocationClient.requestLocation();
			    }
			}

		    } catch (JSONException e) {
			e.printStackTrace();
		    }
		}
	    }

	}.execute(np, np1, np2, np3, np4, np5);

    }

    /**
     * 校验定位城市并获取城市列表
     *
     * @param city 定位到的城市名
     */
    private void checkCity(String city) {
	// Sends the located city name to the server; the reply supplies the city id and the list of
	// cities.
	NameValuePair np = new BasicNameValuePair("city", city);

	new CityListBiz() {
	    @Override
	    protected void onPreExecute() {
		super.onPreExecute();
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	if("NetError".equals(result)){
	    		Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
	    	}
		if (result != null && !result.equals("")) {
		    try {
			JSONObject jb = new JSONObject(result);
			// Only an empty errorcode is processed; any other code is ignored silently and the
			// locating dialog stays open.
			if ("".equals(jb.getString("errorcode"))) {
			    // An empty now_cityid means the city is not served; the dialog's button exits the
			    // whole app through MainApplication.exit.
			    if (jb.getString("now_cityid") == null
				    || jb.get("now_cityid").equals("")) {
				new AlertDialog.Builder(LoginActivity.this)
				.setTitle("温馨提示")
				.setMessage(jb.getString("msg") + "系统将关闭")
				.setPositiveButton("开通后再来",
					new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog,
						    int which) {
						MainApplication.getInstance()
						.exit();
					    }
					}).show();
			    }else{
					Consts.CITYID = jb.getString("now_cityid");
				}

			    JSONArray jsonArray = jb.getJSONArray("city_list");// 城市
			    // The list is replaced only when the array is non-empty; an empty array keeps the
			    // previous Consts.cities.
			    if (jsonArray.length() > 0) {
				Consts.cities = new ArrayList<City>();
				for (int i = 0; i < jsonArray.length(); i++) {
				    City city = new City();
				    JSONObject jsonObj = jsonArray
					    .getJSONObject(i);
				    city.setId(jsonObj.getString("id"));
				    city.setCity(jsonObj.getString("city"));
				    Consts.cities.add(city);
				}
			    }
			    if (pd != null && pd.isShowing())
				pd.dismiss();
			}
		    } catch (JSONException e) {
			e.printStackTrace();
		    }
		} else {
		    // An empty or null reply only shows this toast and leaves the locating dialog open.
		    Toast.makeText(getApplicationContext(), "获取开始城市有误", Toast.LENGTH_SHORT).show();
		}
	    }

	}.execute(np);
    }

    /**
     * Handles location broadcasts; success is judged by an address extra together with a non-empty
     * Consts.CITYNAME, and no other extra is read.
     */
    private class LocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    String address = intent.getStringExtra("address");
	    if (address != null && !Consts.CITYNAME.equals("")) {
		// Without a city id the server lookup runs and location stops; with one already known,
		// only the dialog is closed.
		if (Consts.CITYID.equals("")) {
		    checkCity(Consts.CITYNAME);
		    mLocationClient.stop();
		} else {
		    if (pd != null && pd.isShowing()) {
			pd.dismiss();
		    }
		}
	    } else {
		Log.i(TAG, "LoginActivity接收广播定位失败");
		// The warning appears only once Consts.STATE_DINGWEI_NUM exceeds 10, for example at 11,
		// and location is then stopped.
		if (Consts.STATE_DINGWEI_NUM > 10) {
		    Toast.makeText(getApplicationContext(),
			    "定位失败,请检查定位功能是否开始或者退出重新打开程序",
			    Toast.LENGTH_LONG).show();
		    mLocationClient.stop();
			    }
		}
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// This pairs with the registration in onCreate.
	unregisterReceiver(loactionReceiver);
    }

    @Override
    public void onResume() {
	super.onResume();
	// MobclickAgent session tracking needs matching onResume and onPause calls.
	MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
    }
}
