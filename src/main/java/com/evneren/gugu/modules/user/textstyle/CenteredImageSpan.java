package com.evneren.gugu.modules.user.textstyle;

public class CenteredImageSpan extends android.text.style.ImageSpan {
}
