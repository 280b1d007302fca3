package com.evneren.gugu.modules.conference.model;

public class BaseAttachmentData {
}
