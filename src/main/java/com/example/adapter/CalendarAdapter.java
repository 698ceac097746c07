/*
 * Feeds a month grid with one cell per DateInfo in the given list, including days outside the
 * shown month. Each cell first gets a base colour: grey for days outside the month, the orange 今天
 * label for today's cell, dark text for days whose isWork is true, and grey otherwise. Highlighted
 * dates are applied afterwards and override that colouring. The setters only store values, so the
 * grid must be redrawn for a change to show.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.app.CalendarUtil;
import com.example.app.DateUtil;
import com.example.model.DateInfo;
import com.example.newjowinway.DzOrderFillActivity;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 日历表适配器
 */
public class CalendarAdapter extends BaseAdapter {
    private List<DateInfo> dates = null;
    private List<DateInfo> highlightDates = null;//高亮日期
    private Context context = null;
    private int cuttDate = -1;
    /**
     * These stay -1 until setSelectedYearMonth is called, so no cell can show the today label
     * before then.
     */
    private int choose_year = -1;
    private int choose_month = -1;
    private int currentYear = -1;
    private int currentMonth = -1;
    DzOrderFillActivity activity;

    public CalendarAdapter(DzOrderFillActivity activity, List<DateInfo> datesList) {
        super();
        highlightDates = null;
        cuttDate = -1;
        choose_year = -1;
        choose_month = -1;
        currentYear = -1;
        currentMonth = -1;
        this.context = activity;
        this.dates = datesList;
        this.activity = activity;
        // Captured once here, so the today check compares the selected month with the month in
        // force when the adapter was built.
        currentYear = DateUtil.getCurrentYear();
        currentMonth = DateUtil.getCurrentMonth();
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { // 创建并初始化每一天的布局
        DayHolder holder = null;

        DateInfo date = dates.get(position);

        if (convertView == null) {
            holder = new DayHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.gridview_item, null);
            holder.dayView = (TextView) convertView
                    .findViewById(R.id.item_date);
            convertView.setTag(holder);
        } else {
            holder = (DayHolder) convertView.getTag();
        }

        // The day number is set first so that the today branch below can replace it with a label.
        holder.dayView.setText("" + date.getDate());

        if (!date.isThisMonth()) {//不是本月的的，灰色字色
            holder.dayView.setTextColor(Color.rgb(210, 210, 210));
            holder.dayView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else if (date.isThisDay() && currentMonth == choose_month && currentYear == choose_year) {
            holder.dayView.setTextColor(context.getResources().getColor(R.color.txt_orange));
            holder.dayView.setText("今天");
            holder.dayView.setBackgroundColor(context.getResources().getColor(R.color.white));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else if (date.isWork()) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.dayView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.dayView.setTextColor(context.getResources().getColor(R.color.black2));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.dayView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.dayView.setTextColor(Color.rgb(210, 210, 210));
        }
        // Runs after the base colouring, so a highlight wins, including over today's orange text,
        // though the 今天 label stays. A match needs day, month and year all equal and the cell
        // inside the shown month. A highlight with the right day number but another month leaves
        // the cell unchanged.
        if (highlightDates != null && highlightDates.size() != 0) {
            for (int i = 0; i < highlightDates.size(); i++) {
                DateInfo highlightDate = highlightDates.get(i);
                if (date.isThisMonth() && highlightDate.getDate() == date.getDate() && highlightDate.getMonth() == date.getMonth() && highlightDate.getYear() == date.getYear()) {
                    holder.dayView.setTextColor(context.getResources().getColor(R.color.white));
                    holder.dayView.setBackgroundResource(R.mipmap.dzcalendar_back);
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }
        }


        // Each cell is a seventh of the screen width wide and a ninth of it tall, using integer
        // division. On a 1080-pixel-wide screen that is 154 by 120 pixels.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(CalendarUtil.getScreenWidth(activity) / 7, CalendarUtil.getScreenWidth(activity) / 9);
        convertView.setLayoutParams(params);
        return convertView;
    }

    /**
     * Keeps the given list itself. Null or empty means no cell is highlighted.
     */
    public void setHighlightDates(List<DateInfo> dateInfos) {
        this.highlightDates = dateInfos;
    }

    public void setSelectedYearMonth(int year, int month) {
        this.choose_year = year;
        this.choose_month = month;
    }


    /**
     * Stored as the cell's tag so a recycled cell reuses its TextView without another lookup.
     */
    private class DayHolder {
        TextView dayView;
    }
}
