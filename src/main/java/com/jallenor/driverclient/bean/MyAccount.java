package com.jallenor.driverclient.bean;

/**
 * 我的账户显示的数据
 */
public class MyAccount {
	/**
	 * The avatar is stored in this field.
	 */
	private String topic;// 头像
	private String name;// 姓名
	private String job;// 职业
	/**
	 * Balance and the two rates are kept as strings, exactly as received, with no numeric parsing.
	 */
	private String money;// 余额
	private String hpl;// 好评率
	private String wcl;// 完成率

	public String getTopic() { return topic; }
	public void setTopic(String topic) { this.topic = topic; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getJob() { return job; }
	public void setJob(String job) { this.job = job; }
	public String getMoney() { return money; }
	public void setMoney(String money) { this.money = money; }
	public String getHpl() { return hpl; }
	public void setHpl(String hpl) { this.hpl = hpl; }
	public String getWcl() { return wcl; }
	public void setWcl(String wcl) { this.wcl = wcl; }
}
