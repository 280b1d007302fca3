/*
 * Holds the footer row's view; the adapter binds nothing to it.
 */
package com.evneren.gugu.modules.club.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class FootViewHoder extends RecyclerView.ViewHolder {
	
	public FootViewHoder(View itemView) {
		super(itemView);
	}
}
