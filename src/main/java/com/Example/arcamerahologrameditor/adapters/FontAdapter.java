/*
 * Creates a white TextView per font, as wide as its text and as high as the row. On each bind it
 * sets the label and loads the typeface from the assets. The listener is looked up at tap time and
 * receives the same path the adapter was given.
 */
package com.Example.arcamerahologrameditor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

/**
 * The fonts under assets/fonts, each showing its name in its own typeface. A tap reports the
 * font's asset path.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {
    private final String[] fontNames;
    private final Context context;
    private FontListener listener;

    public interface FontListener {
        void onItemClick(View view, String font);
    }

    public FontAdapter(String[] fontNames, Context context) {
        this.fontNames = fontNames;
        this.context = context;
    }

    public void setListener(FontListener listener) {
        this.listener = listener;
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(context);
        label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        label.setGravity(Gravity.CENTER);
        // Raw pixels, not dp: 24 px on the left and right.
        label.setPadding(24, 0, 24, 0);
        label.setTextColor(Color.WHITE);
        // The one-argument setTextSize is in sp.
        label.setTextSize(18);
        return new FontHolder(label);
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        final String font = fontNames[position];
        TextView label = (TextView) holder.itemView;
        // Drops the folder and every ".ttf", e.g. "fonts/Roboto-Bold.ttf" shows as "Roboto-Bold".
        label.setText(new File(font).getName().replace(".ttf", ""));
        // A new Typeface is created on each bind; createFromAsset throws a RuntimeException when
        // the path is not a readable font.
        label.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, font);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        FontHolder(View itemView) {
            super(itemView);
        }
    }
}
