/*
 * Creates a bare View per colour string. On bind it paints the view's background with the parsed
 * colour and attaches a click handler that reads the listener at tap time. TextColorAdapter builds
 * on it with a fixed row height and its own listener interface.
 */
package com.Example.arcamerahologrameditor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of colour swatches, square, as high as the row. A tap reports the colour string, as given.
 */
public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.SwatchHolder> {
    private final String[] colors;
    private final Context context;
    private final int rowHeight;
    private ColorPickListener listener;

    public interface ColorPickListener {
        void onColorPicked(View view, String color);
    }

    public ColorPaletteAdapter(String[] colors, Context context) {
        this(colors, context, 0);
    }

    ColorPaletteAdapter(String[] colors, Context context, int rowHeight) {
        this.colors = colors;
        this.context = context;
        this.rowHeight = rowHeight;
    }

    public void setListener(ColorPickListener listener) {
        this.listener = listener;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same sizing as AssetAdapter: a positive rowHeight, else the larger of the parent's
        // measured and layout heights.
        int size = rowHeight > 0 ? rowHeight : Math.max(parent.getHeight(), parent.getLayoutParams().height);
        View swatch = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // Margins, not padding, because padding would not shrink a background colour. A sixteenth
        // on each side, e.g. 6 px for 96, leaves gaps between the swatches.
        params.setMargins(size / 16, size / 16, size / 16, size / 16);
        swatch.setLayoutParams(params);
        return new SwatchHolder(swatch);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        final String color = colors[position];
        // Color.parseColor takes strings such as "#DC7633" and throws IllegalArgumentException on
        // one it cannot parse, so a bad entry fails the bind.
        holder.itemView.setBackgroundColor(Color.parseColor(color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorPicked(v, color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        SwatchHolder(View itemView) {
            super(itemView);
        }
    }
}
