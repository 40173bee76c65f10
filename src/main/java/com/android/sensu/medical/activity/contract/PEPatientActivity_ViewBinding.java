/*
 * Wires PEPatientActivity's fields and click handlers to its layout. The constructor finds each
 * required view by id, assigns it to the activity and sets debounced listeners that call
 * onViewPick for the contact selector and onViewClicked for the confirm button. unbind clears the
 * fields and the listeners.
 */
package com.android.sensu.medical.activity.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.sensu.medical.R;

public class PEPatientActivity_ViewBinding implements Unbinder {
    private PEPatientActivity target;

    private View viewTvPeopleSelect;
    private View viewTvOk;

    @UiThread
    public PEPatientActivity_ViewBinding(PEPatientActivity target) {
        // Uses the window's decor view as the root, so the activity's content must be set before
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PEPatientActivity_ViewBinding(final PEPatientActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_people_select, "field 'tvPeopleSelect' and method 'onViewPick'");
        target.tvPeopleSelect = Utils.castView(view, R.id.tv_people_select, "field 'tvPeopleSelect'", TextView.class);
        viewTvPeopleSelect = view;
        // The debouncing listener ignores further clicks until a re-enable posted to the main
        // thread runs, so a fast double tap opens the picker once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewPick();
            }
        });
        target.rvPatientList = Utils.findRequiredViewAsType(source, R.id.rv_patient_list, "field 'rvPatientList'", RecyclerView.class);
        target.edtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edtName'", EditText.class);
        target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", EditText.class);
        target.edtAddress = Utils.findRequiredViewAsType(source, R.id.edt_address, "field 'edtAddress'", EditText.class);
        target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
        // tv_ok is bound to a method only, so the view is kept just so its listener can be removed
        // on unbind.
        view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onViewClicked'");
        viewTvOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PEPatientActivity target = this.target;
        // Calling unbind twice throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPeopleSelect = null;
        target.rvPatientList = null;
        target.edtName = null;
        target.edtPhone = null;
        target.edtAddress = null;
        target.mTvEmpty = null;

        viewTvPeopleSelect.setOnClickListener(null);
        viewTvPeopleSelect = null;
        viewTvOk.setOnClickListener(null);
        viewTvOk = null;
    }
}
