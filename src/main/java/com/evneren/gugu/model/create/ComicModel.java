/*
 * Holds one string identifier and has no accessors or other behaviour.
 */
package com.evneren.gugu.model.create;

public class ComicModel {
    private String id;
}
