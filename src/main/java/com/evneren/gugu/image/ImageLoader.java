package com.evneren.gugu.image;

import java.io.Serializable;
import java.util.List;

public class ImageLoader implements Serializable {
    //@@ImageLoader

    //@@end ImageLoader
}
