/*
 * An empty class with no fields or methods, so only its type can carry meaning.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.event;

public class BuyAllShopEvent {

}
