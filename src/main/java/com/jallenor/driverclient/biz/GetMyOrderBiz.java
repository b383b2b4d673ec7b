package com.jallenor.driverclient.biz;

/**
 * 获取我的订单列表(my_order_list), 同样提交到 order.php
 */
public class GetMyOrderBiz extends GetNearOrderBiz {
}
