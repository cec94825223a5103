// Stand-in for GPUImage's GPUImageFilter (OpenGL): keeps the fragment shader, which GPUImage runs on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\nvoid main()\n{\n  gl_Position = position;\n  textureCoordinate = inputTextureCoordinate.xy;\n}";

    final String fragmentShader;

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }
}
