package com.jallenor.driverclient.biz;

/**
 * 注册、修改密码、上传证件和认证资料, 同样提交到 user.php
 */
public class RegistBiz extends GetCheckNum {
}
