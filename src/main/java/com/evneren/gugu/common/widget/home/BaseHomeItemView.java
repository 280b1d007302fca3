/*
 * Base for home list items: the constructor builds the root view once through the subclass's
 * getInflater(), which therefore runs before subclass fields are initialized, and getView binds a
 * holder of type S.
 */
package com.evneren.gugu.common.widget.home;

import android.content.Context;
import android.view.View;

public abstract class BaseHomeItemView<S> {
	private Context context;
	private View contextView;
	private Object object;

	public BaseHomeItemView(Context context) {
		this.context = context;
		if (contextView == null) {
			contextView = getInflater();
		}
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public View getContextView() {
		return contextView;
	}

	public abstract View getInflater();

	public abstract View getView(S holder);

	public Context getContext() {
		return context;
	}

}
