package com.talmetia.vachnamrut;

/**
 * One notebook1 row: Id, FilepathEng (html asset), Varta (title) and Vartatxt (txt asset).
 */
public class ChapterDetail {
	String index;
	String fileHtml;
	String varta;
	String fileTxt;

	public void setIndex(String index) {
		this.index = index;
	}

	public String getFileHtml() {
		return fileHtml;
	}

	public void setFileHtml(String fileHtml) {
		this.fileHtml = fileHtml;
	}

	public String getVarta() {
		return varta;
	}

	public void setVarta(String varta) {
		this.varta = varta;
	}

	public String getFileTxt() {
		return fileTxt;
	}

	public void setFileTxt(String fileTxt) {
		this.fileTxt = fileTxt;
	}
}
