/*
 * Base for page objects that are not themselves views: the constructor inflates the subclass
 * layout once into baseView, and small helpers read resources and text.
 */
package com.evneren.gugu.widget.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public abstract class STBaseView implements Page {
	protected View baseView;
	protected Context context;

	public STBaseView(Context context) {
		this.context = context;
		// setContentView runs inside this constructor, before any subclass field initializers, so
		// implementations can rely only on context.
		baseView = this.setContentView(LayoutInflater.from(context));
	}

	protected Context getContext() {
		return context;
	}

	public View getView() {
		return baseView;
	}
	
	public String getResourcesStr(int id){
		return getContext().getResources().getString(id);
	}
	
	public int getResourcesColor(int id){
		return getContext().getResources().getColor(id);
	}
	
	public String getViewStr(TextView textView){
		return textView.getText().toString().trim();
	}

}
