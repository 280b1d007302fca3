package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * A part of the data it is read with (see {@link CloudComicInfo}); its keys are kept as the
 * server sends them and read by no screen.
 */
public class CloudComicsListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
