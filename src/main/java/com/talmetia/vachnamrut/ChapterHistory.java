/*
 * Holds one history entry as plain text fields filled through setters. Varta, file name, scroll
 * position and timestamp can be read back, while vartapos is only set. searchword carries a value
 * only for entries from search history.
 */
package com.talmetia.vachnamrut;

/**
 * One historymaster / searchhistorymaster row: Varta, vartapos, Filename, ScrollPosition,
 * timestamp and (search history only) searchword.
 */
public class ChapterHistory {
	String varta;
	String vartapos;
	String filename;
	String scrollposition;
	String timestamp;
	String searchword;

	public String getVarta() {
		return varta;
	}

	public void setVarta(String varta) {
		this.varta = varta;
	}

	public void setVartapos(String vartapos) {
		this.vartapos = vartapos;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getScrollposition() {
		return scrollposition;
	}

	public void setScrollposition(String scrollposition) {
		this.scrollposition = scrollposition;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSearchword() {
		return searchword;
	}

	public void setSearchword(String searchword) {
		this.searchword = searchword;
	}
}
