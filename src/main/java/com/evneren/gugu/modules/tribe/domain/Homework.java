package com.evneren.gugu.modules.tribe.domain;

public class Homework {
}
