/*
 * Lets the user choose a department from a four-column grid of popular departments and a vertical
 * list of department groups, both filled from one v2_hotDepartment response. onCreate sets up both
 * RecyclerViews with scrolling disabled in their layout managers, then sends the request. The
 * popular items go to HotDepartmentAdapter, while the whole response is kept in mDepartmentRep and
 * read by the inner DepartmentAdapter. A group's "more" view opens SelectDepartmentActivity with
 * the full response and that group's id.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.HotDepartmentAdapter;
import com.android.sensu.medical.manager.CustomGridLayoutManager;
import com.android.sensu.medical.manager.CustomLinearLayoutManager;
import com.android.sensu.medical.response.DepartmentRep;
import com.android.sensu.medical.utils.NetworkUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.view.DepartmentMarkersView;
import com.android.sensu.medical.widget.GridSpacingItemDecoration;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HotDepartmentActivity extends BaseActivity{

    /**
     * Extra keys read by SelectDepartmentActivity: the chosen group's id and the full department
     * response.
     */
    public static final String CURRENT_DEPARTMENT_ID="current_department_id";
    public static final String DEPARTMENT_DATA="department_data";

    private HotDepartmentAdapter mHotDepartmentAdapter;
    private DepartmentAdapter mDepartmentAdapter;
    /**
     * Null until a successful response, so the group list shows zero rows until then.
     */
    private DepartmentRep mDepartmentRep;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_department);
        // The title is set only when BaseActivity provides a title view.
        if(mTitleView!=null){
            mTitleView.setTitle("选择科室");
        }

        RecyclerView hotDepartmentRecycler=findViewById(R.id.hot_department_recycler);
        // Four columns, matching the column count given to GridSpacingItemDecoration just below.
        CustomGridLayoutManager departmentLayoutManager=new CustomGridLayoutManager(this,4);
        departmentLayoutManager.setScrollEnabled(false);
        hotDepartmentRecycler.setLayoutManager(departmentLayoutManager);
        hotDepartmentRecycler.addItemDecoration(new GridSpacingItemDecoration(4,1,false));
        hotDepartmentRecycler.setAdapter(mHotDepartmentAdapter=new HotDepartmentAdapter(this));

        RecyclerView departmentRecycler=findViewById(R.id.department_recycler);
        CustomLinearLayoutManager departmentLayoutManager2=new CustomLinearLayoutManager(this);
        departmentLayoutManager2.setScrollEnabled(false);
        departmentRecycler.setLayoutManager(departmentLayoutManager2);
        departmentRecycler.setAdapter(mDepartmentAdapter=new DepartmentAdapter());

        v2_hotDepartment();
    }

    /**
     * 获取热门科室
     */
    private void v2_hotDepartment(){

        // Without a network, a toast is shown and both lists stay empty.
        if(!NetworkUtils.isAvailable()){
            PromptUtils.showToast(R.string.no_net);
            return;
        }

        ApiManager.getApiService()
                .v2_hotDepartment()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DepartmentRep>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast("获取科室失败，请稍后重试");
                    }

                    @Override
                    public void onNext(DepartmentRep rep) {
                        // A non-"0" errCode leaves both lists empty. Network errors are reported
                        // by onError.
                        if(!rep.errCode.equals("0")){
                            return;
                        }
                        // The response is stored before notifyDataSetChanged so that getItemCount
                        // and onBindViewHolder read the new list.
                        mHotDepartmentAdapter.setDepartment(rep.data.hot);
                        mDepartmentRep=rep;
                        mDepartmentAdapter.notifyDataSetChanged();
                    }
                });
    }

    class DepartmentAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item is not attached to the RecyclerView here.
            return new ChildViewHolder(
                    LayoutInflater.from(HotDepartmentActivity.this).inflate(R.layout.department_vertical_mark_item,null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder=(ChildViewHolder)holder;

            // Binding runs only for positions below getItemCount, which is zero until
            // mDepartmentRep is set, so it is never null here.
            final DepartmentRep.DepartmentParent departmentParent=mDepartmentRep.data.list.get(position);

            childViewHolder.mDepartmentGroupName.setText(departmentParent.title);
            childViewHolder.mDepartmentMarkersView.setMarkers(departmentParent.child);
            // A new listener is set on each bind, replacing the one left by the row this holder
            // showed before; it captures this position's group.
            childViewHolder.mDepartmentMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole response goes into the intent, so DepartmentRep must be
                    // Serializable or Parcelable for putExtra to accept it.
                    startActivity(new Intent(HotDepartmentActivity.this,SelectDepartmentActivity.class)
                            .putExtra(DEPARTMENT_DATA,mDepartmentRep)
                            .putExtra(CURRENT_DEPARTMENT_ID,departmentParent.id));
                    overridePendingTransition(R.anim.in_right,R.anim.anim_no);
                }
            });

        }

        @Override
        public int getItemCount() {
            // One row per department group; for example a response with 5 groups gives 5 rows.
            return mDepartmentRep==null?0:mDepartmentRep.data.list.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder{

            TextView mDepartmentGroupName;
            TextView mDepartmentMore;
            DepartmentMarkersView mDepartmentMarkersView;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mDepartmentGroupName=itemView.findViewById(R.id.department_group_name);
                mDepartmentMore=itemView.findViewById(R.id.department_more);
                mDepartmentMarkersView=itemView.findViewById(R.id.markers_view);

            }

        }

    }

}
