/* Stand-in for gpuimage-library's filter base class: a filter here only keeps its values. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
