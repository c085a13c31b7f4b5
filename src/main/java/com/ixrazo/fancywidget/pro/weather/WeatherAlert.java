/*
 * Plain holder for one weather alert. WeatherBugUpdater reads the expiry and link to keep the
 * latest-expiring alert in the store, and reads the title and description to build a notification.
 */
package com.ixrazo.fancywidget.pro.weather;

public final class WeatherAlert {
	private String url = null;
	private String title = null;
	private String description = null;
	private String severity = null;
	private long startTime = 0L;
	/**
	 * Compared numerically against the stored alert_exp. The default of 0 means no expiry was set.
	 */
	private long expiry = 0L;

	public final String getUrl() {
		return url;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getTitle() {
		return title;
	}

	public final void setExpiry(long expiry) {
		this.expiry = expiry;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final long getExpiry() {
		return expiry;
	}

	public final void setSeverity(String severity) {
		this.severity = severity;
	}
}
