/*
 * Shows hot search keywords as tappable labels. A tap does not search by itself: it broadcasts the
 * keyword through WatchedImp under IssueKey.KEYWORD, and whatever watchers are registered for that
 * key react to it. The rows map one to one onto the entries of the KeywordRep given to
 * setHotSearch.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.response.KeywordRep;

public class HotSearchAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private KeywordRep mKeywordRep;

    public HotSearchAdapter(Context context) {
        mContext = context;
    }

    public void setHotSearch(KeywordRep keywordRep){
        mKeywordRep = keywordRep;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.hot_search_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        // Position indexes straight into data, so getItemCount and this lookup must read the same
        // list.
        final KeywordRep.KeywordData keywordData =mKeywordRep.data.get(position);
        viewHolder.mName.setText(keywordData.keyword);
        viewHolder.mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Watchers receive the raw keyword string as the payload.
                WatchedImp.getInstance().notifyWatchers(IssueKey.KEYWORD,keywordData.keyword);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows until setHotSearch has supplied a response.
        return mKeywordRep == null ? 0 : mKeywordRep.data.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView mName;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mName=itemView.findViewById(R.id.name);
        }
    }
}
