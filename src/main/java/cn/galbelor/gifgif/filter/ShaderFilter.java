/*
 * GPUImage filter built from a fragment shader the caller supplies, paired with the library's
 * pass-through vertex shader.
 */
package cn.galbelor.gifgif.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ShaderFilter extends GPUImageFilter {
    public ShaderFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }
}
