package com.jallenor.driverclient.biz;

/**
 * 注册和认证用的基础数据(车牌归属地等), 同样提交到 user.php
 */
public class RegistBaseInfoBiz extends GetCheckNum {
}
