/*
 * Binds ContractListActivity's list and add-button fields to views under a root view, and sends
 * clicks on the add button to onViewClicked, which opens an empty ContractInfoActivity. unbind
 * clears both fields and the listener, and throws if it is called a second time.
 */
package com.android.sensu.medical.activity.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.sensu.medical.R;

public class ContractListActivity_ViewBinding implements Unbinder {
    private ContractListActivity target;

    /**
     * Held only so unbind can remove the add button's click listener.
     */
    private View view2131297450;

    @UiThread
    public ContractListActivity_ViewBinding(ContractListActivity target) {
        // The one-argument form searches the activity's whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ContractListActivity_ViewBinding(final ContractListActivity target, View source) {
        this.target = target;

        View view;
        target.rvPatientList = Utils.findRequiredViewAsType(source, R.id.rv_patient_list, "field 'rvPatientList'", RecyclerView.class);
        // This lookup is required: a missing add button throws instead of leaving the field null.
        view = Utils.findRequiredView(source, R.id.tv_add, "field 'tvAdd' and method 'onViewClicked'");
        target.tvAdd = Utils.castView(view, R.id.tv_add, "field 'tvAdd'", Button.class);
        view2131297450 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ContractListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvPatientList = null;
        target.tvAdd = null;

        view2131297450.setOnClickListener(null);
        view2131297450 = null;
    }
}
