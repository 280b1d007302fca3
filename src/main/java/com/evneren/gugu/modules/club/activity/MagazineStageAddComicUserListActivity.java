package com.evneren.gugu.modules.club.activity;

public class MagazineStageAddComicUserListActivity {
}
