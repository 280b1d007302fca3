package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * A part of the data it is read with (see {@link Blocks}); its keys are kept as the
 * server sends them and read by no screen.
 */
public class Effect implements Serializable {
    private static final long serialVersionUID = 1L;
}
