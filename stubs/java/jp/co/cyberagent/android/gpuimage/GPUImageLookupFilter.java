/* Stand-in for gpuimage-library's GPUImageLookupFilter: its lookup image is the second picture. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
}
