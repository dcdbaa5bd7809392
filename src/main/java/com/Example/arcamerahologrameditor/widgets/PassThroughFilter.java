package com.Example.arcamerahologrameditor.widgets;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The "no filter" filter: the picture passes unchanged. EditActivity sets it when no adjustment or
 * effect is active.
 */
public class PassThroughFilter extends GPUImageFilter {
}
