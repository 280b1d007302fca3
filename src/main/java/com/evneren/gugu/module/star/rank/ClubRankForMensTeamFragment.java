package com.evneren.gugu.module.star.rank;

public class ClubRankForMensTeamFragment {
}
