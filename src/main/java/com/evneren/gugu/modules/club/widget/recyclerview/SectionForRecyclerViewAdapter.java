package com.evneren.gugu.modules.club.widget.recyclerview;

public class SectionForRecyclerViewAdapter<H extends android.support.v7.widget.RecyclerView.ViewHolder, VH extends android.support.v7.widget.RecyclerView.ViewHolder, F extends android.support.v7.widget.RecyclerView.ViewHolder> {
}
