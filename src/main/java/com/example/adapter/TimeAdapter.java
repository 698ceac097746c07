/*
 * Shows departure times as selectable cells in one of two modes. Mode 0 shows at most four cells
 * and, when there are four or more times, turns the fourth into a 更多时间 cell; mode 1 shows every
 * time. The cell at the selected position is drawn highlighted. Both setters only store the value,
 * so the list must be redrawn afterwards.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.app.DateUtil;
import com.example.model.TimeModel;
import com.example.newjowinway.R;

import java.util.List;

public class TimeAdapter extends BaseAdapter {

    private Context context;
    private List<TimeModel> times;
    /**
     * Defaults to 0, so the first cell is highlighted until set otherwise.
     */
    private int selectedPosition = 0;// 选中的位置
    private int displayMode = 0;//显示模式,0为默认显示模式（最多4项），1为显示全部模式

    public TimeAdapter(Context context, List<TimeModel> times) {
        this.context = context;
        this.times = times;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public int getCount() {
        if (displayMode == 0) {
            // Mode 0 caps the count at four: 7 times give 4 cells, and 3 times give 3. Any other
            // mode value returns -1.
            return times.size() > 4 ? 4 : times.size();
        } else if (displayMode == 1) {
            return times.size();
        }
        return -1;
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The model is read even for the 更多时间 cell, whose time is then not shown.
        TimeModel timeModel = times.get(position);
        TimeHolder timeHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_d_time, null);
            timeHolder = new TimeHolder();
            timeHolder.timeView = (TextView) convertView
                    .findViewById(R.id.item_d_time);
            timeHolder.timeLayout = (LinearLayout) convertView
                    .findViewById(R.id.item_d_time_ll);
            convertView.setTag(timeHolder);
        } else {
            timeHolder = (TimeHolder) convertView.getTag();
        }
        // The selected cell gets a blue background and white text, the others grey and dark text.
        if (position == selectedPosition) {
            timeHolder.timeLayout
                    .setBackgroundResource(R.drawable.bg_dtime_biue);
            timeHolder.timeView.setTextColor(Color.WHITE);
        } else {
            timeHolder.timeLayout.setBackgroundResource(R.drawable.bg_dtime_gray);
            timeHolder.timeView.setTextColor(0xFF333333);
        }
        if (displayMode == 0) {
            // With fewer than four times, every cell shows its time. With exactly four, the fourth
            // time is replaced by the 更多时间 label and only three times appear.
            if (times.size() < 4) {
                timeHolder.timeView.setText(DateUtil.formatTime(timeModel.getDeptime()));
            } else {
                if (position == 3) {
                    timeHolder.timeView.setText("更多时间");
                } else {
                    timeHolder.timeView.setText(DateUtil.formatTime(timeModel.getDeptime()));
                }
            }
        } else if (displayMode == 1) {
            timeHolder.timeView.setText(DateUtil.formatTime(timeModel.getDeptime()));
        }
        return convertView;
    }

    /**
     * Position 3 in mode 0 may be selected too, which highlights the 更多时间 cell.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private static class TimeHolder {
        public TextView timeView;
        public LinearLayout timeLayout;
    }
}
