/*
 * SAX handler that builds a skin catalog from attributes only. Each skin element appends a new
 * entry to a HistoryStack. Each following title, file, type, thumbnail, author, url, count or
 * timestamp element writes its trimmed data attribute into the latest entry. Element text is
 * ignored.
 */
package com.ixrazo.fancywidget.pro;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class SkinXmlHandler extends DefaultHandler {
	private HistoryStack  skinCatalog  = null;
	
	public SkinXmlHandler() {
	}
	
	public HistoryStack getSkinCatalog() {	
		return skinCatalog;
	}

  @Override
  public void startDocument() {
    // A fresh catalog is made for each parse, so getSkinCatalog returns null until a parse has
    // started.
    skinCatalog = new HistoryStack();
  }

  @Override
  public void endDocument() {
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attrs) {
  	if (localName.equals("skin")) {
  		skinCatalog.addItem();
  	} else {
  		String data = attrs.getValue("data");
  		// A missing data attribute becomes an empty string, so the string fields set below are
  		// never null.
  		String tagText = data == null? "": data.trim();
  		if (localName.equals("title")) {
  			skinCatalog.getLastItem().name = tagText;
  		} else if (localName.equals("file")) {
  			skinCatalog.getLastItem().folderName = tagText;
  		} else if (localName.equals("type")) {
  			skinCatalog.getLastItem().type = tagText;
  		} else if (localName.equals("thumbnail")) {
  			skinCatalog.getLastItem().thumbnail = tagText;
  		} else if (localName.equals("author")) {
  			skinCatalog.getLastItem().author = tagText;
  		} else if (localName.equals("url")) {
  			skinCatalog.getLastItem().url = tagText;
  		} else if (localName.equals("count")) {
  			// An unparsable or negative count becomes 0, so "abc" and "-5" both give 0, while "12"
  			// gives 12.
  			int count = 0;
  			try {
  				count = Integer.parseInt(tagText);
  			} catch (NumberFormatException e) {
  				// ignore and set count to default value
  			}
  			if (count < 0) {
  				count = 0;
  			}
  			skinCatalog.getLastItem().downloadCount = count;
  		} else if (localName.equals("timestamp")) {
  			// The value is compared against System.currentTimeMillis, so it is read as
  			// milliseconds.
  			long timestamp = 0;
  			try {
  				timestamp = Long.parseLong(tagText);
  			} catch (NumberFormatException e) {
  				// ignore and set timestamp to default value
  			}
  			// A zero, negative, unparsable or future timestamp falls back to the current time, so
  			// "0" becomes now.
  			if (timestamp <= 0 || timestamp > System.currentTimeMillis()) {
  				timestamp = System.currentTimeMillis();
  			}
  			skinCatalog.getLastItem().modifiedTime = timestamp;
  		}
  	}
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName) {
  }

  @Override
  public void characters(char[] ch, int start, int length) {
  }
}
