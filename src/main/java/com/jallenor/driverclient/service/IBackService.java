/*
 * Marker interface for the push service binder; Stub lets a bound client get it back from an
 * IBinder.
 */
package com.jallenor.driverclient.service;

import android.os.Binder;
import android.os.IBinder;

/**
 * 推送服务(MessageService)绑定后的接口
 */
public interface IBackService {

	abstract class Stub extends Binder implements IBackService {
		public static IBackService asInterface(IBinder obj) {
			// Returns null for any binder that does not implement the interface, such as a proxy
			// from another process.
			return obj instanceof IBackService ? (IBackService) obj : null;
		}
	}
}
