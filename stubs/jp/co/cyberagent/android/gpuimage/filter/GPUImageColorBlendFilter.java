// Stand-in for GPUImage, an OpenGL ES renderer that does not run here: called members only; no filter is applied.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {
}
