/*
 * Declares the complaint calls: publish sends a message and optional image files for a report
 * target, and detail fetches the stored complaint for a target.
 */
package com.evneren.gugu.common.api.complain;

import android.support.annotation.NonNull;

import com.evneren.gugu.common.model.complain.ComplainInfo;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

public interface ComplainApi {

    Observable<Boolean> publish(@NonNull String reportTargetId, String message, List<File> images);

    Observable<ComplainInfo> detail(@NonNull String reportTargetId);

}
