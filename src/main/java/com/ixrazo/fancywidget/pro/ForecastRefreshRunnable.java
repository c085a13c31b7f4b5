package com.ixrazo.fancywidget.pro;

// 刷新天气表单。
final class ForecastRefreshRunnable implements Runnable {
	private ForecastActivity activity;

	ForecastRefreshRunnable(ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Delegates to the activity's refresh; holds the activity until run.
		activity.refresh();
	}
}
