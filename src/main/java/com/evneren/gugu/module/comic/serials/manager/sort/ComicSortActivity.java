package com.evneren.gugu.module.comic.serials.manager.sort;

public class ComicSortActivity {
}
