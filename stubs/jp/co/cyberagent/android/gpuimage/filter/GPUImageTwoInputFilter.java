// Stand-in for GPUImage, an OpenGL ES renderer that does not run here: called members only; no filter is applied.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    public void setBitmap(Bitmap bitmap) {
    }
}
