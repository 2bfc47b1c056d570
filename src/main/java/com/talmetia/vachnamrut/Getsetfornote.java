/*
 * Holds eleven String values for one note or highlight record, each read and written through a
 * plain getter and setter pair with no checks or conversion, so positions, offsets, flags and ids
 * all travel as text and stay null until set.
 */
package com.talmetia.vachnamrut;

public class Getsetfornote {
	/**
	 * The fields are package-private, so any class in this package can read or write them directly
	 * and skip the accessors; numeric-looking values such as startpos, endpos and wordoffset must
	 * be parsed by whoever uses them.
	 */
	String startpos , endpos , hashighlight , hasnote ,annvartaname ,wordname , wordoffset,filePath , annId,indexvalue , notedesc;

	public String getAnnId() {
		return annId;
	}

	public void setAnnId(String annId) {
		this.annId = annId;
	}

	public String getIndexvalue() {
		return indexvalue;
	}

	public void setIndexvalue(String indexvalue) {
		this.indexvalue = indexvalue;
	}

	public String getStartpos() {
		return startpos;
	}

	public void setStartpos(String startpos) {
		this.startpos = startpos;
	}

	public String getEndpos() {
		return endpos;
	}

	public void setEndpos(String endpos) {
		this.endpos = endpos;
	}

	public String getHashighlight() {
		return hashighlight;
	}

	public void setHashighlight(String hashighlight) {
		this.hashighlight = hashighlight;
	}

	public String getHasnote() {
		return hasnote;
	}

	public void setHasnote(String hasnote) {
		this.hasnote = hasnote;
	}

	public String getNotedesc() {
		return notedesc;
	}

	public void setNotedesc(String notedesc) {
		this.notedesc = notedesc;
	}

	public String getAnnvartaname() {
		return annvartaname;
	}

	public void setAnnvartaname(String annvartaname) {
		this.annvartaname = annvartaname;
	}

	public String getWordname() {
		return wordname;
	}

	public void setWordname(String wordname) {
		this.wordname = wordname;
	}

	public String getWordoffset() {
		return wordoffset;
	}

	public void setWordoffset(String wordoffset) {
		this.wordoffset = wordoffset;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	

}
