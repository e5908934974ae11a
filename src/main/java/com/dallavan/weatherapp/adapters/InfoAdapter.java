/*
 * Binds a list of current-condition items into item_info cells, showing each item's icon resource,
 * title and value. The list is kept by reference and its size is read on every getItemCount call,
 * so the caller's changes appear once the adapter is notified.
 */
package com.dallavan.weatherapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.weatherapp.models.InfoItem;
import com.lopa.forecast.weather2018.channel.R;

import java.util.List;

/**
 * Grid cells of the current conditions: icon, title and value.
 */
public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {
    /**
     * Created once from the given context and reused for every cell, rather than fetched from each
     * parent.
     */
    private final LayoutInflater inflater;
    private final List<InfoItem> items;

    public InfoAdapter(Context context, List<InfoItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions come from the RecyclerView and stay below getItemCount, so the get is in range
        // as long as the list has not shrunk without a notification.
        InfoItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        holder.value.setText(item.value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView value;

        /**
         * Views are looked up once per holder, so each bind only sets values on cached references.
         */
        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_info_icon);
            title = (TextView) itemView.findViewById(R.id.tv_info_title);
            value = (TextView) itemView.findViewById(R.id.tv_info_value);
        }
    }
}
