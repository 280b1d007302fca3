/*
 * Holds one selectable photo-edit option. Its name, integer id and Drawable are fixed when it is
 * built; the selection flag is the only field that can change afterwards.
 */
package com.evneren.gugu.modules.create.models;

import android.graphics.drawable.Drawable;

public class PhotoEditModel {
	
	private String name;
	private int id;
	private Drawable bitmap;
	private Boolean select;
	
	
	
	public PhotoEditModel(String name, int id, Drawable bitmap, Boolean select) {
		this.name = name;
		this.id = id;
		this.bitmap = bitmap;
		this.select = select;
	}
	public String getName() {
		return name;
	}
	public int getId() {
		return id;
	}
	public Drawable getBitmap() {
		return bitmap;
	}	
	public Boolean getSelect() {
		return select;
	}
	public void setSelect(Boolean select) {
		this.select = select;
	}
	
	

}
