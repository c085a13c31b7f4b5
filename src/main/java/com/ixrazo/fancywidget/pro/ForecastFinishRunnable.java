/*
 * When run, finishes the ForecastActivity it was built with, so that screen can be closed from a
 * posted call.
 */
package com.ixrazo.fancywidget.pro;

// 立即完成天气Activity。
final class ForecastFinishRunnable implements Runnable {
	private ForecastActivity activity = null;

	ForecastFinishRunnable(ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.finish();
	}
}
