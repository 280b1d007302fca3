package com.evneren.gugu.widget.editor;

import java.io.Serializable;
import java.util.List;

public class CutImageView implements Serializable {
    //@@CutImageView

    //@@end CutImageView
}
