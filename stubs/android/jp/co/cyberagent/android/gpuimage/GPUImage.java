// Stand-in for GPUImage (OpenGL): applies the filter on the CPU. The app's only shader is a weighted
// luminance (luminance = dot(rgb, W), W = vec3(...) in the shader text); a shader without W leaves pixels unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GPUImage {
    private static final Pattern WEIGHTS = Pattern.compile("vec3 W = vec3\\(([^,]+),([^,]+),([^)]+)\\)");
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        Matcher m = filter == null ? null : WEIGHTS.matcher(filter.fragmentShader);
        if (m != null && m.find()) {
            float wr = Float.parseFloat(m.group(1).trim()), wg = Float.parseFloat(m.group(2).trim()), wb = Float.parseFloat(m.group(3).trim());
            for (int i = 0; i < px.length; i++) {
                int c = px[i];
                float lum = (wr * (c >> 16 & 0xff) + wg * (c >> 8 & 0xff) + wb * (c & 0xff)) / 255f;
                int v = Math.round(Math.max(0f, Math.min(1f, lum)) * 255);
                px[i] = c & 0xff000000 | v << 16 | v << 8 | v;
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
