package com.ixrazo.fancywidget.pro;

import java.util.ArrayList;

public final class HistoryStack {
	private ArrayList items = null;
	public HistoryStack()
	{
		items = new ArrayList();
	}

	/**
	 * The index is clamped to 0, so on an empty stack get(0) still throws. Call addItem first.
	 */
	public final SkinInfo getLastItem()
	{
		int last = items.size() - 1;
		if(last < 0)
			last = 0;
		return (SkinInfo)items.get(last);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public final ArrayList getItems()
	{
		return items;
	}

	public final void addItem()
	{
		// The catalog index is the skin's id; name and the other fields are filled in while parsing.
		items.add(new SkinInfo(null, null, null, null, null, null, 0, 0L, items.size()));
	}
}
