/*
 * Creates one TService when the service starts and hands that same binder to every client that
 * binds.
 */
package com.ralsadex.factory.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FactoryService extends Service {
	private TService service;

	@Override
	public void onCreate() {
		super.onCreate();
		service = new TService(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return service;
	}
}
