/*
 * Declares an empty type with no fields or methods, so only its type can carry meaning.
 */
package com.evneren.gugu.modules.user.event;

public class MoneyLackEvent {
}
