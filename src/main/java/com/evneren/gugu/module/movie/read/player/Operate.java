package com.evneren.gugu.module.movie.read.player;

public class Operate {
}
