/*
 * Holds version data as four strings with getters and setters. Unlike the other beans it is not
 * Serializable, and version numbers stay text, so comparing versions needs parsing by the caller.
 */
package com.jallenor.driverclient.bean;

public class VersionInfo {
	private String version;// 当前版本号
	private String vDesc;// 版本描述
	private String vCode;// 版本号
	private String downLoadUrl;// 下载地址

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getvCode() {
		return vCode;
	}

	public void setvCode(String vCode) {
		this.vCode = vCode;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getvDesc() {
		return vDesc;
	}

	public void setvDesc(String vDesc) {
		this.vDesc = vDesc;
	}

}
