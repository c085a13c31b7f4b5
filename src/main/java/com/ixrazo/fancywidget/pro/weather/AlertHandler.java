package com.ixrazo.fancywidget.pro.weather;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds up to five alerts; each alert's posted and expiry times come from nested year, month,
 * day, hour, minute and second elements.
 */
public final class AlertHandler extends DefaultHandler {
	private AlertList alerts = null;

	/**
	 * Sometimes the characters() callback will be called multiple times when
	 * parsing a single block of characters, so we use this to keep track of
	 * which particular element we are in so we can properly interpret the value
	 * when we get it in characters()
	 */
	private String currentTag = null;

	private StringBuilder localizedTitle = null;

	/**
	 * The current element's text so far, since one text node may arrive in several calls.
	 */
	private StringBuilder tagText = new StringBuilder();

	private boolean inPosted = false;
	private boolean inExpires = false;

	/**
	 * These are shared across all alerts and never reset, so a date part one alert omits keeps the
	 * previous alert's value, or the current time for the first alert; a month sets the day to the
	 * 1st until the day element follows.
	 */
	private Date postedTime = new Date();
	private Date expiresTime = new Date();

	public AlertHandler() {
		super();
	}

	public AlertList getAlerts() {
		return alerts;
	}

	@Override
	public void startDocument() {
		alerts = new AlertList();
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		currentTag = localName;
		tagText.setLength(0);

		// WebURL text becomes the URL of the next alert element, so it must come before that
		// alert.
		if (localName.equals("WebURL")) {
			localizedTitle = new StringBuilder();
		} else if (localName.equals("alert")) {
			alerts.addAlert();
			String title = localizedTitle == null ? "" : localizedTitle.toString().trim();
			alerts.getLastAlert().setUrl(title);
		} else if (localName.equals("posted-date")) {
			inPosted = true;
		} else if (localName.equals("expires-date")) {
			inExpires = true;
		} else if (localName.equals("year")) {
			String val = attributes.getValue("number");
			int year = 0;
			try {
				// Date years count from 1900, for example 2011 becomes 111; invalid values give 0.
				year = Integer.parseInt(val) - 1900;
			} catch (NumberFormatException e) {
				// ignore and set year to default value
			}
			if (year < 0) {
				year = 0;
			}
			if (inPosted) {
				postedTime.setYear(year);
			} else if (inExpires) {
				expiresTime.setYear(year);
			}
		} else if (localName.equals("month")) {
			String val = attributes.getValue("number");
			int month = 0;
			try {
				// 1-based months become 0-based, so 12 becomes 11; anything out of range becomes
				// January.
				month = Integer.parseInt(val) - 1;
			} catch (NumberFormatException e) {
				// ignore and set month to default value
			}
			if (month < 0 || month > 11) {
				month = 0;
			}
			// The day is first set to the 1st, so a shorter month does not roll over into the next
			// one; the day element follows.
			if (inPosted) {
				postedTime.setDate(1);
				postedTime.setMonth(month);
			} else if (inExpires) {
				expiresTime.setDate(1);
				expiresTime.setMonth(month);
			}
		} else if (localName.equals("day")) {
			String val = attributes.getValue("number");
			int day = 0;
			try {
				day = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				// ignore and set date to default value
			}
			if (day <= 0 || day > 31) {
				day = 1;
			}
			if (inPosted) {
				postedTime.setDate(day);
			} else if (inExpires) {
				expiresTime.setDate(day);
			}
		} else if (localName.equals("hour")) {
			String val = attributes.getValue("hour-24");
			int hour24 = 0;
			try {
				hour24 = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				// ignore and set hour to default value
			}
			if (hour24 < 0 || hour24 > 23) {
				hour24 = 0;
			}
			if (inPosted) {
				postedTime.setHours(hour24);
			} else if (inExpires) {
				expiresTime.setHours(hour24);
			}
		} else if (localName.equals("minute")) {
			String val = attributes.getValue("number");
			int min = 0;
			try {
				min = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				// ignore and set min to default value
			}
			if (min < 0 || min > 59) {
				min = 0;
			}
			if (inPosted) {
				postedTime.setMinutes(min);
			} else if (inExpires) {
				expiresTime.setMinutes(min);
			}
		} else if (localName.equals("second")) {
			String val = attributes.getValue("number");
			int sec = 0;
			try {
				sec = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				// ignore and set sec to default value
			}
			if (sec < 0 || sec > 59) {
				sec = 0;
			}
			if (inPosted) {
				postedTime.setSeconds(sec);
			} else if (inExpires) {
				expiresTime.setSeconds(sec);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// Text after a closing tag belongs to no element.
		currentTag = null;
		if (localName.equals("posted-date")) {
			// Times are stored when the closing tag arrives, after all nested parts have been
			// applied.
			alerts.getLastAlert().setStartTime(postedTime.getTime());
			inPosted = false;
		} else if (localName.equals("expires-date")) {
			alerts.getLastAlert().setExpiry(expiresTime.getTime());
			inExpires = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		String text = new String(ch, start, length).trim();
		String value = tagText.append(ch, start, length).toString().trim();

		if (currentTag != null) {
			if (currentTag.equals("WebURL")) {
			  if (localizedTitle != null) {
			    localizedTitle.append(text);
			  }
		 	} else if (currentTag.equals("type")) {
				// Type text is stored as the title, title text as the description, and msg-summary
				// text as the severity.
				alerts.getLastAlert().setTitle(value);
			} else if (currentTag.equals("title")) {
			    alerts.getLastAlert().setDescription(value);
		    } else if (currentTag.equals("msg-summary")) {
	    	    alerts.getLastAlert().setSeverity(value);
	        }
		  }
	}
}
