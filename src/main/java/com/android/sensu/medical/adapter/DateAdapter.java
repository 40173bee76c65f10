/*
 * Shows bookable dates as month-day and weekday labels, with at most one marked through each
 * BookDate's selected flag. The adapter itself is the click listener of every item view.
 * onBindViewHolder stores the position as the view tag, and onClick reads it back, moves the
 * selection there, redraws and reports the BookDate to the registered listener. setSelected lets
 * callers move the selection by CalendarDay instead.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.BookDate;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.List;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.BookDateHolder> implements View.OnClickListener {
    private Context mContext;
    private List<BookDate> dates = new ArrayList<>();
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public DateAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * A null list is ignored and the previous dates stay. A non-null list is kept by reference, so
     * selected flags written later land in the caller's BookDate objects.
     */
    public void setDatas(List<BookDate> dates) {
        if (dates != null) {
            this.dates = dates;
            notifyDataSetChanged();
        }
    }

    /**
     * Clears all flags first, then marks only the first date whose CalendarDay equals date. If
     * none matches, no date stays selected.
     */
    public void setSelected(CalendarDay date) {
        clearSelect();
        for (BookDate bookDate : dates) {
            if (bookDate.getCalendarDay().equals(date)) {
                bookDate.selected = true;
                break;
            }
        }
        notifyDataSetChanged();
    }

    private void clearSelect() {
        for (BookDate date : dates) {
            date.selected = false;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Without a registered listener a tap changes nothing, not even the selection.
            if (mOnItemClickListener != null) {
                // The tag is the position stored in onBindViewHolder. Any exception here, such as
                // an out-of-range index, is caught and printed instead of propagating.
                int position = (int) view.getTag();
                clearSelect();
                BookDate dateInfo = dates.get(position);
                dateInfo.selected = true;
                notifyDataSetChanged();
                mOnItemClickListener.onItemClick(view, dateInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, BookDate dateInfo);
    }

    @Override
    public BookDateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_pe_detail_time, parent, false);
        return new BookDateHolder(item);
    }

    @Override
    public void onBindViewHolder(BookDateHolder holder, int position) {
        BookDate dateInfo = dates.get(position);
        // The tag is reset on every bind so that a recycled view reports its current position when
        // clicked.
        holder.itemView.setTag(position);
        holder.itemView.setSelected(dateInfo.selected);
        holder.tvDate.setSelected(dateInfo.selected);
        holder.tvDate.setText(DateFormatUtils.getMMdd(dateInfo.getDatetime()));
        holder.tvWeek.setSelected(dateInfo.selected);
        holder.tvWeek.setText(DateFormatUtils.getWeekString(dateInfo.getDatetime()));
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public static class BookDateHolder extends RecyclerView.ViewHolder {
        private TextView tvDate;
        private TextView tvWeek;

        public BookDateHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_data);
            tvWeek = itemView.findViewById(R.id.tv_week);
        }
    }
}
