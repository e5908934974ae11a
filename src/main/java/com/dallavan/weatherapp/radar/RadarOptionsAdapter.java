/*
 * Shows RadarLayer entries as icon and title, dimming unselected ones to 60% opacity. The adapter
 * keeps the caller's list itself and writes the selection flags straight into those RadarLayer
 * objects, so the caller sees the new selection after a click. setListener returns the adapter for
 * chaining; with no listener a click still updates the selection.
 */
package com.dallavan.weatherapp.radar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lopa.forecast.weather2018.channel.R;

import java.util.List;

/**
 * Grid of radar layers. A click marks that layer as the only selected one and tells the listener.
 */
public class RadarOptionsAdapter extends RecyclerView.Adapter<RadarOptionsAdapter.ViewHolder> {

    /**
     * Receives the adapter position of the clicked layer, after the selection flags have been
     * updated.
     */
    public interface RadarOptionListener {
        void onItemRadarClicked(int position);
    }

    private final LayoutInflater inflater;
    private final List<RadarLayer> layers;
    private RadarOptionListener listener;

    public RadarOptionsAdapter(Context context, List<RadarLayer> layers) {
        this.inflater = LayoutInflater.from(context);
        this.layers = layers;
    }

    public RadarOptionsAdapter setListener(RadarOptionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_radar_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RadarLayer layer = layers.get(position);
        holder.icon.setImageResource(layer.getIconRes());
        holder.title.setText(layer.getTitle());
        // Set on every bind because a recycled row would otherwise keep the previous layer's
        // alpha.
        holder.itemView.setAlpha(layer.isSelected() ? 1F : 0.6F);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured at bind time, since rows can move after
                // binding; NO_POSITION means the row is not in the adapter any more, so the click
                // is ignored.
                int clicked = holder.getAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                // Clears every other flag so exactly one layer stays selected, e.g. clicking row 2
                // of 4 leaves only layer 2 selected.
                for (int i = 0; i < layers.size(); i++) {
                    layers.get(i).setSelected(i == clicked);
                }
                // The whole list is redrawn because both the old and the new selected rows change
                // alpha.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemRadarClicked(clicked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_radar_option_icon);
            title = (TextView) itemView.findViewById(R.id.tv_radar_option_title);
        }
    }
}
