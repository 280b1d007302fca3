package com.evneren.gugu.module.assessment.stage.view;

public class QuitStageDialog {
}
