package com.evneren.gugu.module.school.question.view;

public class CornerView {
}
