package cn.galbelor.gifgif;

/**
 * Permission name strings; the Getui one ends with the application id.
 */
public final class ManifestConfig {

    public static final class Permission {
        public static final String GETUI_PERMISSION = "getui.permission.GetuiService.cn.galbelor.gifgif";
    }
}
