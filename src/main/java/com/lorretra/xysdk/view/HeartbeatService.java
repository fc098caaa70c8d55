/*
 * Runs a background heartbeat loop: a start intent launches a thread that calls
 * ServerApi.doHeartbeat about once a minute, and a finish intent sets the shared stopRequested
 * flag so the loop exits at its next 3-second check.
 */
package com.lorretra.xysdk.view;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorretra.xysdk.api.ServerApi;

public class HeartbeatService extends Service {
	/**
	 * Shared between onStartCommand and the worker threads; volatile so the loop sees writes from
	 * the main thread. It starts true, and each task clears it when it begins.
	 */
	private static volatile boolean stopRequested = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.lorretra.xysdk.heart_action_start".equals(intent.getAction())) {
				stopRequested = true;
				new Thread(new HeartbeatTask()).start();
			} else if ("com.lorretra.xysdk.heart_action_finish".equals(intent.getAction())) {
				if (!stopRequested) {
					stopRequested = true;
				}
			}
		}

		// START_STICKY lets the system restart the service after it is killed, possibly with a
		// null intent, which the check above ignores.
		return START_STICKY;
	}

	private class HeartbeatTask implements Runnable {

		@Override
		public void run() {
			// 用来跳出心跳循环
			stopRequested = false;
			boolean isBreak = false;

			while (!isBreak) {
				try {
					ServerApi.doHeartbeat();

					// Twenty checks 3 s apart give about 60 s between heartbeats, and a stop
					// request is seen within 3 s.
					for (int i = 0; i < 20; i++) {
						// 每3秒钟轮询在结束心跳，一分钟后发心跳
						if (stopRequested) {
							// 跳出心跳循环
							isBreak = true;
							break;
						}

						Thread.sleep(3000);
					}
				} catch (InterruptedException e) {
					// An interrupt only cuts short the current wait; isBreak stays false, so
					// another heartbeat follows.
					e.printStackTrace();
				}
			}
		}

	}
}
