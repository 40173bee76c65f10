/*
 * Binds the view fields of a PeReportAdapter.ReportViewHolder to the views with matching ids in
 * the row, and unbind clears them. The constructor runs through ButterKnife.bind in the holder's
 * constructor, so every field is set before any bind call reads it.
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
import com.android.sensu.medical.widget.AnimProgressBar;

public class PeReportAdapter$ReportViewHolder_ViewBinding implements Unbinder {
    private PeReportAdapter.ReportViewHolder target;

    @UiThread
    public PeReportAdapter$ReportViewHolder_ViewBinding(PeReportAdapter.ReportViewHolder target, View source) {
        this.target = target;

        // Each lookup is required: ButterKnife throws if the id is missing from the row or the
        // view is not of the given class, and the string names the field in that error.
        target.ivSnap = Utils.findRequiredViewAsType(source, R.id.iv_snap, "field 'ivSnap'", ImageView.class);
        target.tvReportName = Utils.findRequiredViewAsType(source, R.id.tv_report_name, "field 'tvReportName'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvReport = Utils.findRequiredViewAsType(source, R.id.tv_report, "field 'tvReport'", TextView.class);
        target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tvPercent'", TextView.class);
        target.tvShow = Utils.findRequiredViewAsType(source, R.id.tv_show, "field 'tvShow'", TextView.class);
        target.ivDownload = Utils.findRequiredViewAsType(source, R.id.iv_download, "field 'ivDownload'", ImageView.class);
        target.bar = Utils.findRequiredViewAsType(source, R.id.pgb_loading, "field 'bar'", AnimProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PeReportAdapter.ReportViewHolder target = this.target;
        // unbind can succeed only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields are, so this binding no longer holds a reference to
        // the holder.
        this.target = null;

        target.ivSnap = null;
        target.tvReportName = null;
        target.tvTime = null;
        target.tvReport = null;
        target.tvPercent = null;
        target.tvShow = null;
        target.ivDownload = null;
        target.bar = null;
    }
}
