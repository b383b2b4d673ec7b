/* Stand-in for the Baidu location SDK's options (see LocationClient): kept, not acted on. */
package com.baidu.location;

public class LocationClientOption {
	private String coorType = "bd09ll";
	private int scanSpan;
	private boolean needAddress;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
