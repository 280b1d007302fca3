/*
 * Event class with no fields, so its type alone is the signal.
 */
package com.evneren.gugu.modules.spdiy.event;

public class CharacterModeChangeEvent {
}
