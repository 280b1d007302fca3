package com.evneren.gugu.modules.club.model;

public class ComicClubGetRecruitList {

    public static class ComicClubGetRecruitData {
    }
}
