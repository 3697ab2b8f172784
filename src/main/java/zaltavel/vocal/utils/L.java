/*
 * Logs the text under the "myLogs" tag with a "text: " prefix.
 */
package zaltavel.vocal.utils;

import android.util.Log;

public class L {
    public static void d(String text) {
        Log.d("myLogs", "text: " + text);
    }
}
