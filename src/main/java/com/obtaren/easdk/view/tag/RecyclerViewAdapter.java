/*
 * Shows one row per map in the given list, filling the recyclerview_item layout with the map's
 * "viewType", "title" and "url" values; a missing key leaves that text empty. Each holder finds
 * its views once, when it is created, and a null list shows no rows.
 */
package com.obtaren.easdk.view.tag;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtaren.easdk.R;

import java.util.List;
import java.util.Map;

/**
 * 页面可点击元素
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {

    private Context context;
    /**
     * Kept as the same list that was passed in; later changes to it only show after the adapter is
     * notified.
     */
    private List<Map<String,String>> viewInfo;

    public RecyclerViewAdapter(Context context, List<Map<String, String>> viewInfo) {
        this.context = context;
        this.viewInfo = viewInfo;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated with the parent so the parent's layout params apply, but not attached, since
        // RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.recyclerview_item, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder viewHolder, int i) {
        if (viewInfo != null) {
            Map<String,String> map = viewInfo.get(i);
            String type = map.get("viewType");
            String title = map.get("title");
            String url = map.get("url");
            viewHolder.textViewType.setText(type);
            viewHolder.textViewTitle.setText(title);
            viewHolder.textViewUrl.setText(url);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives 0, and an empty list gives its size, which is also 0, so this is the
        // same as returning the size whenever the list is non-null.
        if (viewInfo != null && viewInfo.size() >= 1) {
            return viewInfo.size();
        }
        return 0;
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView textViewType;
        private TextView textViewTitle;
        private TextView textViewUrl;
        private CheckBox checkBox;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            initView();
        }

        private void initView(){
            textViewTitle = mView.findViewById(R.id.view_title);
            textViewType = mView.findViewById(R.id.view_type);
            textViewUrl = mView.findViewById(R.id.view_url);
            checkBox = mView.findViewById(R.id.view_checkbox);
        }
    }

}
