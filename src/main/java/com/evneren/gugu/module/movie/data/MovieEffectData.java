package com.evneren.gugu.module.movie.data;

public class MovieEffectData {
}
