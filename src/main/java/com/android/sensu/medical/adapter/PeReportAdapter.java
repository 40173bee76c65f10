/*
 * Lists PE reports with a title, upload date and cover, and shows per-row controls that depend on
 * each report's state. States 0 and 3 show a download icon, state 1 shows a progress bar and a
 * percentage, and state 2 shows read and view buttons. Taps go to the IReadingReport callbacks.
 * updateViewByUrl moves matching reports between these states and refreshes only the rows that
 * changed.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.PEReport;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.widget.AnimProgressBar;

import java.util.List;

public class PeReportAdapter extends RecyclerView.Adapter<PeReportAdapter.ReportViewHolder> {

    /**
     * Held by reference. setList swaps the list, and updateViewByUrl changes the state of its
     * elements in place.
     */
    private List<PEReport> list;
    private Context context;
    private IReadingReport iReadingReport;

    public PeReportAdapter(List<PEReport> list, Context context, IReadingReport iReadingReport) {
        this.list = list;
        this.context = context;
        this.iReadingReport = iReadingReport;
    }

    public void setList(List<PEReport> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pe_report,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        PEReport report = list.get(position);
        holder.tvReportName.setText(report.getTitle());
        // The label is followed by the upload time as formatted by DateFormatUtils.
        holder.tvTime.setText(String.format("上传日期：%s", DateFormatUtils.getDateTimeToString(report.getUpload_at())));
        ImageUtils.loadImageView(context,report.getCover(), holder.ivSnap);
        // Each report is stored as the view's tag, so a listener reads the report currently bound
        // to that view rather than one captured from an earlier binding.
        holder.tvReport.setTag(report);
        holder.tvReport.setOnClickListener(v -> {
            PEReport data = (PEReport) v.getTag();
            iReadingReport.read(data);
        });
        holder.tvShow.setTag(report);
        holder.tvShow.setOnClickListener(v -> {
            PEReport data = (PEReport) v.getTag();
            // view is called only for state 2; in other states the tap does nothing, and tvShow is
            // hidden in those states anyway.
            if (data.getState() == 2){
                iReadingReport.view(data);
            }
        });
        holder.ivDownload.setTag(report);
        holder.ivDownload.setOnClickListener(v -> {
            PEReport data = (PEReport) v.getTag();
            iReadingReport.download(data);
        });
        // Each branch sets all five views, because holders are reused. A state outside 0 to 3
        // leaves whatever visibility the previous binding set.
        if (report.getState() == 0 || report.getState() == 3){
            holder.ivDownload.setVisibility(View.VISIBLE);
            holder.tvPercent.setVisibility(View.GONE);
            holder.tvShow.setVisibility(View.GONE);
            holder.tvReport.setVisibility(View.GONE);
            holder.bar.setVisibility(View.GONE);
        }else if (report.getState() == 1){
            holder.ivDownload.setVisibility(View.GONE);
            holder.tvPercent.setVisibility(View.VISIBLE);
            holder.tvShow.setVisibility(View.GONE);
            holder.tvReport.setVisibility(View.GONE);
            holder.bar.setVisibility(View.VISIBLE);
            // The same percent drives the bar and the text; for example 45 gives bar progress 45
            // and the text "45%".
            holder.bar.setProgress(report.getPercent());
            holder.tvPercent.setText(report.getPercent() + "%");
        }else if (report.getState() == 2){
            holder.ivDownload.setVisibility(View.GONE);
            holder.tvPercent.setVisibility(View.GONE);
            holder.tvShow.setVisibility(View.VISIBLE);
            holder.tvReport.setVisibility(View.VISIBLE);
            holder.bar.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * A static nested class, so it holds no reference to the adapter.
     */
    static class ReportViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.iv_snap)
        ImageView ivSnap;
        @BindView(R.id.tv_report_name)
        TextView tvReportName;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_report)
        TextView tvReport;
        @BindView(R.id.tv_percent)
        TextView tvPercent;
        @BindView(R.id.tv_show)
        TextView tvShow;
        @BindView(R.id.iv_download)
        ImageView ivDownload;
        @BindView(R.id.pgb_loading)
        AnimProgressBar bar;
        ReportViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through PeReportAdapter$ReportViewHolder_ViewBinding.
            ButterKnife.bind(this,itemView);
        }
    }

    /**
     * Every report whose src equals src is updated, not only the first. isdelete takes priority
     * over isdownloaded, and isdownloaded over progress. Example: isdelete false and isdownloaded
     * true give state 2, store filePath and record it with UserManager.setDownloadPDF keyed by
     * src. percent and filePath are used only in their own branches. list must be non-null.
     */
    public void updateViewByUrl(String src,String filePath,boolean isdownloaded,int percent,boolean isdelete){
        for (int i = 0; i< list.size(); i++){
            PEReport report = list.get(i);
            if (report.getSrc().equals(src)){
               if (isdelete){
                   report.setState(3);
               }else if (isdownloaded){
                   report.setState(2);
                   report.setFilePath(filePath);
                   UserManager.setDownloadPDF(src, report.getFilePath());
               }else {
                   report.setState(1);
                   report.setPercent(percent);
               }
                // Only the matched rows are rebound, not the whole list.
                notifyItemChanged(i);
            }
        }
    }

    /**
     * read is called from tvReport, download from ivDownload, and view from tvShow only when a
     * report is in state 2.
     */
    public interface IReadingReport{
        void read(PEReport report);
        void download(PEReport report);
        void view(PEReport report);
    }
}
