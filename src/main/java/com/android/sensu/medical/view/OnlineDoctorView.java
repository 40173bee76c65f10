/*
 * Sets up a pull-to-refresh list for online doctors. The refresh header and footer are configured
 * on inflate, and the adapter inflates item_online_doctor rows. Both the refresh and the load-more
 * gestures fetch nothing here; each only stops the indicators after one second.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.andview.refreshview.XRefreshView;

public class OnlineDoctorView extends LinearLayout {

    private OnlineDoctorAdapter mOnlineDoctorAdapter;
    /**
     * Found and configured in onFinishInflate before its listener is set.
     */
    private XRefreshView mXRefreshView;

    public OnlineDoctorView(Context context) {
        super(context);
    }

    public OnlineDoctorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OnlineDoctorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must be looked up before initRefreshView, which configures it.
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        initRefreshView();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mOnlineDoctorAdapter = new OnlineDoctorAdapter());

        // Both gestures are handled the same way: a delayed task ends the indicator that the
        // gesture started.
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Posts a task that runs after 1000 ms and stops both indicators, so the pull-down
                // animation finishes without any data change.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Same one-second stop as refresh. No page counter is kept, so each pull-up looks
                // alike.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                    }
                }, 1000);
            }
        });

    }

    /**
     * Same settings as the insurance order list: pull-up loading without auto-load, custom header
     * and footer, release-to-load, and pull-up allowed after a load has completed.
     */
    private void initRefreshView() {
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setAutoLoadMore(false);
        mXRefreshView.setCustomHeaderView(new CustomHeader(getContext(), 1000));
        mXRefreshView.setCustomFooterView(new CustomFooterView(getContext()));
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    /**
     * Rows are inflated from item_online_doctor; binding sets nothing on them.
     */
    class OnlineDoctorAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ChildViewHolder childViewHolder = new ChildViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_online_doctor, null));
            return childViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {

            public ChildViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
