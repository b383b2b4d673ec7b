/* Stand-in for the Baidu map SDK's BitmapDescriptor (a map renderer no registry serves): a marker image by resource id. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
