package com.evneren.gugu.modules.club;

public class OnRecyclerItemClickListener {
}
