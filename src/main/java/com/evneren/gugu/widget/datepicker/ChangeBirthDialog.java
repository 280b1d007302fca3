package com.evneren.gugu.widget.datepicker;

import java.io.Serializable;
import java.util.List;

public class ChangeBirthDialog implements Serializable {
    //@@ChangeBirthDialog

    //@@end ChangeBirthDialog
}
