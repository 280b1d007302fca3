/*
 * Bundles what a cover template needs: a local image file and a local JSON file, each paired with
 * a server path string, all four required and fixed at construction. Four optional ids, for
 * filter, font, decoration and body parts, are public and mutable, so callers fill them in after
 * building the form.
 */
package com.evneren.gugu.module.cover.editor.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

public class CoverTemplateForm {
	@NonNull
	public final  File   coverImageFile;
	@NonNull
	public final  String coverImageServerPath;
	@NonNull
	public final  File   coverJsonFile;
	@NonNull
	public final  String coverJsonServerPath;
	/**
	 * These ids start null and stay null unless a caller assigns them; nothing here checks them.
	 */
	@Nullable
	public String filterId;
	@Nullable
	public String fontId;
	@Nullable
	public String decorationId;
	@Nullable
	public String bodyPartsId;

	public CoverTemplateForm(@NonNull File coverImageFile, @NonNull String coverImageServerPath, @NonNull File coverJsonFile, @NonNull String coverJsonServerPath) {
		this.coverImageFile = coverImageFile;
		this.coverImageServerPath = coverImageServerPath;
		this.coverJsonFile = coverJsonFile;
		this.coverJsonServerPath = coverJsonServerPath;
	}

	@Override
	public String toString() {
		return "CoverTemplateForm{" +
				"coverImageFile=" + coverImageFile +
				", coverImageServerPath='" + coverImageServerPath + '\'' +
				", coverJsonFile=" + coverJsonFile +
				", coverJsonServerPath='" + coverJsonServerPath + '\'' +
				", filterId='" + filterId + '\'' +
				", fontId='" + fontId + '\'' +
				", decorationId='" + decorationId + '\'' +
				'}';
	}
}
