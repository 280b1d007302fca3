/*
 * Declares a single private id string, with no accessors, constructor or other members.
 */
package com.evneren.gugu.common.model.create;

public class ComicModel {
    private String id;
}
