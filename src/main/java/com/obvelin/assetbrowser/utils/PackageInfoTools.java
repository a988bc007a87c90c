/*
 * Turns PackageInfo data into readable text. debugInfo lists the package-level fields, a selection
 * of the nested applicationInfo fields indented by two spaces, and element counts for the
 * component and array fields. getNameToUse picks a display label through the PackageManager and
 * falls back to the package name.
 */
package com.obvelin.assetbrowser.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixlatro.utils.L;

public class PackageInfoTools {

	/**
	 * This methods returns debug info for a PackageInfo object.
	 */
	public static String debugInfo(PackageInfo info) {

		// info itself is read without a check, so it must not be null; only the nested
		// applicationInfo and the arrays are null-checked.
		StringBuilder sb = new StringBuilder();
		sb.append("[[[[ PackageInfo ]]]]").append("\n");
		
		// Dates
		sb.append("firstInstallTime : ").append(info.firstInstallTime).append("\n");
		sb.append("lastUpdateTime: ").append(info.lastUpdateTime).append("\n");
		
		// Package
		sb.append("packageName: ").append(info.packageName).append("\n");
		sb.append("sharedUserId: ").append(info.sharedUserId).append("\n");
		sb.append("sharedUserLabel: ").append(info.sharedUserLabel).append("\n");
		sb.append("versionCode: ").append(info.versionCode).append("\n");
		sb.append("versionName: ").append(info.versionName).append("\n");
		
		// Application Information
		if (info.applicationInfo != null) {
			// Reached only when applicationInfo is present; otherwise no applicationInfo lines
			// appear at all.
			sb.append("  applicationInfo.backupAgentName: ").append(info.applicationInfo.backupAgentName).append("\n");
			sb.append("  applicationInfo.className: ").append(info.applicationInfo.className).append("\n");
			sb.append("  applicationInfo.dataDir: ").append(info.applicationInfo.dataDir).append("\n");
			sb.append("  applicationInfo.nativeLibraryDir: ").append(info.applicationInfo.nativeLibraryDir).append("\n");			
			sb.append("  applicationInfo.publicSourceDir: ").append(info.applicationInfo.publicSourceDir).append("\n");
			sb.append("  applicationInfo.sourceDir: ").append(info.applicationInfo.sourceDir).append("\n");
			
			sb.append("  applicationInfo.descriptionRes: ").append(info.applicationInfo.descriptionRes).append("\n");
			// flags is printed as its raw integer here; ApplicationInfoTools.flagsToString gives
			// the named form.
			sb.append("  applicationInfo.flags: ").append(info.applicationInfo.flags).append("\n");
			sb.append("  applicationInfo.manageSpaceActivityName: ").append(info.applicationInfo.manageSpaceActivityName).append("\n");
			sb.append("  applicationInfo.name: ").append(info.applicationInfo.name).append("\n");
			sb.append("  applicationInfo.packageName: ").append(info.applicationInfo.packageName).append("\n");
			sb.append("  applicationInfo.processName: ").append(info.applicationInfo.processName).append("\n");

			sb.append("  applicationInfo.compatibleWidthLimitDp: ").append(info.applicationInfo.compatibleWidthLimitDp).append("\n");
			sb.append("  applicationInfo.largestWidthLimitDp: ").append(info.applicationInfo.largestWidthLimitDp).append("\n");
			sb.append("  applicationInfo.requiresSmallestWidthDp: ").append(info.applicationInfo.requiresSmallestWidthDp).append("\n");
			sb.append("  applicationInfo.targetSdkVersion: ").append(info.applicationInfo.targetSdkVersion).append("\n");
			sb.append("  applicationInfo.taskAffinity: ").append(info.applicationInfo.taskAffinity).append("\n");
		}
		
		// Objects
		sb.append("Activity Count: ").append(info.activities == null ? "0" : info.activities.length).append("\n");
		// A null array counts as zero; the ternary mixes a String and an int, so append(Object)
		// prints either "0" or the length.
		sb.append("Service Count: ").append(info.services == null ? "0" : info.services.length).append("\n");
		sb.append("Receivers Count: ").append(info.receivers == null ? "0" : info.receivers.length).append("\n");
		sb.append("Provider Count: ").append(info.providers == null ? "0" : info.providers.length).append("\n");
		sb.append("Permission Count: ").append(info.permissions == null ? "0" : info.permissions.length).append("\n");
		sb.append("Instrumentation Count: ").append(info.instrumentation == null ? "0" : info.instrumentation.length).append("\n");
		
		// Arrays
		sb.append("Config Prefs Count: ").append(info.configPreferences == null ? "0" : info.configPreferences.length).append("\n");
		// Same null-as-zero rule for the plain arrays, which are counted rather than listed.
		sb.append("Gids Count: ").append(info.gids == null ? "0" : info.gids.length).append("\n");
		sb.append("Signatures Count: ").append(info.signatures == null ? "0" : info.signatures.length).append("\n");
		
		return sb.toString();

	}
	
	/**
	 * Prefers the label loaded through the package manager and returns packageName instead when
	 * that label is null.
	 */
	public static CharSequence getNameToUse(PackageInfo pi, PackageManager pm) {
	    // Null arguments are only logged as warnings; execution continues to the label lookup
	    // either way.
	    if (pi == null) {
	        L.w("Cannot get name for a null PackageInfo.");
	    }
	    if (pm == null) {
	        L.w("Cannot get proper label with a null PackageManager.");
	    }
	    CharSequence label = pi.applicationInfo.loadLabel(pm);
	    if (label == null) {
	        label = pi.packageName;
	    }
		return label;
	}
}
