/*
 * Empty class with no fields or methods, so instances hold no state.
 */
package com.evneren.gugu.create.models;

public class ConfigModel
{
}
