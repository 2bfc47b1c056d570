package com.talmetia.vachnamrut.adapter;

import java.util.ArrayList;

/**
 * One group of the page index: an id and the index entries that belong to it.
 */
public class Vachnamrutitems {
	String id;
	ArrayList<Indisdelistdataitems> indisdelistdataitem;

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<Indisdelistdataitems> getIndisdelistdataitem() {
		return indisdelistdataitem;
	}

	public void setIndisdelistdataitem(ArrayList<Indisdelistdataitems> indisdelistdataitem) {
		this.indisdelistdataitem = indisdelistdataitem;
	}
}
