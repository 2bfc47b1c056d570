/*
 * Plain holder whose fields are all strings set through setters. id and vartaPos can be set but
 * have no getter, so only the file name, varta and scroll position can be read back.
 */
package com.talmetia.vachnamrut;

/**
 * One bhagoneBM row: Id, Filename, Varta, ScrollPosition and vartapos.
 */
public class GetBookmarkData {
	String id;
	String fileName;
	String varta;
	String scrollPos;
	String vartaPos;

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getVarta() {
		return varta;
	}

	public void setVarta(String varta) {
		this.varta = varta;
	}

	public String getScrollPos() {
		return scrollPos;
	}

	public void setScrollPos(String scrollPos) {
		this.scrollPos = scrollPos;
	}

	public void setVartaPos(String vartaPos) {
		this.vartaPos = vartaPos;
	}
}
