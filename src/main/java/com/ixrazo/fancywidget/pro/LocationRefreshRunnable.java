/*
 * When run, stops the service's ongoing location updates first and only then falls back to its
 * last known location.
 */
package com.ixrazo.fancywidget.pro;

// 停止位置轮询并改用最后已知位置
final class LocationRefreshRunnable implements Runnable {
	private UpdateLocationService service;

	LocationRefreshRunnable(UpdateLocationService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		
		// 停止现有轮询
		
		service.stopLocationUpdates();
		
		// 调用最后已知位置
		
		service.useLastKnownLocation();
	}
}
