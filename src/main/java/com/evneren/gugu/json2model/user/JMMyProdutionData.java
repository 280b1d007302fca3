/*
 * Holds a list of comics with a getter and setter; toString concatenates the list's own string
 * form, printing data=null when unset.
 */
package com.evneren.gugu.json2model.user;

import com.evneren.gugu.model.comics;

import java.util.List;

public class JMMyProdutionData {

	private List<comics> data;

	public List<comics> getData() {
		return data;
	}

	public void setData(List<comics> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "JMMyProdutionData{data=" + data + "}";
	}
	
}
