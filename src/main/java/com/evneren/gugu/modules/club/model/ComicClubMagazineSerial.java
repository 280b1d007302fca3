/*
 * Serializable type with no fields, so it carries no values.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ComicClubMagazineSerial implements Serializable {

}
