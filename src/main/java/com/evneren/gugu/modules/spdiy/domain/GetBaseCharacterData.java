package com.evneren.gugu.modules.spdiy.domain;

public class GetBaseCharacterData {
}
