package com.evneren.gugu.modules.plan.fragment;

public class PlanComicListDragFragment {
}
