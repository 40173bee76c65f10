/*
 * A two-column department picker. The left list shows the parent departments from the
 * DepartmentRep passed in the department_data extra. The right list shows the children of the one
 * parent whose id equals mCurrentId. The two adapters share state through the activity: binding
 * the matching left row is what pushes its child list into Department1Adapter, and tapping a left
 * row only changes mCurrentId and rebinds the left list. Tapping a child opens the doctor search
 * for that child department.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.DepartmentRep;

import java.util.List;

public class SelectDepartmentActivity extends BaseActivity {

    private DepartmentRep mDepartmentRep ;
    private DepartmentAdapter mDepartmentAdapter ;
    private Department1Adapter mDepartment1Adapter ;
    /**
     * Id of the highlighted parent. It starts from the current_department_id extra, changes on
     * left-row taps, and is compared with equals against each parent's id.
     */
    private String mCurrentId ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);
        if(mTitleView != null){
            mTitleView.setTitle("选择科室");
        }
        mDepartmentRep = (DepartmentRep) getIntent().getSerializableExtra("department_data") ;
        mCurrentId = getIntent().getStringExtra("current_department_id") ;
        RecyclerView mOneRecycleView = (RecyclerView)findViewById(R.id.one_department_Recycle) ;
        mOneRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // This adapter's binding calls mDepartment1Adapter, which is assigned a few lines below.
        // Rows are bound in a layout pass after onCreate returns, so the field is already set by
        // then.
        mDepartmentAdapter = new DepartmentAdapter();
        mOneRecycleView.setAdapter(mDepartmentAdapter);

        RecyclerView mTwoRecycleView = (RecyclerView)findViewById(R.id.two_department_Recycle) ;
        mTwoRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mDepartment1Adapter = new Department1Adapter();
        mTwoRecycleView.setAdapter(mDepartment1Adapter);
    }


    public class DepartmentAdapter extends RecyclerView.Adapter{


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(SelectDepartmentActivity.this).inflate(R.layout.department_linear_item, parent, false);
            ChildViewHolder vHolder = new DepartmentAdapter.ChildViewHolder(view);
            return vHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // Left rows map one to one onto data.list, in list order.
            final DepartmentRep.DepartmentParent departmentChild = mDepartmentRep.data.list.get(position) ;
            childViewHolder.mDepartmentName.setText(departmentChild.title);
            // The matching row gets a visible marker and a white background, and its children
            // replace the right list. Every other row gets the grey background and a hidden
            // marker, which resets recycled holders. For example, with parents "1", "2", "3" and
            // mCurrentId "2", only position 1 is white and the right list shows parent "2"'s
            // children. If no id matches, the right list keeps what it had.
            if(mCurrentId.equals(departmentChild.id)){
                childViewHolder.mLeftLine.setVisibility(View.VISIBLE);
                mDepartment1Adapter.setDepartment(departmentChild.child);
                childViewHolder.mItem.setBackgroundColor(getResources().getColor(R.color.white));
            }else{
                childViewHolder.mLeftLine.setVisibility(View.INVISIBLE);
                childViewHolder.mItem.setBackgroundColor(getResources().getColor(R.color.color_f0eff4));
            }

            childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding every row moves the highlight. When the newly chosen row is bound,
                    // it also refills the right list.
                    mCurrentId = departmentChild.id ;
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Zero rows when no DepartmentRep was passed; otherwise the size of data.list.
            return mDepartmentRep==null?0:mDepartmentRep.data.list.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {

            TextView mDepartmentName;
            RelativeLayout mItem ;
            View mLeftLine ;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mItem = (RelativeLayout) itemView.findViewById(R.id.item);
                mLeftLine = (View)itemView.findViewById(R.id.left_line);
                mDepartmentName = (TextView) itemView.findViewById(R.id.department_name);
            }
        }
    }


    public class Department1Adapter extends RecyclerView.Adapter{

        /**
         * Reference to the chosen parent's child list, set by the left adapter. It stays null,
         * giving zero rows, until a matching parent row is first bound.
         */
        private List<DepartmentRep.DepartmentChild> mDepartmentChildList;

        /**
         * Called on every bind of the selected left row, so each rebind of that row also refreshes
         * the right list.
         */
        public void setDepartment(List<DepartmentRep.DepartmentChild> departmentChildList){
            mDepartmentChildList = departmentChildList ;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(SelectDepartmentActivity.this).inflate(R.layout.department1_linear_item, parent, false);
            ChildViewHolder vHolder = new ChildViewHolder(view);
            return vHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            final DepartmentRep.DepartmentChild departmentChild = mDepartmentChildList.get(position) ;
            childViewHolder.mDepartmentName.setText(departmentChild.title);
            childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens FindDoctorActivity for the tapped child department with a slide-in
                    // from the right. This picker is not finished, so it stays on the back stack.
                    startActivity(new Intent(SelectDepartmentActivity.this,FindDoctorActivity.class)
                            .putExtra("department_id",departmentChild.id));
                    overridePendingTransition(R.anim.in_right,R.anim.anim_no);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDepartmentChildList==null?0:mDepartmentChildList.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {

            TextView mDepartmentName;
            LinearLayout mItem ;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mItem = (LinearLayout) itemView.findViewById(R.id.item);
                mDepartmentName = (TextView) itemView.findViewById(R.id.department_name);
            }
        }
    }
}
