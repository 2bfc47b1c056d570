package com.talmetia.vachnamrut;

/**
 * One entry of the notes tab: a chapter (file path) with its Varta and the number of notes in it.
 */
public class SaveNoteDetail {
	String varta;
	String count;
	String filePath;

	public String getVarta() {
		return varta;
	}

	public void setVarta(String varta) {
		this.varta = varta;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
