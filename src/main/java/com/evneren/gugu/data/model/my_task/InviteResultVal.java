/*
 * Has no fields, so Gson parses any JSON object into it and ignores every key.
 */
package com.evneren.gugu.data.model.my_task;

public class InviteResultVal {
}
