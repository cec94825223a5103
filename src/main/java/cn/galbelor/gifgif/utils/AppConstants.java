/*
 * Shared constants for the app: result state codes, a preference key, the asset URL prefix, small
 * numeric type and mode values, source tag strings, an intent extra key and an activity request
 * code.
 */
package cn.galbelor.gifgif.utils;

public class AppConstants {
	/**
	 * Success is positive and the two non-success states are distinct negatives, so a sign check
	 * separates success from the rest.
	 */
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_FAILED = -1;
    public static final int STATE_CANCELLED = -2;

    public static final String KEY_DOWNLOAD_PATH = "key_download_path";
    /**
     * Prepended to a path relative to the app's assets folder to form a URL that reads the bundled
     * file.
     */
    public static final String ASSET_URL_PREFIX = "file:///android_asset/";


    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_NONE = 0;
    public static final int MODE_THREE = 3;
    public static final int MODE_SIX = 6;
    /**
     * Source tags are plain strings, so comparisons must match these exact spellings.
     */
    public static final String SEARCH_SOURCE = "search";
    public static final String FEED_SOURCE = "feed";
    public static final String DETAIL_SOURCE = "detail";
    public static final String FAVOR_SOURCE = "favor";
    public static final String MANUAL_SOURCE = "manual";
    public static final String POST_SOURCE = "post";
    public static final String POST_IMG_SOURCE = "post_img";
    public static final String POST_DETAIL_IMG_SOURCE = "post_detail_img";
    public static final String POST_FAV_IMG_SOURCE = "post_fav_img";
    public static final String COLLECT_SOURCE = "collect";
    public static final String SOURCE_ID = "24358279";

    public static final String EXTRA_RESULT_GIF = "extra_result_gif";

    public static final int REQUEST_CODE_PICK = 1001;
}
