package com.evneren.gugu.module.movie.data.scene;

public class BaseScene {
}
