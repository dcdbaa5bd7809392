package com.Example.arcamerahologrameditor.adapters;

import android.content.Context;

/**
 * The effect thumbnails, each rowHeight square. A tap reports the thumbnail's asset path.
 */
public class EffectAdapter extends AssetAdapter {

    public interface EffectListener extends AssetListener {
    }

    public EffectAdapter(String[] effectNames, Context context, int rowHeight) {
        super(effectNames, context, rowHeight);
    }
}
