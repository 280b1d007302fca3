package com.evneren.gugu.data.model.art;

public class ArtBookInfo {
}
