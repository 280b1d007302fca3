package com.evneren.gugu.data.model.cover;

public class CoverHomepageTagList {
}
