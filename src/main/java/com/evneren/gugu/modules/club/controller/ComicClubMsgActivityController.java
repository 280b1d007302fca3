package com.evneren.gugu.modules.club.controller;

public class ComicClubMsgActivityController {
}
