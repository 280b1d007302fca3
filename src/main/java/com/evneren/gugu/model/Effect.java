package com.evneren.gugu.model;

import java.io.Serializable;

/**
 * A special effect of a comic block.
 */
public class Effect implements Serializable {
}
