/*
 * Main tabbed screen: a ViewPager holds RobOrderFragment, MyOrderFragment and MyCenterFragment,
 * driven by a bottom tab strip, and GrayService is started on creation. The static showState
 * records which page to show: page selection, ChaKanOrderActivity and the tab broadcast set it to
 * 1–3, and onResume re-sets the adapter and focuses the matching tab. Two receivers, registered in
 * onCreate and unregistered in onDestroy, handle tab-switch requests and grabbed-order notices. A
 * grabbed-order notice is re-sent as a refresh broadcast carrying the order number.
 */
package com.jallenor.driverclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.jallenor.driverclient.Fragment.MyCenterFragment;
import com.jallenor.driverclient.Fragment.MyOrderFragment;
import com.jallenor.driverclient.Fragment.RobOrderFragment;
import com.jallenor.driverclient.R;
import com.jallenor.driverclient.adapter.EntryAdapter;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.mjj.PagerBottomTabStrip;
import com.jallenor.driverclient.service.GrayService;

import java.util.ArrayList;
import java.util.List;

public class Entry_Activity extends MainBaseActivity {


    public static final String KEY_EXTRAS_BUNDLE = "orderlist_bundle";
    protected static final String TAG = "MessageService$Entry_Activity";
    protected              FragmentManager                     fragmentManager;
    /**
     * Public and static, so it refers to the strip of the most recently created instance.
     */
    public static          PagerBottomTabStrip                 mPagerBottomTabStrip;
    /**
     * 0 means no page is pending; 1, 2 and 3 select pages 0, 1 and 2 in onResume. This class only
     * ever sets it to 1–3.
     */
    public static int showState = 0; // 按钮的显示状态
    public static boolean istrue = true;
    private ViewPager     mViewPager;
    private List<Fragment> list;
    private EntryAdapter adapter;
    private QiangOrderReceiver qiangorderreceiver;
    private TabItemReceiver    tabitemreceiver;
    public static boolean   isTuiSong = false;
    private Intent grayIntent;
    /**
     * Index i of each icon array belongs to page i of the fragment list built in initAdapter; the
     * first array holds the unselected icons, the second the selected ones.
     */
    private int[] iconResid = {R.drawable.qdlb_icon_hui,R.drawable.icon_btm_order_hui,R.drawable.icon_btm_mine_hui};
    private int[] iconResidClick = {R.drawable.qdlb_icon_hei,R.drawable.icon_btm_order_hei,R.drawable.icon_btm_mine_hei};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_tab);
        Log.i(TAG, "Entry_Activity -> onCreate");

        // Must be set before initAdapter, which hands it to EntryAdapter.
        fragmentManager = getSupportFragmentManager();
        initAdapter();
        // initView binds the tab strip to mViewPager, so initAdapter must run first.
        initView();
        setJiaoXingService();
        registerMessageReceiver();


    }

    private void setJiaoXingService() {
        grayIntent = new Intent(getApplicationContext(),GrayService.class);
        // Runs on every onCreate; this class never stops the service, so it outlives the activity.
        startService(grayIntent);
    }

    private void initAdapter() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        list = new ArrayList<Fragment>();
        list.add(new RobOrderFragment());
        list.add(new MyOrderFragment());
        list.add(new MyCenterFragment());
        adapter = new EntryAdapter(fragmentManager, list);
        mViewPager.setAdapter(adapter);
    }

    private void initView() {
         mPagerBottomTabStrip = (PagerBottomTabStrip) findViewById(R.id.tab);

          mPagerBottomTabStrip.builder(mViewPager).DefaultMode().TabTextColor(getResources().getColor(R.color.et_content))
                .TabClickTextColor(getResources().getColor(R.color.text_color_0B2533))
                .TabIcon(iconResid)
                .TabBackground(R.color.white)
                .TabClickIcon(iconResidClick)
                .TabPadding(5)
                .build();


        mPagerBottomTabStrip.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


             @Override
             public void onPageScrolled(int arg0, float arg1, int arg2) {

             }

             // Keeps showState in step with the visible page (page p stores p+1), so a later
             // onResume restores the same tab; swiping to page 2 stores 3.
             @Override
             public void onPageSelected(int position) {
                 switch (position) {
                     case 0:
                         showState = 1;
                         break;
                     case 1:
                         showState = 2;
                         break;
                     case 2:
                         showState = 3;
                         break;
                     default:
                         break;
                 }
             }

             @Override
             public void onPageScrollStateChanged(int arg0) {

             }
         });


     }

        @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-setting the adapter, focusing the tab and calling setCurrentItem forces the page
        // chosen by showState. Case 1 calls no setCurrentItem and only focuses tab 0.
        if (showState != 0){
            switch (showState){
                case 1:
                    mViewPager.setAdapter(adapter);
                     mPagerBottomTabStrip.setFocus(0);
                     adapter.notifyDataSetChanged();
                    break;
                case 2:
                    mViewPager.setAdapter(adapter);
                     mPagerBottomTabStrip.setFocus(1);
                    mViewPager.setCurrentItem(1);
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    mViewPager.setAdapter(adapter);
                     mPagerBottomTabStrip.setFocus(2);
                    mViewPager.setCurrentItem(2);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
        super.onResume();
    }
    public void registerMessageReceiver() {
        tabitemreceiver = new TabItemReceiver();
        qiangorderreceiver = new QiangOrderReceiver();
        // Only broadcasts from senders holding Consts.BROADCAST_PERMISSION are delivered; the null
        // handler makes onReceive run on the main thread.
        registerReceiver(tabitemreceiver, new IntentFilter("com.jallenor.driverclient.broadcast.tabitem"), Consts.BROADCAST_PERMISSION, null);
        registerReceiver(qiangorderreceiver, new IntentFilter("com.jallenor.driverclient.broadcast.startqiangdan"), Consts.BROADCAST_PERMISSION, null);
    }
    //监听tab切换得广播接收类
    private class TabItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects "0", "1" or "2"; any other string changes nothing.
            String tabNum = intent.getStringExtra("tabNum");
            // Tab 0 also sets RobOrderFragment.refres; MyOrderFragment.istrue becomes true only
            // for tab 1.
            if (tabNum.equals("0")) {
                 showState = 1;
                 RobOrderFragment.refres = true;
                MyOrderFragment.istrue = false;
                // Called directly so the new showState takes effect now instead of at the next
                // real resume.
                onResume();
            } else if (tabNum.equals("1")) {
                MyOrderFragment.istrue = true;
                showState = 2;
                onResume();
            } else if (tabNum.equals("2")) {
                MyOrderFragment.istrue = false;
                showState = 3;
                onResume();
            }
        }
    }
    //监听抢单的广播接收类
    public class QiangOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String qiang_num = intent.getStringExtra("qiang_num");
            // Null or empty numbers are dropped; otherwise MyOrderFragment is flagged and the
            // number is re-sent on the refresh action with refresh set to "buttombtnnum".
            if(qiang_num!=null && !qiang_num.equals("")){
                MyOrderFragment.isOrderTrue = true;
                Intent freshIntent = new Intent("com.jallenor.driverclient.broadcast.refresh");
                freshIntent.putExtra("refresh", "buttombtnnum");
                freshIntent.putExtra("qiang_num", qiang_num);
                sendBroadcast(freshIntent);

            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "Entry_Activity -> onDestroy");
        // Pairs with registerMessageReceiver in onCreate; unregisterReceiver throws for a receiver
        // that is not registered.
        unregisterReceiver(tabitemreceiver);
        unregisterReceiver(qiangorderreceiver);
        super.onDestroy();
    }


}
