/*
 * Lists Contract entries with delete, edit and select controls, and passes those actions to an
 * OnOperateContract listener. The selected flag lives on each Contract, so the selector click
 * clears every entry, marks one and redraws all rows, leaving at most one selected. Row taps reach
 * onSelect only when the adapter was built with editMode true.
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
import com.android.sensu.medical.response.Contract;

import java.util.List;

public class ContractAdapter extends RecyclerView.Adapter<ContractAdapter.ContractViewHolder> {
    private Context context;
    private List<Contract> list;
    private OnOperateContract onOperateContract;
    private boolean editMode;



    public ContractAdapter(
            boolean editMode,
            List<Contract> list,
            Context context,
            OnOperateContract onOperateContract) {
        this.editMode = editMode;
        this.list = list;
        this.context = context;
        this.onOperateContract = onOperateContract;
    }

    /**
     * With no list held, the given list is kept by reference; otherwise its items are copied into
     * the held list, which is cleared first when add is false. Passing null once a list is held
     * throws NullPointerException from addAll.
     */
    public void setList(List<Contract> list, boolean add) {
        if (this.list == null) {
            this.list = list;
        } else {
            if (!add) {
                this.list.clear();
            }
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ContractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContractViewHolder(LayoutInflater
                .from(context)
                .inflate(R.layout.item_contract, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContractViewHolder holder, int position) {
        // The selector is hidden on every bind; its selected state still mirrors bean.selected.
        holder.tvSelector.setVisibility(View.GONE);
        Contract bean = list.get(position);
        holder.tvSelector.setSelected(bean.selected);
        holder.tvName.setText(bean.getName());
        holder.tvPhone.setText(bean.getPhone());

        // Each control carries its Contract as a tag, and the listeners read the tag instead of a
        // captured position, so they act on whatever bean the holder last bound.
        holder.ivDelete.setTag(bean);
        holder.ivDelete.setOnClickListener(v -> {
            if (onOperateContract != null) {
                onOperateContract.delete((Contract) v.getTag());
            }
        });

        holder.rvEdit.setTag(bean);
        holder.rvEdit.setOnClickListener(v -> {
            if (onOperateContract != null) {
                onOperateContract.edit((Contract) v.getTag());
            }
        });

        holder.tvSelector.setTag(bean);
        holder.tvSelector.setOnClickListener(v -> {
            clearSelection();
            ((Contract) v.getTag()).selected = true;
            notifyDataSetChanged();
        });
        holder.itemView.setTag(bean);
        holder.itemView.setOnClickListener(v -> {
            if (editMode && onOperateContract != null) {
                onOperateContract.onSelect((Contract) v.getTag());
            }
        });
    }

    private void clearSelection() {
        if (list == null) {
            return;
        }
        for (Contract contract : list) {
            contract.selected = false;
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ContractViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_selector)
        ImageView tvSelector;
        @BindView(R.id.tv_report_name)
        TextView tvName;
        @BindView(R.id.tv_time)
        TextView tvPhone;
        @BindView(R.id.iv_delete)
        ImageView ivDelete;
        @BindView(R.id.rv_edit)
        ImageView rvEdit;

        ContractViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Callbacks for the row's delete and edit icons and, in edit mode, for a row tap.
     */
    public interface OnOperateContract {
        void delete(Contract bean);

        void edit(Contract bean);

        void onSelect(Contract bean);
    }
}
