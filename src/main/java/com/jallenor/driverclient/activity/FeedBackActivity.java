/*
 * Feedback form. The submit button checks the text box and packs fixed API credentials,
 * Consts.CITYID, Consts.CONTENT_USER and the trimmed text into name-value pairs. It runs a
 * FeedBackBiz task with them. The anonymous subclass shows a progress dialog before the request
 * and afterwards reads the result string. "NetError" means a network failure; otherwise the JSON
 * reply's errorno chooses between success, which shows a toast and closes, and failure, which
 * shows errormsg.
 */
package com.jallenor.driverclient.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.biz.FeedBackBiz;
import com.jallenor.driverclient.consts.Consts;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {


    private ImageView ivBack;
    private Button sendBtn;
    private EditText et_feedback;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_feedback);
        // Binds et_feedback, which the submit handler reads.
        initView();
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
            }
        });
        sendBtn = (Button) findViewById(R.id.btnSubmit);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness test uses the untrimmed text while the sent content is trimmed; "
                // hi " passes and sends "hi".
                if (et_feedback.getText()!=null && !et_feedback.getText().toString().equals("")){
                    NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
                    NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
                    NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
                    NameValuePair np5 = new BasicNameValuePair("Apitype", "feedback");
                    NameValuePair np6 = new BasicNameValuePair("username", Consts.CONTENT_USER);
                    NameValuePair np7 = new BasicNameValuePair("content", et_feedback.getText().toString().trim());
                    FeedBackBiz feBiz = new FeedBackBiz() {
                        // Created in onPreExecute and read in onPostExecute, so each task owns its
                        // own dialog.
                        ProgressDialog dialog;

                        @Override
                        protected void onPreExecute() {
                            dialog = new ProgressDialog(FeedBackActivity.this);
                            dialog.setMessage("正在提交数据，请稍后");
                            // Only touches outside the dialog are ignored.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            super.onPreExecute();
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // Skips dismissing a dialog that is already closed.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The literal is on the left, so a null result falls through to the
                            // later null check instead of throwing.
                            if ("NetError".equals(result)) {
                                Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                            } else if (result != null && !result.equals("")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // errorno "0" is success, which shows errormsg and closes the
                                    // form; any other code keeps the form open. A missing key
                                    // throws JSONException and ends in the generic error toast.
                                    if (jsonObject.getString("errorno").equals("0")) {
                                        Toast.makeText(FeedBackActivity.this, jsonObject.getString("errormsg"), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(FeedBackActivity.this, jsonObject.getString("errormsg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(FeedBackActivity.this, "数据请求有误", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(FeedBackActivity.this, "数据请求有误", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // The six pairs go to the task as varargs; each tap that passes the check
                    // starts a new task.
                    feBiz.execute(np, np1, np2,np5,np6,np7);
                }else {
                    Toast.makeText(FeedBackActivity.this,"提交内容为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        et_feedback = (EditText) findViewById(R.id.et);
    }
}
