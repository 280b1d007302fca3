package com.evneren.gugu.modules.prestige.api.vo;

import java.io.Serializable;
import java.util.List;

public class PrestigeRecord implements Serializable {

}
