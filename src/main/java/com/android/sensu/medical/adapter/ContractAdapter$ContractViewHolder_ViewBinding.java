/*
 * Binds the five views of a ContractViewHolder by id and clears them again on unbind. Each lookup
 * uses findRequiredViewAsType, which fails if the view is missing or of another type, and names
 * the quoted field in its message.
 */
package com.android.sensu.medical.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.sensu.medical.R;

public class ContractAdapter$ContractViewHolder_ViewBinding implements Unbinder {
    private ContractAdapter.ContractViewHolder target;

    @UiThread
    public ContractAdapter$ContractViewHolder_ViewBinding(ContractAdapter.ContractViewHolder target, View source) {
        this.target = target;

        target.tvSelector = Utils.findRequiredViewAsType(source, R.id.tv_selector, "field 'tvSelector'", ImageView.class);
        // Field names and ids differ here: tvName comes from tv_report_name and tvPhone from
        // tv_time.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_report_name, "field 'tvName'", TextView.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvPhone'", TextView.class);
        target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
        target.rvEdit = Utils.findRequiredViewAsType(source, R.id.rv_edit, "field 'rvEdit'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContractAdapter.ContractViewHolder target = this.target;
        // unbind may run once; a second call throws because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSelector = null;
        target.tvName = null;
        target.tvPhone = null;
        target.ivDelete = null;
        target.rvEdit = null;
    }
}
