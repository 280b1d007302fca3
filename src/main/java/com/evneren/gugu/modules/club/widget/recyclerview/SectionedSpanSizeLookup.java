package com.evneren.gugu.modules.club.widget.recyclerview;

public class SectionedSpanSizeLookup {
}
