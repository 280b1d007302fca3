package com.evneren.gugu.module.movie.actor;

public class MovieVoiceOverActor {
}
