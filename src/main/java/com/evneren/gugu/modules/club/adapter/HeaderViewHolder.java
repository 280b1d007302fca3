/*
 * Holds the header row's view; the adapter binds nothing to it.
 */
package com.evneren.gugu.modules.club.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class HeaderViewHolder extends RecyclerView.ViewHolder {
	public HeaderViewHolder(View itemView) {
		super(itemView);
	}
}
