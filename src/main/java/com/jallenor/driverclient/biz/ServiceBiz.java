package com.jallenor.driverclient.biz;

/**
 * 开始服务及各服务步骤(order_begin、out_begin 等), 同样提交到 order.php
 */
public class ServiceBiz extends GetNearOrderBiz {
}
