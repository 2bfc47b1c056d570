/*
 * Holds one dictionary meaning as plain strings (id, text, type, number, Vyutpatti and dictionary
 * type), with a getter and setter for each and no checks.
 */
package com.talmetia.vachnamrut;

public class MeaningItem {
	/**
	 * Fields are package-private, so code in this package can read them without the getters.
	 */
	String Id;
	String Meaning;
	String type;
	String MeaningNo;
	String Vyutpatti;
	String dictionaryType;
	
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getMeaning() {
		return Meaning;
	}
	public void setMeaning(String meaning) {
		Meaning = meaning;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMeaningNo() {
		return MeaningNo;
	}
	public void setMeaningNo(String meaningNo) {
		MeaningNo = meaningNo;
	}
	public String getVyutpatti() {
		return Vyutpatti;
	}
	public void setVyutpatti(String strVyutpatti) {
		this.Vyutpatti = strVyutpatti;
	}
	public String getDictionaryType() {
		return dictionaryType;
	}
	public void setDictionaryType(String dictionaryType) {
		this.dictionaryType = dictionaryType;
	}
}
