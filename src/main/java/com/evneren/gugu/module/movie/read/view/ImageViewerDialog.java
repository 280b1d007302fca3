package com.evneren.gugu.module.movie.read.view;

public class ImageViewerDialog {
}
