package com.evneren.gugu.model;

import java.io.Serializable;

/**
 * An achievement reached by a purchase.
 */
public class achievement implements Serializable {
}
