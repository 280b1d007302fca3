package com.evneren.gugu.modules.club.model;

public class MagazineInstalment {
}
