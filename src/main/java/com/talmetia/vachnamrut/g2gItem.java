/*
 * Mutable holder for one word entry: Id, Word, Type and Meaniing as strings, with plain getters
 * and setters, no validation, and null until set.
 */
package com.talmetia.vachnamrut;

public class g2gItem {


	String Id;
	String Word;
	String Type;
	String Meaniing;
	
	public  String getId() {
		return Id;
	}
	public  void setId(String id) {
		Id = id;
	}
	public  String getWord() {
		return Word;
	}
	public  void setWord(String word) {
		Word = word;
	}
	public  String getType() {
		return Type;
	}
	public  void setType(String type) {
		Type = type;
	}
	public  String getMeaniing() {
		return Meaniing;
	}
	public  void setMeaniing(String meaniing) {
		Meaniing = meaniing;
	}

	
	
}
