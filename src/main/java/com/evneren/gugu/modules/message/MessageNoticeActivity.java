package com.evneren.gugu.modules.message;

/**
 * Push entry for gift, comment, serial and comic-play notices: the same notification centre as
 * MessageActivity, registered under its own name.
 */
public class MessageNoticeActivity extends MessageActivity {
}
