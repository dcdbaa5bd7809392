package com.Example.arcamerahologrameditor.adapters;

import android.content.Context;
import android.view.View;

/**
 * The colour swatches for tinting a picture sticker, each rowHeight square. A tap reports the
 * colour string.
 */
public class TextColorAdapter extends ColorPaletteAdapter {

    public interface TextColorListener {
        void onColorSelected(View view, String color);
    }

    public TextColorAdapter(String[] colors, Context context, int rowHeight) {
        super(colors, context, rowHeight);
    }

    public void setListener(final TextColorListener listener) {
        setListener(new ColorPickListener() {
            @Override
            public void onColorPicked(View view, String color) {
                listener.onColorSelected(view, color);
            }
        });
    }
}
