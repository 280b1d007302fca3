/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.evneren.gugu.data.model.club;

public class ScaleData {
}
