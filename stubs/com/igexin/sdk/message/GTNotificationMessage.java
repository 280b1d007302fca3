// Stand-in for the Getui push SDK (com.igexin.sdk): reaches no push server; nothing is ever delivered.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
