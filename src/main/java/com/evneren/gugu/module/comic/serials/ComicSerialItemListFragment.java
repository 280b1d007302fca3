package com.evneren.gugu.module.comic.serials;

public class ComicSerialItemListFragment {
}
