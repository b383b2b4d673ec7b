package com.jallenor.driverclient.bean;

/**
 * 版本更新信息(服务器返回), 沿用 VersionInfo 的字段
 */
public class Update extends VersionInfo {
	private String type;// 检查来源: update 自动, more 设置页

	public void setUpdate(String update) {
		setvDesc(update);
	}

	public void setVersioncode(String versioncode) {
		setvCode(versioncode);
	}

	public void setUrl(String url) {
		setDownLoadUrl(url);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
