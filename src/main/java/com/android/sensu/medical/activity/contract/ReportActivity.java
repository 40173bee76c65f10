/*
 * Lists PE reports fetched from the V3 API and marks those already saved on the device.
 * PeReportAdapter calls back into read, download and view through IReadingReport. loadData chooses
 * its request by orderId, so initSelfView must set that field first. Downloads run on OkHttp
 * threads and post progress, completion and failure to the adapter on the UI thread through
 * updateViewByUrl, keyed by the report's src URL.
 */
package com.android.sensu.medical.activity.contract;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.PeReportAdapter;
import com.android.sensu.medical.base.BaseFragmentActivity;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.PEReport;
import com.android.sensu.medical.response.ReportResultRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.download.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 体检报告: the PE report list, for all orders or, with ORDER_ID (an Integer extra), for one order.
 * Reports are downloaded as PDF files into the app's files and opened from there.
 */
public class ReportActivity extends BaseFragmentActivity implements PeReportAdapter.IReadingReport {

    public static final String INTENT_ORDER_ID = "ORDER_ID";

    /**
     * Being static, this one client is shared by all downloads and outlives the activity, so an
     * enqueued download keeps running after the screen closes.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @BindView(R.id.rv_report_list)
    RecyclerView rvReportList;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    /**
     * Shared with the adapter, which reads it directly; loadData refills it in place so the
     * adapter's reference stays valid.
     */
    private final List<PEReport> list = new ArrayList<>();
    private PeReportAdapter adapter;
    /**
     * 0 when the screen is opened without an order, which lists the reports of all orders.
     */
    private int orderId;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_pe_report;
    }

    @Override
    protected void initSelfView() {
        setMyTitle("体检报告");
        // A missing extra gives 0, which loadData takes as the list of all orders.
        orderId = getIntent().getIntExtra(INTENT_ORDER_ID, 0);

        rvReportList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PeReportAdapter(list, this, this);
        rvReportList.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        ApiServiceV3 api = ApiManager.create(ApiServiceV3.class);
        // An orderId of 0 picks the overload without an order; any other value, say 42, asks only
        // for the reports of order 42.
        Observable<ReportResultRep> request = orderId == 0
                ? api.getReportList(UserManager.getHeadAccessToken())
                : api.getReportList(UserManager.getHeadAccessToken(), orderId);
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<ReportResultRep>() {
                    @Override
                    public void onSuccess(ReportResultRep rep) {
                        // A failed reply, or one without items, leaves the current list unchanged
                        // and only shows the server message.
                        if (!rep.isSuccess() || rep.data == null || rep.data.items == null) {
                            PromptUtils.showToast(rep.errMsg);
                            return;
                        }
                        // Reports saved earlier show as downloaded (2), or as deleted (3) when
                        // their file is gone.
                        HashMap<String, String> saved = UserManager.getDownloadPDF();
                        for (PEReport report : rep.data.items) {
                            // Saved paths are keyed by the report's src URL; a report with no
                            // entry keeps the state it arrived with.
                            String path = saved == null ? null : saved.get(report.getSrc());
                            if (path != null) {
                                report.setFilePath(path);
                                report.setState(new File(path).exists() ? 2 : 3);
                            }
                        }
                        list.clear();
                        list.addAll(rep.data.items);
                        adapter.notifyDataSetChanged();
                        // Only a successful load with zero items shows the empty hint; a failed
                        // load never changes it.
                        tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Opens the report's online address.
     */
    @Override
    public void read(PEReport report) {
        startView(new Intent(Intent.ACTION_VIEW, Uri.parse(report.getSrc())));
    }

    @Override
    public void download(PEReport report) {
        final String src = report.getSrc();
        // The file name comes from the URL's hash, so downloading the same report again writes
        // over the same file; a src whose hashCode is -123 is saved as report/123.pdf.
        final File file = new File(new File(getFilesDir(), "report"), Math.abs(src.hashCode()) + ".pdf");
        // Before the request starts, the row is reset to no path, not finished, 0 and no error.
        adapter.updateViewByUrl(src, null, false, 0, false);
        CLIENT.newCall(new Request.Builder().url(src).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadFailed(src, file);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        downloadFailed(src, file);
                        return;
                    }
                    long total = body.contentLength();
                    file.getParentFile().mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int shown = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Progress is posted only when the whole percent changes.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != shown) {
                                shown = percent;
                                runOnUiThread(() -> adapter.updateViewByUrl(src, null, false, percent, false));
                            }
                        }
                    }
                    // This runs only after the streams are closed, so the file is complete when
                    // the row gets its path and 100.
                    runOnUiThread(() -> adapter.updateViewByUrl(src, file.getAbsolutePath(), true, 100, false));
                } catch (IOException e) {
                    // Any read or write error, including one raised while the streams are closing,
                    // deletes the partial file through downloadFailed.
                    downloadFailed(src, file);
                }
            }
        });
    }

    private void downloadFailed(String src, File file) {
        // Removes any partly written file so a later exists() check does not count it. This runs
        // on the network thread; only the view update goes to the UI thread.
        file.delete();
        runOnUiThread(() -> {
            adapter.updateViewByUrl(src, null, false, 0, true);
            PromptUtils.showToast("下载失败，请重试");
        });
    }

    /**
     * Opens the downloaded PDF in another app through the FileProvider.
     */
    @Override
    public void view(PEReport report) {
        // The report must already have a file path when view is called; a null path throws from
        // the File constructor.
        Uri uri = FileProvider.getUriForFile(this, PermissionUtil.getFileProviderAuthority(),
                new File(report.getFilePath()));
        startView(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /**
     * Used both for the online URL and for the PDF, so a device with no app for either shows a
     * toast instead of crashing.
     */
    private void startView(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PromptUtils.showToast("没有可以打开报告的应用");
        }
    }
}
