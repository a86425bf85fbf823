package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

/** Stand-in for Google's conversion tracking (not served, an ad service): logs the report. */
public class AdWordsConversionReporter {
	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
		// Google's own reporter sends it; this logs.
		Log.i("AdWordsConversion", conversionId + " " + label + " " + value + " " + isRepeatable);
	}
}
