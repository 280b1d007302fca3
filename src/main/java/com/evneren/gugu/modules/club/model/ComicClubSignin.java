package com.evneren.gugu.modules.club.model;

public class ComicClubSignin {

    public static class ComicClubAward {
    }

    public static class ComicClubSign {
    }
}
