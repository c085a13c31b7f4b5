package com.ixrazo.fancywidget.pro;

// 刷新天气表单。
final class ForecastRefreshRunnable implements Runnable {
	private ForecastActivity activity;

	ForecastRefreshRunnable(ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Starts the activity's weather animation; holds the activity until run.
		ForecastActivity.startWeatherAnimation(activity);
	}
}
