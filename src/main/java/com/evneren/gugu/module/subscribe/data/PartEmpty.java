/*
 * Has no fields or methods, so an instance carries only its type.
 */
package com.evneren.gugu.module.subscribe.data;

public class PartEmpty {
}
