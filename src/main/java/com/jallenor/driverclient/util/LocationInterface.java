/*
 * Contract for returning the current position as a MyPosition.
 */
package com.jallenor.driverclient.util;

import com.jallenor.driverclient.bean.MyPosition;

public interface LocationInterface {
	
	/**
	 * 获取当前的位置
	 */
	MyPosition Locat();
	
}
