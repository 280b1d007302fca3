package com.evneren.gugu.modules.conference;

public class NoDoubleEnterInputFilter {
}
