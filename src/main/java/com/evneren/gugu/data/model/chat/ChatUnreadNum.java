/*
 * Declares no fields, so Gson reading into it keeps nothing from the JSON.
 */
package com.evneren.gugu.data.model.chat;

public class ChatUnreadNum {
}
