package com.jallenor.driverclient.biz;

/**
 * 个人中心类请求(认证、消息、公告、评价等), 同样提交到 user.php
 */
public class GetMyinfo extends GetMyInfoMsg {
}
