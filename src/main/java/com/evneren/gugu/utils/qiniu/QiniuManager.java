package com.evneren.gugu.utils.qiniu;

import java.io.Serializable;
import java.util.List;

public class QiniuManager implements Serializable {
    //@@QiniuManager

    //@@end QiniuManager
}
