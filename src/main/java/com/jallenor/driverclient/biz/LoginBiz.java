package com.jallenor.driverclient.biz;

/**
 * 登录与手机号注册校验(check_register, user_login), 同样提交到 user.php
 */
public class LoginBiz extends GetCheckNum {
}
