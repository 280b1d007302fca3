package com.evneren.gugu.common.model;

/**
 * The error part of a reply, under the name the older json2model classes use.
 */
public class Error extends com.evneren.gugu.common.api.core.model.Error {
    private static final long serialVersionUID = 1L;
}
