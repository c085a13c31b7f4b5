package com.ixrazo.fancywidget.pro;

// 同步天气数据
final class ForecastSyncRunnable implements Runnable {
	private ForecastActivity activity;

	ForecastSyncRunnable(ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Starts the weather icon's animation; holds the activity until run.
		ForecastActivity.animateIcon(activity);
	}
}
