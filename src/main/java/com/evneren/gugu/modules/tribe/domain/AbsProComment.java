package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;

public class AbsProComment implements Serializable {

}
