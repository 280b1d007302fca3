/*
 * An empty serializable type with no fields or methods.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class ChoicenessData implements Serializable {
}
