/*
 * Mutable holder for one word entry: id, word, type and meaning as strings, with plain getters and
 * setters, no checks, and null until set.
 */
package com.talmetia.vachnamrut;

public class g2eItem {

	String Id;
	String Word;
	String type;
	String Meaning;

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
	
	
	public String getType() {
		return type;
	}
	public void setType(String g_type) {
		type = g_type;
	}
	public  String getMeaning() {
		return Meaning;
	}
	public  void setMeaning(String meaning) {
		Meaning = meaning;
	}

	
}
