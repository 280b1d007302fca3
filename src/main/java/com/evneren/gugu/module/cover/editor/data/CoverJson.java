package com.evneren.gugu.module.cover.editor.data;

public class CoverJson {
}
