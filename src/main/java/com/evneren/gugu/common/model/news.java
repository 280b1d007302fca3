package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * A featured news item; stored in its own table and listed beside the featured comics.
 */
public class news implements Serializable {
    private static final long serialVersionUID = 1L;
}
