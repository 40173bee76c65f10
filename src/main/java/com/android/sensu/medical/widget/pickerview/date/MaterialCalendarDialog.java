/*
 * Dialog for picking a booking date from a month-mode calendar that is bounded by a list of
 * BookDate entries, with a grid of month buttons above it. create inflates the views and wires the
 * events, then sets the context, selected date and list before it calls initData, which needs all
 * three. initData sets up the calendar range, the decorators and the month grid once. Tapping a
 * day updates selectedDate and the shared SelectedDayDecorator, and a month button pages the
 * calendar and the year label. OK dismisses and reports the date only when isDayValid accepts it;
 * otherwise it shows a toast.
 */
package com.android.sensu.medical.widget.pickerview.date;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.BookDate;
import com.android.sensu.medical.utils.PromptUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 材料日历(谷歌材料设计)
 */
public class MaterialCalendarDialog extends Dialog {

    /**
     * Assigned by create, not by the constructor, and read by initData when it builds the
     * decorators.
     */
    private Context mContext;
    private View myView;
    private MaterialCalendarView mCalendarView;
    private RecyclerView mMonthPicker;
    private MonthAdapter mAdapter;
    private TextView mTvYear;
    private TextView mOkBtn;

    /**
     * May stay null; the OK handler checks it before calling.
     */
    private OnOkClickListener OnClickListener;
    /**
     * Starts as the value passed to create, or today, and is replaced on each day tap.
     */
    private CalendarDay selectedDate;
    /**
     * One shared instance whose date is changed in the day listener, so the decorator list never
     * has to be rebuilt.
     */
    private final SelectedDayDecorator selectedDayDecorator = new SelectedDayDecorator();
    /**
     * The code treats the first and last entries as the earliest and latest booking days, so the
     * list order decides the calendar range.
     */
    private List<BookDate> list;
    private boolean initData;

    /**
     * initView must run before initEvent, because initEvent attaches listeners to mCalendarView
     * and mOkBtn.
     */
    private MaterialCalendarDialog(@NonNull Context context) {
        super(context);
        myView = LayoutInflater.from(context).inflate(R.layout.dialog_material_calendar, null);
        setContentView(myView);
        initView();
        initEvent();
        initData = false;
    }

    /**
     * With a null or empty list, initData returns at once and leaves the calendar range,
     * decorators and month grid unset.
     */
    public static MaterialCalendarDialog create(Context context, CalendarDay selectedDate, List<BookDate> list) {
        MaterialCalendarDialog dialog = new MaterialCalendarDialog(context);
        dialog.mContext = context;
        dialog.selectedDate = selectedDate == null ? CalendarDay.today() : selectedDate;
        dialog.list = list;
        dialog.initData();
        return dialog;
    }

    /**
     * The month RecyclerView gets its adapter here, but its layout manager only in initData, once
     * the month count is known.
     */
    private void initView() {
        mMonthPicker = (RecyclerView) myView.findViewById(R.id.rv_month);
        mAdapter = new MonthAdapter();
        mMonthPicker.setAdapter(mAdapter);
        mTvYear = (TextView) myView.findViewById(R.id.tv_year);
        mCalendarView = (MaterialCalendarView) myView.findViewById(R.id.calendarView);
        mOkBtn = (TextView) myView.findViewById(R.id.tv_ok);
    }

    public void initData() {
        // The initData flag makes later calls do nothing, so decorators are not added twice.
        if(list==null||list.size()==0||initData){return;}

        Calendar first = Calendar.getInstance();
        first.setTime(new Date(list.get(0).getDatetime()));
        Calendar last = Calendar.getInstance();
        last.setTime(new Date(list.get(list.size() - 1).getDatetime()));
        // CalendarDay months are zero-based like Calendar.MONTH. The range runs from day 1 of the
        // first booking month to the last day of the last one (28 to 31).
        mCalendarView.state().edit().setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(CalendarDay.from(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1))
                .setMaximumDate(CalendarDay.from(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.getActualMaximum(Calendar.DAY_OF_MONTH)))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        // The calendar opens on the selected day's month. Paging is turned off below, so after
        // this only the month buttons change the page.
        mCalendarView.setSelectedDate(selectedDate);//初始化默认值
        mCalendarView.setCurrentDate(selectedDate);
        mCalendarView.setTopbarVisible(false);
        mCalendarView.setPagingEnabled(false);
        // All five decorators are evaluated per day. Only selectedDayDecorator is shared with the
        // day listener, which changes its date.
        mCalendarView.addDecorators(
                new ClearBgDecorator(mContext),
                new MySelectorBgDecorator(mContext, list),
                selectedDayDecorator,
                new TodayDecorator(mContext),
                new UnOpenDayDecorator(mContext, list));
        mCalendarView.setAllowClickDaysOutsideCurrentMonth(false);

        // The month list is never empty here, because the list has at least one entry, so the span
        // count below is at least 1.
        List<MonthBean> monthList = mAdapter.convertToMonth(list);
        // The column count is the month count capped at 6: 3 months give 3 columns in one row, and
        // 8 months give 6 columns over two rows.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(),
                monthList.size() <= 6 ? monthList.size() : 6, GridLayoutManager.VERTICAL, false);
        mMonthPicker.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mMonthPicker.setItemAnimator(itemAnimator);
        mAdapter.setList(monthList);

        // The label starts at the selected date's year; month button taps rewrite it.
        mTvYear.setText(selectedDate.getYear() + "年");
        initData=true;
    }

    /**
     * Uses the same test as MySelectorBgDecorator.shouldDecorate: false for an empty list, for a
     * day outside the first-to-last range or for a day with no matching entry, otherwise isValid
     * of the first equal BookDate. The days OK accepts are therefore the highlighted ones.
     */
    private boolean isDayValid(CalendarDay selectedDate) {
        if (list == null || list.size() == 0) {
            return false;
        }
        if (!selectedDate.isInRange(list.get(0).getCalendarDay(), list.get(list.size() - 1).getCalendarDay())) {
            return false;
        }
        for (BookDate bookDate : list) {
            if (bookDate.equal(selectedDate)) {
                return bookDate.isValid();
            }
        }
        return false;
    }

    private void initEvent() {
        // invalidateDecorators makes the calendar re-run the decorators, so the new selection is
        // redrawn.
        mCalendarView.setOnDateChangedListener((widget, date, selected) -> {
            selectedDate = date;
            selectedDayDecorator.setDate(selectedDate);
            widget.invalidateDecorators();
        });
        // Validation comes before dismiss, so an unopened day keeps the dialog open. The listener
        // is only called after the dialog has closed.
        mOkBtn.setOnClickListener(v -> {
            if (!isDayValid(selectedDate)) {
                PromptUtils.showToast("当前日期未开放,请重新选择");
                return;
            }
            dismiss();
            if (OnClickListener != null) {
                OnClickListener.onOkClick(selectedDate);
            }
        });
    }

    /**
     * May be called any time after create, because the click handler reads the field when OK is
     * pressed.
     */
    public void setOnOkClickListener(OnOkClickListener listener) {
        OnClickListener = listener;
    }

    /**
     * 这个类是用来保存月份的数据模型
     */
    private class MonthBean {

        MonthBean(CalendarDay showingDay, int monthValue, String title, int year) {
            this.showingDay = showingDay;
            this.monthValue = monthValue;
            this.title = title;
            this.year = year;
        }

        CalendarDay showingDay;// 该月第一个预约日期
        int monthValue;// 每月的数值（从0起，比如1月就是0）
        String title;// 月份名称（比如1月、2月）
        boolean selected = false;// 是否被选中
        int year;// 当前月所属的年
    }

    /**
     * 这个适配器是用来适配月份RecycleView的
     */
    private class MonthAdapter extends RecyclerView.Adapter<MonthViewHolder> {
        /**
         * Null until setList; getItemCount then reports 0 and clearSelected does nothing.
         */
        private List<MonthBean> mList;

        public void setList(List<MonthBean> list) {
            mList = list;
            notifyDataSetChanged();// 刷新数据
        }

        @Override
        public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MonthViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.item_date_time_picker_month, parent, false));
        }

        @Override
        public void onBindViewHolder(MonthViewHolder holder, int position) {
            holder.vMonth.setSelected(mList.get(position).selected);
            holder.vMonth.setText(mList.get(position).title);
            // The bean is stored as the view's tag, so the click handler reads the entry currently
            // bound to that view rather than a captured position.
            holder.itemView.setTag(mList.get(position));
            // Only one month stays selected: all flags are cleared, the tapped one is set, and the
            // whole list is redrawn so the old highlight goes. The calendar then pages to that
            // month's first booking day.
            holder.itemView.setOnClickListener(v -> {
                clearSelected();
                MonthBean monthBean = (MonthBean) v.getTag();
                monthBean.selected = true;
                notifyDataSetChanged();// 刷新数据
                mCalendarView.setCurrentDate(monthBean.showingDay);
                mTvYear.setText(monthBean.year + "年");
            });
        }

        /**
         * 把所有月份选中状态变成非选中状态
         */
        private void clearSelected() {
            // Guards taps that arrive before setList.
            if (mList == null) {
                return;
            }
            for (MonthBean monthBean : mList) {
                monthBean.selected = false;
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * Entries are deduplicated by month number alone and keep input order. Each takes the
         * first booking day seen for its month. The entry for the selected date's month starts
         * selected, or the first entry when none matches.
         */
        List<MonthBean> convertToMonth(List<BookDate> bookDates) {
            // Example: bookings in months 11, 11 and 0 give two entries titled "12月" and "1月",
            // because each title is the zero-based month plus 1.
            List<MonthBean> lists = new ArrayList<>();
            for (BookDate bookDate : bookDates) {
                int month = bookDate.getCalendarDay().getMonth();
                boolean hasMonth = false;
                for (MonthBean monthBean : lists) {
                    if (monthBean.monthValue == month) {
                        hasMonth = true;
                        break;
                    }
                }
                if (!hasMonth) {
                    lists.add(new MonthBean(bookDate.getCalendarDay(), bookDate.getCalendarDay().getMonth()
                            , (bookDate.getCalendarDay().getMonth() + 1) + "月", bookDate.getCalendarDay().getYear()));
                }
            }
            // The start selection must match both month and year. It reads the dialog's
            // selectedDate, which create sets before initData runs.
            if (lists.size() > 0) {
                MonthBean initial = lists.get(0);
                for (MonthBean monthBean : lists) {
                    if (selectedDate != null && monthBean.monthValue == selectedDate.getMonth()
                            && monthBean.year == selectedDate.getYear()) {
                        initial = monthBean;
                        break;
                    }
                }
                initial.selected = true;
            }
            return lists;
        }
    }

    /**
     * 这个ViewHolder是用来服务月份RecycleView的
     */
    private class MonthViewHolder extends RecyclerView.ViewHolder {
        private TextView vMonth;

        private MonthViewHolder(View itemView) {
            super(itemView);
            vMonth = (TextView) itemView.findViewById(R.id.tv_month);
        }
    }

    /**
     * Receives a date that isDayValid has accepted, after the dialog is dismissed.
     */
    public interface OnOkClickListener {
        void onOkClick(CalendarDay selectedDate);
    }
}
