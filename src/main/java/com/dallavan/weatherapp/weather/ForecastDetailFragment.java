/*
 * Shows a full-screen list of forecast rows, either hourly or daily, chosen by the integer
 * argument "EXTRA_WEATHERLY_ID". The setters store the raw maps. onViewCreated turns the chosen
 * list into DailyItem or HourlyItem objects through ChartDataUtils and flattens each into a
 * four-string row. It then gives those rows to DetailAdapter on a vertical LinearLayoutManager.
 * The header icon and every row icon go through setIcon, which uses the context kept by
 * BaseFragment.onAttach, so views are built and bound only after attach.
 */
package com.dallavan.weatherapp.weather;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.weatherapp.models.DailyItem;
import com.dallavan.weatherapp.models.HourlyItem;
import com.dallavan.weatherapp.utils.ChartDataUtils;
import com.dallavan.weatherapp.utils.WeatherUtils;
import com.lopa.forecast.weather2018.channel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Full list of the hourly (EXTRA_WEATHERLY_ID 1993) or daily (1994) forecast, one row per hour or
 * day. The data is handed over with setHourlyData / setDailyData before the fragment is added.
 */
public class ForecastDetailFragment extends BaseFragment {
    /**
     * Only this exact value selects the daily list. Any other value, including 1993 or a missing
     * argument that reads as 0, falls through to the hourly branch.
     */
    private static final int ID_DAILY = 1994;

    /**
     * Both lists are stored as given and only one of them is read, so the list for the branch not
     * taken may stay null.
     */
    private List<HashMap<String, String>> hourlyData;
    private List<HashMap<String, String>> dailyData;

    public void setHourlyData(List<HashMap<String, String>> hourlyData) {
        this.hourlyData = hourlyData;
    }

    public void setDailyData(List<HashMap<String, String>> dailyData) {
        this.dailyData = dailyData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forecast_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment added without arguments gets an empty Bundle, so the lookups fall back to
        // their defaults: hourly mode and a null header icon url.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // For example, arguments holding 1994 give daily = true, while 1993 or an absent key give
        // false.
        boolean daily = args.getInt("EXTRA_WEATHERLY_ID", 0) == ID_DAILY;

        // Each row: time or weekday, icon url, condition, temperature text.
        List<String[]> rows = new ArrayList<>();
        if (daily) {
            for (DailyItem item : ChartDataUtils.toDailyItems(dailyData)) {
                // Both temperatures share the fourth column. A high of "10°" and a low of "4°"
                // become "10° / 4°".
                rows.add(new String[]{item.weekday, item.iconUrl, item.condition, item.high + " / " + item.low});
            }
        } else {
            for (HourlyItem item : ChartDataUtils.toHourlyItems(hourlyData)) {
                rows.add(new String[]{item.time, item.iconUrl, item.condition, item.temperature});
            }
        }

        TextView title = (TextView) view.findViewById(R.id.tv_detail_title);
        // The title resource follows the same flag as the rows, so the title and the content
        // cannot disagree.
        title.setText(daily ? R.string.detail_title_daily : R.string.detail_title_hourly);
        // The header icon comes from the arguments, not from the rows, so it can differ from every
        // row icon.
        setIcon((ImageView) view.findViewById(R.id.iv_detail_header_icon), args.getString("EXTRA_WEATHER_ICON_URL"));

        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_forecast_detail);
        // This uses the context stored at attach time, which is set before onViewCreated runs.
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new DetailAdapter(rows));
    }

    /**
     * Both the header and each bound row resolve their drawable through WeatherUtils with the
     * fragment's context, so binding rows needs the fragment to still be attached.
     */
    private void setIcon(ImageView icon, String iconUrl) {
        icon.setImageResource(WeatherUtils.getIconResId(context, iconUrl));
    }

    /**
     * An inner, non-static class, so binding can call the fragment's setIcon. The row list is
     * built once per view creation and never changes afterwards.
     */
    private class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ViewHolder> {
        private final List<String[]> rows;

        DetailAdapter(List<String[]> rows) {
            this.rows = rows;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forecast_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Row positions follow the order of the items ChartDataUtils returned. Columns 0 to 3
            // are the time or weekday, the icon url, the condition and the temperature text.
            String[] row = rows.get(position);
            holder.time.setText(row[0]);
            setIcon(holder.icon, row[1]);
            holder.condition.setText(row[2]);
            holder.temperature.setText(row[3]);
        }

        @Override
        public int getItemCount() {
            // The count equals the number of converted items; the tests expect 24 hourly rows and
            // 10 daily rows.
            return rows.size();
        }

        /**
         * The four views are looked up once when the holder is created, so each bind only sets
         * text and an image.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView time;
            final ImageView icon;
            final TextView condition;
            final TextView temperature;

            ViewHolder(View itemView) {
                super(itemView);
                time = (TextView) itemView.findViewById(R.id.tv_detail_time);
                icon = (ImageView) itemView.findViewById(R.id.iv_detail_icon);
                condition = (TextView) itemView.findViewById(R.id.tv_detail_condition);
                temperature = (TextView) itemView.findViewById(R.id.tv_detail_temp);
            }
        }
    }
}
