/*
 * Creates one ImageView per asset name when RecyclerView asks for a cell. On each bind it decodes
 * that asset through BitmapLoader to fit 256 by 256 and attaches a click handler. The handler
 * reads the listener when a tap happens, not when the row is bound, so setListener may come before
 * or after the rows appear.
 */
package com.Example.arcamerahologrameditor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.Example.arcamerahologrameditor.bitmaps.BitmapLoader;

/**
 * A row of asset thumbnails, square, as high as the row. A tap reports the thumbnail's asset path.
 */
public class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.ThumbHolder> {
    private final String[] assetNames;
    private final Context context;
    private final int rowHeight;
    private AssetListener listener;

    public interface AssetListener {
        void onItemClick(View view, String assetPath);
    }

    public AssetAdapter(String[] assetNames, Context context) {
        this(assetNames, context, 0);
    }

    /**
     * Package-private so that subclasses such as EffectAdapter can fix the cell size; 0 means the
     * size is taken from the parent.
     */
    AssetAdapter(String[] assetNames, Context context, int rowHeight) {
        this.assetNames = assetNames;
        this.context = context;
        this.rowHeight = rowHeight;
    }

    public void setListener(AssetListener listener) {
        this.listener = listener;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A positive rowHeight wins. Otherwise the larger of the parent's measured height and
        // layout height is used, which covers a parent that has not been measured yet. A height of
        // 96 gives a 96 by 96 cell.
        int size = rowHeight > 0 ? rowHeight : Math.max(parent.getHeight(), parent.getLayoutParams().height);
        ImageView thumb = new ImageView(context);
        thumb.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // A sixteenth of the size on each side, e.g. 6 px for 96, insets the picture inside the
        // square.
        thumb.setPadding(size / 16, size / 16, size / 16, size / 16);
        return new ThumbHolder(thumb);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        final String name = assetNames[position];
        ImageView thumb = (ImageView) holder.itemView;
        // A null bitmap from an unreadable asset leaves the cell blank.
        thumb.setImageBitmap(BitmapLoader.loadBitmap(context, new int[]{256, 256}, name));
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return assetNames.length;
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        ThumbHolder(View itemView) {
            super(itemView);
        }
    }
}
