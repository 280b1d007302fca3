package com.evneren.gugu.module.club;

public class ComicClubMainActivity {
}
