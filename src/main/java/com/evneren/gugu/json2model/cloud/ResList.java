package com.evneren.gugu.json2model.cloud;

/**
 * The old name of the shared {@link com.evneren.gugu.common.json2model.cloud.ResList}: a resource of
 * a cloud package with its atoms ({@code ResList.ResatomList}).
 */
public class ResList extends com.evneren.gugu.common.json2model.cloud.ResList {
}
