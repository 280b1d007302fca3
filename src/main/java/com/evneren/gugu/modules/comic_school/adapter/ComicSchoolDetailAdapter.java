package com.evneren.gugu.modules.comic_school.adapter;

public class ComicSchoolDetailAdapter {
}
