package com.evneren.gugu.model;

import java.io.Serializable;

/**
 * The background of a comic block.
 */
public class Bg implements Serializable {
}
