/*
 * Shows the driver's own service orders in a pull-to-refresh list, loads them page by page from
 * the order-list API, and opens a detail screen for an order. refreshnow() reloads page 1 and
 * replaces the rows, while chageListView() asks for the next page and appends. Both parse the same
 * JSON fields into MyOrder objects for the shared MyorderListAdapter. Two broadcast receivers are
 * registered in onCreate and unregistered in onDestroy; they trigger reloads, update the message
 * badge, or fetch one order's detail through orderDetail(). The public static flags istrue,
 * isTrues and isOrderTrue are read and cleared here and decide whether onResume reloads and
 * whether a broadcast opens a detail screen.
 */
package com.jallenor.driverclient.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.activity.MessageActivity;
import com.jallenor.driverclient.activity.Order_detail_Activity;
import com.jallenor.driverclient.adapter.MyorderListAdapter;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.biz.GetMyOrderBiz;
import com.jallenor.driverclient.biz.GetOrderDetail;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.DataUtil;
import com.jallenor.driverclient.util.LogUtil;
import com.jallenor.driverclient.view.BadgeView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the "服务订单" tab. The list is first filled from onResume, which also runs on first
 * display, rather than from onCreateView.
 */
@SuppressLint("ValidFragment")
public class MyOrderFragment extends Fragment {
    /**
     * Inflated once and kept across onCreateView calls, so the view references below stay valid
     * for the fragment's lifetime.
     */
    private View myView;
    private MyorderListAdapter adapter;
    private PullToRefreshListView order_list;
    /**
     * Last page loaded into the list. refreshnow resets it to 1, and chageListView advances it
     * only on a successful response whose order_list is not an empty string.
     */
    private int currentPage = 1;
    /**
     * When false, the next onResume skips its reload once and sets it back to true. The item click
     * clears it so that returning from the detail screen keeps the list as it was.
     */
    public static boolean istrue=true;
    private ArrayList<MyOrder> list;
    /**
     * Last tapped row, which the receivers also pass to orderDetail.
     */
    private MyOrder order=new MyOrder();
    private MsgNumReceiver msgnumReceiver;
    private RefreshReceiver refreshReceiver;
    /**
     * While true, an order_num broadcast opens that order's detail. It is cleared before the
     * request, so repeats are ignored until something sets it again.
     */
    public static boolean isTrues;
    /**
     * Same one-shot gate as isTrues, but for the qiang_num extra handled by RefreshReceiver.
     */
    public static boolean isOrderTrue;
    /**
     * Created only by the refresh button, so it stays null until that button is used; refreshnow's
     * callback checks for null before dismissing it.
     */
    private ProgressDialog dialog_a;
    private View iv_xiaoxi;
    private BadgeView badge;
    /**
     * Next number to show on the badge for each order_msg broadcast. It starts at 1 and is not
     * reset by this class.
     */
    int num=1;
    private ImageView icon_xiaoxi;
    private RelativeLayout rlMyOrder;
    private Button btn_sx;
    private ImageView rob_img;
    private RelativeLayout rob_rl_tdz;
    private Button btn_scan_nearby_my_order;
    private TextView tvTop;
    private RelativeLayout map_rl;
    private LinearLayout title_ll;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        // The receivers are registered on the host activity with Consts.BROADCAST_PERMISSION, so
        // only senders holding that permission reach them. onDestroy must unregister both of them.
        msgnumReceiver = new MsgNumReceiver();
        refreshReceiver = new RefreshReceiver();
        getActivity().registerReceiver(msgnumReceiver, new IntentFilter("com.jallenor.driverclient.broadcast.ordernummsg"), Consts.BROADCAST_PERMISSION, null);
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.jallenor.driverclient.broadcast.refresh"), Consts.BROADCAST_PERMISSION, null);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.myLog("事件检测", "oncreateView" + currentPage);
        // Views are wired only on the first call. Later calls reuse myView, which must first be
        // detached from its old parent because a view can have only one parent, and adding it
        // again would throw.
        if(myView==null){
            myView=inflater.inflate(R.layout.listview_layout,container,false);
        order_list=(PullToRefreshListView)myView.findViewById(R.id.content_listView);
        rlMyOrder=(RelativeLayout)myView.findViewById(R.id.rl_myorder);
        rob_rl_tdz=(RelativeLayout)myView.findViewById(R.id.rob_rl_tdz);
        btn_scan_nearby_my_order=(Button)myView.findViewById(R.id.btn_scan_nearby_my_order);
        iv_xiaoxi=myView.findViewById(R.id.xiaoxi_btn);
        title_ll=(LinearLayout)myView.findViewById(R.id.top_title_ll);
        map_rl=(RelativeLayout)myView.findViewById(R.id.rl_entry_map);
        tvTop=(TextView)myView.findViewById(R.id.top_fragment_tv);
        btn_sx=(Button)myView.findViewById(R.id.btn_scan_nearby_my_order);
        icon_xiaoxi=(ImageView)myView.findViewById(R.id.icon_xiaoxi);
        rob_img=(ImageView)myView.findViewById(R.id.rob_img);
        // Badge drawn over the message button. It is shown with server or broadcast counts and
        // hidden after a detail request or when the message screen returns.
        badge=new BadgeView(getActivity(),iv_xiaoxi);
        // The shared listview_layout also holds a title bar and map area; these are hidden so only
        // the message icon and this tab's title show.
        title_ll.setVisibility(View.GONE);
        map_rl.setVisibility(View.GONE);
        icon_xiaoxi.setVisibility(View.VISIBLE);
        tvTop.setText("服务订单");
        setListeners();
        // The adapter is not attached here. refreshnow attaches it once a page with at least one
        // order arrives.
        adapter=new MyorderListAdapter(getActivity());
        // BOTH enables the pull-down and pull-up callbacks of the OnRefreshListener2 set in
        // setListeners.
        order_list.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
            ViewGroup parent = (ViewGroup)myView.getParent();
            if (parent != null) {
                parent.removeView(myView);
            }
        }

        return myView;
    }

    /**
     * Requests one order's detail by order number and, on success, opens Order_detail_Activity
     * with the parsed MyOrder under "order" inside the "order_bundle" extra. A blocking progress
     * dialog covers the request.
     */
    private void orderDetail(final MyOrder order, String order_num){
        NameValuePair np=new BasicNameValuePair("apikey", "YOUR_API_KEY");
        NameValuePair np1=new BasicNameValuePair("apiid","YOUR_API_ID");
        NameValuePair np2=new BasicNameValuePair("cityid",Consts.CITYID);
        NameValuePair np3=new BasicNameValuePair("Apitype","order_content");
        NameValuePair np4=new BasicNameValuePair("username",Consts.CONTENT_USER);
        NameValuePair np5=new BasicNameValuePair("order_num",order_num);
        new GetOrderDetail(){
            ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog=new ProgressDialog(getActivity());
                dialog.setMessage("正在获取详细信息，请稍后");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                // getActivity() is null once the fragment is detached, and every later step needs
                // it for toasts or the intent.
                if(getActivity()==null) return;// 请求返回前已离开界面
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                if(result==null||result.equals("")){
                    Toast.makeText(getActivity(),"数据请求有误",Toast.LENGTH_SHORT).show();
                }else{try {
                    if(result.equals("NetError")){
                        Toast.makeText(getActivity().getApplicationContext(),"网络不给力，请稍后再试",Toast.LENGTH_SHORT).show();
                    }else{
                        JSONObject jsonObject=new JSONObject(result);
                        // A non-empty "error" field is shown to the user as is. A missing "error"
                        // key throws JSONException, which is only logged, so no screen opens.
                        if(!jsonObject.getString("error").equals("")){
                            Toast.makeText(getActivity(),jsonObject.getString("error"),Toast.LENGTH_SHORT).show();
                        }else{

                            MyOrder order = DataUtil.getOrder(result);
                            Intent intent = new Intent(getActivity().getApplicationContext(), Order_detail_Activity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order", order);
                            intent.putExtra("order_bundle", bundle);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
            }
        }.execute(np,np1,np2,np3,np4,np5);
    }

    private void setListeners(){
        // The refresh button shows dialog_a first; refreshnow's callback dismisses it whatever the
        // result.
        btn_sx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_a=new ProgressDialog(getActivity());
                dialog_a.setMessage("正在请求数据,请稍后");
                dialog_a.setCanceledOnTouchOutside(false);
                dialog_a.show();
                refreshnow();
            }
        });
        LogUtil.myLog("事件检测", "setListeners"+currentPage);
        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Entry_Activity.showState=2;
                LogUtil.myLog("positon", position + "");
                LogUtil.myLog("事件检测", "点击事件" + currentPage);
                // Clearing istrue stops onResume from reloading the list when the user comes back
                // from the detail screen.
                istrue=false;
                // the pull-to-refresh header occupies position 0
                order = adapter.getItem(position - 1);
                orderDetail(order,order.getOrderNum());
                }
            });
        // Pull-down resets the header labels and reloads page 1. Pull-up asks for currentPage + 1;
        // for example, with pages 1–2 loaded it requests page 3, and currentPage becomes 3 only
        // once that page arrives.
        order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                LogUtil.myLog("事件检测", "下拉刷新事件" + currentPage);
                init();
                refreshnow();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                LogUtil.myLog("事件检测", "上拉加载事件" + currentPage);
                chageListView(currentPage + 1);

            }
        });
        // Request code 1011 here is matched by the result code checked in onActivityResult, which
        // hides the badge.
        iv_xiaoxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent xxzxIntent = new Intent(getActivity(), MessageActivity.class);
                startActivityForResult(xxzxIntent, 1011);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
            }
        });
    }



    /**
     * currentPage is reset before the "page" parameter is built, so this request always asks for
     * page 1.
     */
    private void refreshnow(){
        currentPage=1;
        LogUtil.myLog("事件检测", "chageListView" + currentPage);
        NameValuePair np=new BasicNameValuePair("apikey","YOUR_API_KEY");
        NameValuePair np1=new BasicNameValuePair("apiid","YOUR_API_ID");
        NameValuePair np2=new BasicNameValuePair("cityid", Consts.CITYID);
        NameValuePair np5=new BasicNameValuePair("Apitype","my_order_list");
        NameValuePair np6=new BasicNameValuePair("username", Consts.CONTENT_USER);
        NameValuePair np7=new BasicNameValuePair("page",currentPage+"");
        new GetMyOrderBiz(){@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
            @Override
            protected void onPostExecute(String result) {
                if(getActivity()==null) return;// 请求返回前已离开界面
                if(dialog_a!=null){
                if (dialog_a.isShowing()){
                    dialog_a.dismiss();
                }
                }
                // Ends the pull-down animation before any branch, so the header closes on errors
                // as well.
                order_list.onRefreshComplete();
                // The constant is compared first, so a null result falls through to the next
                // branch instead of throwing.
                if("NetError".equals(result)){
                    Toast.makeText(getActivity(),"网络不给力，请稍后再试",Toast.LENGTH_SHORT).show();
                }else if(result==null||result.equals("")){
                    Toast.makeText(getActivity(),"数据请求有误",Toast.LENGTH_SHORT).show();
                }else{
                    try {
                    JSONObject jsonObject=new JSONObject(result);
                        ArrayList<MyOrder> list=new ArrayList<MyOrder>();
                        // A server error shows the empty-state image in place of the list and sets
                        // the order count on bottom tab 1 to 0.
                        if(!jsonObject.getString("error").equals("")){
                           order_list.setVisibility(View.GONE);
                            rob_rl_tdz.setVisibility(View.GONE);
                            rob_img.setBackgroundResource(R.drawable.noinformation);
                            rlMyOrder.setVisibility(View.VISIBLE);
                            Entry_Activity.mPagerBottomTabStrip.setMessageNumber(1,0);
                        }else{
                            // order_no_begin is the number shown on bottom tab 1; an empty value
                            // leaves the tab's previous number in place.
                            String all_order=jsonObject.getString("order_no_begin");
                            if(all_order!=null&&!all_order.equals("")){
                                Entry_Activity.mPagerBottomTabStrip.setMessageNumber(1,Integer.parseInt(all_order));
                            }
                            String msg_count=jsonObject.getString("msg_count");
                            // A count of "0" or an empty count leaves the badge as it was instead
                            // of hiding it.
                            if(msg_count!=null&&!msg_count.equals("")&&!msg_count.equals("0")){
                                badge.setText(msg_count);
                                badge.show();
                            }

                            // order_list is first read as a string so that an empty string counts
                            // as no orders. Otherwise it must be a JSON array, or getJSONArray
                            // throws.
                            String order_list_if=jsonObject.getString("order_list");
                            if(order_list_if!=null&&!order_list_if.equals("")){
                                JSONArray jsonArray=jsonObject.getJSONArray("order_list");
                            // worker_count uses optInt and becomes 0 when absent. Every other
                            // field uses a strict getter, so one missing key aborts the whole page
                            // through the catch below.
                            for(int i=0;i<jsonArray.length();i++){
                                MyOrder order=new MyOrder();
                                order.setOrder_tag(jsonArray.getJSONObject(i).getString("order_tag"));
                                order.setState_yue(jsonArray.getJSONObject(i).getInt("order_type"));
                                order.setReservTime(jsonArray.getJSONObject(i).getString("order_remover_time"));
                                order.setInfo_name(jsonArray.getJSONObject(i).getString("linkman"));
                                order.setNeedsPepole(jsonArray.getJSONObject(i).optInt("worker_count"));
                                order.setOrderFrom(jsonArray.getJSONObject(i).getString("order_begin"));
                                order.setOrderNum(jsonArray.getJSONObject(i).getString("order_num"));
                                order.setOrderTo(jsonArray.getJSONObject(i).getString("order_end"));
                                order.setState(jsonArray.getJSONObject(i).getString("order_state_intro"));
                                order.setCartype(jsonArray.getJSONObject(i).getString("car_type"));
                                // Clearing the adapter before addDate makes a refresh replace the
                                // old rows instead of appending to them.
                                adapter.cleanData();
                                list.add(order);
                            }
                            if(list.size()!=0){
                                order_list.setVisibility(View.VISIBLE);
                                rlMyOrder.setVisibility(View.GONE);
                                adapter.addDate(list);
                                // The list has no adapter until a refresh returns at least one
                                // order.
                                order_list.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }  else{
                                adapter.cleanData();
                                rob_img.setBackgroundResource(R.drawable.noinformation);
                                rlMyOrder.setVisibility(View.VISIBLE);}
                            }else{
                                adapter.cleanData();
                                rob_img.setBackgroundResource(R.drawable.noinformation);
                                rlMyOrder.setVisibility(View.VISIBLE);
                                order_list.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                            order_list.onRefreshComplete();
                        }

                } catch (JSONException e) {
                    // On a parse failure the rows keep their previous contents; only the header is
                    // closed.
                    e.printStackTrace();
                    order_list.onRefreshComplete();
                }
                }

            }
        }.execute(np,np1,np2,np5,np6,np7);
    }

    /**
     * Loads the page numbered pageStart and appends its orders to the existing rows, using the
     * same request fields and row parsing as refreshnow.
     */
    private void chageListView(int pageStart){
        LogUtil.myLog("事件检测", "chageListView" + currentPage);
        NameValuePair np=new BasicNameValuePair("apikey","YOUR_API_KEY");
        NameValuePair np1=new BasicNameValuePair("apiid","YOUR_API_ID");
        NameValuePair np2=new BasicNameValuePair("cityid", Consts.CITYID);
        NameValuePair np5=new BasicNameValuePair("Apitype","my_order_list");
        NameValuePair np6=new BasicNameValuePair("username", Consts.CONTENT_USER);
        NameValuePair np7=new BasicNameValuePair("page",pageStart+"");
        new GetMyOrderBiz(){@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

            @Override
            protected void onPostExecute(String result) {
                if(getActivity()==null) return;// 请求返回前已离开界面
                if("NetError".equals(result)){
                    Toast.makeText(getActivity(),"网络不给力，请稍后再试",Toast.LENGTH_SHORT).show();
                }else{
                if(result==null||result.equals("")){
                    Toast.makeText(getActivity(),"数据请求有误",Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        ArrayList<MyOrder> list=new ArrayList<MyOrder>();
                        // On a server error only a toast is shown; currentPage and the rows stay
                        // unchanged, so the next pull-up asks for the same page.
                        if(!jsonObject.getString("error").equals("")){
                            Toast.makeText(getActivity(),jsonObject.getString("error"),Toast.LENGTH_SHORT).show();
                        }else{
                            String list_order=jsonObject.getString("order_list");
                            if(list_order!=null&&!list_order.equals("")){
                                JSONArray jsonArray=jsonObject.getJSONArray("order_list");
                                for(int i=0;i<jsonArray.length();i++){
                                    MyOrder order=new MyOrder();
                                    order.setOrder_tag(jsonArray.getJSONObject(i).getString("order_tag"));
                                    order.setState_yue(jsonArray.getJSONObject(i).getInt("order_type"));
                                    order.setReservTime(jsonArray.getJSONObject(i).getString("order_remover_time"));
                                    order.setInfo_name(jsonArray.getJSONObject(i).getString("linkman"));
                                    order.setNeedsPepole(jsonArray.getJSONObject(i).optInt("worker_count"));
                                    order.setOrderFrom(jsonArray.getJSONObject(i).getString("order_begin"));
                                    order.setOrderNum(jsonArray.getJSONObject(i).getString("order_num"));
                                    order.setOrderTo(jsonArray.getJSONObject(i).getString("order_end"));
                                    order.setState(jsonArray.getJSONObject(i).getString("order_state_intro"));
                                    order.setCartype(jsonArray.getJSONObject(i).getString("car_type"));
                                    list.add(order);
                                }
                                // An empty array still advances currentPage. For example, with
                                // currentPage 3, an empty page 4 sets it to 4, and the next
                                // pull-up asks for page 5.
                                if(list.size()!=0){
                                    adapter.addDate(list);
                                }  else{
                                    Toast.makeText(getActivity(),"没有更多数据",Toast.LENGTH_SHORT).show();
                                }
                                currentPage=currentPage+1;
                                adapter.notifyDataSetChanged();
                                order_list.onRefreshComplete();
                            }else{
                                Toast.makeText(getActivity(),"没有更多数据",Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        // Any parse failure is reported as "no more data", and currentPage stays
                        // unchanged.
                        Toast.makeText(getActivity(),"没有更多数据",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        order_list.onRefreshComplete();
                    }
                }
                // Closes the footer on the NetError, empty-result and other non-success paths that
                // skip the calls above.
                order_list.onRefreshComplete();
                }
            }
        }.execute(np,np1,np2,np5,np6,np7);
    }
    /**
     * Sets the header texts. The last-updated time is set only on the pull-down header, and it
     * shows the moment of this pull because the pull-down listener calls init.
     */
    private void init(){
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // (true, false) addresses only the pull-down header, and (false, true) below addresses
        // only the pull-up footer.
        ILoadingLayout startLabels=order_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示
        startLabels.setLastUpdatedLabel(label);
        ILoadingLayout endLabels=order_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 加载时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
    }

    @Override
    public void onResume() {

        // Every resume reloads page 1 unless istrue was cleared. For example: tap a row, so istrue
        // becomes false; come back and the reload is skipped while istrue is set to true; the next
        // resume reloads again.
        if(istrue){
            refreshnow();
        }else{
            istrue=true;
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on the result code. Only 1011 hides the badge, and any other result leaves
        // it shown.
        switch (resultCode) {
            case 1011:
                badge.hide();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles two independent extras of the same intent. order_num opens that order's detail once
     * per arming of isTrues and hides the badge. order_msg shows and then advances the local
     * counter; for example, three such broadcasts show 1, 2, 3 and leave num at 4.
     */
    private class MsgNumReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String order_num=intent.getStringExtra("order_num");
            if(order_num!=null&&!order_num.equals("")){
                if(isTrues){
                    isTrues=false;
                   orderDetail(order,order_num);
                    badge.hide();
                }
            }
            String order_msg=intent.getStringExtra("order_msg");
            if(order_msg!=null&&!order_msg.equals("")){
                badge.setText(String.valueOf(num));
                badge.show();
                num++;
            }
        }
    }
    /**
     * "refresh" equal to "buttombtnnum" reloads page 1. qiang_num opens that order's detail when
     * isOrderTrue is set. Unlike order_num, qiang_num is guarded only by a null check, so an empty
     * value still sends a detail request.
     */
    private class RefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String refresh=intent.getStringExtra("refresh");
            if(refresh!=null&&refresh.equals("buttombtnnum")){
                refreshnow();
            }
            String qiang_num=intent.getStringExtra("qiang_num");
            if(qiang_num!=null){
                if(isOrderTrue){
                    isOrderTrue=false;
                    orderDetail(order,qiang_num);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the same two receivers that onCreate registered, while getActivity() is
        // still available.
        getActivity().unregisterReceiver(msgnumReceiver);
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

}
