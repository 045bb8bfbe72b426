// Stand-in for the Umeng analytics SDK's AnalyticsConfig (no analytics are sent).
package com.umeng.analytics;

public class AnalyticsConfig {
	public static void enableEncrypt(boolean enable) {
	}
}
