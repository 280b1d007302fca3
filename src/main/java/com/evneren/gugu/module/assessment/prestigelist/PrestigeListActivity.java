package com.evneren.gugu.module.assessment.prestigelist;

public class PrestigeListActivity {
}
