package com.evneren.gugu.modules.club.fragment;

public class ComicClubTaskFragment {
}
