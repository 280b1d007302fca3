package com.evneren.gugu.module.movie_egg.dialog;

public class MovieEggCardDescDialog {
}
