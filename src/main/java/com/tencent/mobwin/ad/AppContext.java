/*
 * Holds an application context and a banner count as static fields that any code can read and
 * change.
 */
package com.tencent.mobwin.ad;

import android.content.Context;

public class AppContext
{
	public static Context  appContext = null;
	public static int  bannerCount = 0;
}
