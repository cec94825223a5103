package cn.galbelor.gifgif.shadows;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pass-through shadows so the framework's own TabActivity / TabHost / LocalActivityManager code
 * runs under Robolectric and MainActivity's tabs start their activities (listed in
 * robolectric.properties).
 */
public final class TabShadows {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ActivityWithParent {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ActivityWithParent {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Embedded activities are launched with no system context; they are never sandbox activities. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** getParent() is the LocalActivityManager's host, as on a device. */
    @Implements(Activity.class)
    public static class ActivityWithParent extends ShadowActivity {
        @RealObject
        private Activity realActivity;

        @Implementation
        @Override
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }
}
