package com.evneren.gugu.image;

import java.io.Serializable;
import java.util.List;

public class NetworkPhotoTask implements Serializable {
    //@@NetworkPhotoTask
    public String url;
    public String height;
    public String width;
    //@@end NetworkPhotoTask
}
