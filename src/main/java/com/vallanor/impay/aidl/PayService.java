/*
 * Logs each lifecycle event of the service and otherwise leaves the base Service behavior
 * unchanged.
 */
package com.vallanor.impay.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vallanor.impay.utils.LogUtil;

public class PayService extends Service {
	public PayService() {
		super();
	}

	@Override
	public void onCreate() {
		LogUtil.printInfo("create");
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogUtil.printInfo("destroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.printInfo("bind");
		// Returning null means a binding client receives no IBinder to call.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.printInfo("unbind");
		return super.onUnbind(intent);
	}
}
