/*
 * App-supplied sender for event batches; emitting true marks them delivered.
 */
package com.evneren.lib.bi;

import io.reactivex.Observable;

import java.util.Map;

public interface BiReportHandler {
    Observable<Boolean> onBiReport(Map<String, String> parameters, Map<String, String> body);
}
