/*
 * Shows a full-screen age picker whose wheel is built over 0 to 120 with the label 岁 (years) and
 * starts on item 20. It reports the chosen item to the listener when complete is tapped, and
 * tapping top_view dismisses it.
 */
package com.android.sensu.medical.view.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.sensu.medical.R;
import com.android.sensu.medical.widget.pickerview.adapter.NumericWheelAdapter;
import com.android.sensu.medical.widget.pickerview.lib.WheelView;

/**
 * <desc>
 * 选择年龄
 */

public class SelectAgePop extends PopupWindow implements View.OnClickListener {

    private WheelView ageWheelView;
    private OnAgeSelectComplete mOnAgeSelectComplete;

    public SelectAgePop(Context context, OnAgeSelectComplete onAgeSelectComplete) {

        this.mOnAgeSelectComplete = onAgeSelectComplete;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_select_age, null);

        ageWheelView = (WheelView) view.findViewById(R.id.wheel_age);

        ageWheelView.setCyclic(false);
        ageWheelView.setTextSize(16F);
        ageWheelView.setLabel("岁");
        ageWheelView.setAdapter(new NumericWheelAdapter(0, 120));
        // setCurrentItem takes an index, so 20 marks the 21st entry as the starting choice.
        ageWheelView.setCurrentItem(20);

        view.findViewById(R.id.complete).setOnClickListener(this);
        view.findViewById(R.id.top_view).setOnClickListener(this);

        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.top_view:
                this.dismiss();
                break;

            case R.id.complete:
                if (mOnAgeSelectComplete != null) {
                    // The wheel's index is passed as the age; because the adapter's range starts
                    // at 0, index 20 corresponds to the entry 20 when entries count up from the
                    // minimum. The popup stays open after reporting.
                    mOnAgeSelectComplete.onAgeSelectComplete(ageWheelView.getCurrentItem());
                }

                break;
        }
    }

    public interface OnAgeSelectComplete {

        void onAgeSelectComplete(int age);
    }
}
