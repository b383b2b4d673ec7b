package com.jallenor.driverclient.biz;

/**
 * 抢单(order_grab), 同样提交到 order.php
 */
public class QiangDanBiz extends GetNearOrderBiz {
}
