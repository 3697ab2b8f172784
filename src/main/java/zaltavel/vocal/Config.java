/*
 * Static holder for the downloaded configuration, filled by BaseActivity.getConfig.
 */
package zaltavel.vocal;

import org.json.JSONArray;

public class Config {
    public static String hint;
    public static String youtubeUrl;
    public static JSONArray songs;
    public static String youtubeIcon;
}
