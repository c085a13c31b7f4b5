package com.ixrazo.fancywidget.pro;

/**
 * Holder for one weather alert; every string stays null until set.
 */
public final class WeatherAlert {
	
	private String title = null;			// 警报标题
	private String summary = null;			// 汇总描述
	private String severity = null;			// 严重程度
	private String region = null;			// 地区
	private String source = null;			// 来源
	private String url = null;				// 链接
	/**
	 * Level and expiry stay 0 until set.
	 */
	private int level = 0;					// 警报级别
	private long expiry = 0;				// 到期时间（毫秒）
	
	/**
	 * @return 警报标题.
	 */
	public final String getTitle() {
		return title;
	}
	
	/**
	 * @param level 报警级别.
	 */
	public final void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * @param expiry 过期时间（秒）.
	 */
	public final void setExpiry(long expiry) {
		// The input is in seconds and is stored in milliseconds, so 90 becomes 90000. The product
		// is computed as a long, so seconds beyond the int range still scale correctly.
		this.expiry = expiry * 1000;
	}
	
	/**
	 * @param title 标题.
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * @return 汇总描述.
	 */
	public final String getSummary() {
		return summary;
	}
	
	/**
	 * @param summary 汇总.
	 */
	public final void setSummary(String summary) {
		this.summary = summary;
	}
	
	/**
	 * @return 严重程度.
	 */
	public final String getSeverity() {
		return severity;
	}
	
	/**
	 * @param severity 严重程度.
	 */
	public final void setSeverity(String severity) {
		this.severity = severity;
	}
	
	/**
	 * @return 地区.
	 */
	public final String getRegion() {
		return region;
	}
	
	/**
	 * @param region 区域.
	 */
	public final void setRegion(String region) {
		this.region = region;
	}
	
	/**
	 * @return 来源.
	 */
	public final String getSource() {
		return source;
	}
	
	/**
	 * @param source 来源.
	 */
	public final void setSource(String source) {
		this.source = source;
	}
	
	/**
	 * @return 链接.
	 */
	public final String getUrl() {
		return url;
	}
	
	/**
	 * @param url 链接.
	 */
	public final void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * @return 预警级别.
	 */
	public final int getLevel() {
		return level;
	}
	
	/**
	 * @return 警报过期时间（毫秒）.
	 */
	public final long getExpiry() {
		return expiry;
	}
}
