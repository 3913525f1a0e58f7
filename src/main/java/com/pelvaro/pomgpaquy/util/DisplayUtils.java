/*
 * Reads the display size and density through the application context and converts dp values to
 * pixels.
 */
package com.pelvaro.pomgpaquy.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelvaro.pomgpaquy.base.LeafApplication;

public class DisplayUtils {
	
	public static int[] getScreenSize(){
		int[] result = new int[2];
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) LeafApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        result[0] = metrics.widthPixels; 
        result[1] = metrics.heightPixels;
		return result;
	}
	
	public static int dpToPx(float dp) {
		final float scale = LeafApplication.getAppContext().getResources().getDisplayMetrics().density; 
		// Adding 0.5 before truncation rounds to the nearest pixel; for example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * scale + 0.5f);
	}

    public static int getScreenWidth() {
        return LeafApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }
}
