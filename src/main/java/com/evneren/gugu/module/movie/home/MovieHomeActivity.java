package com.evneren.gugu.module.movie.home;

public class MovieHomeActivity {
}
