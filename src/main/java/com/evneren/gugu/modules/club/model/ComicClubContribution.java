package com.evneren.gugu.modules.club.model;

public class ComicClubContribution {

    public static class ComicClubContributionItem {
    }
}
