package com.obtaren.easdk.view.tag;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtaren.easdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择标注对象
 */
public class TagFragmentSelect extends Fragment {

    /**
     * Lists what can be tagged on the page: the page itself first, then its H5 page when there is
     * one. Tapping the first row calls onFragmentClickPage, any other row onFragmentClickItem, on
     * the activity that hosts this fragment.
     */
    private final static String TAG = "TagFragmentSelect";

    public interface FragmentClickEvent {
        void onFragmentClickPage();

        void onFragmentClickItem();
    }

    private FragmentClickEvent clickEvent;
    private RecyclerView recyclerView;

    private String url;
    private String h5;

    public TagFragmentSelect() {

    }

    /**
     * Only the no-arg constructor runs when the system recreates the fragment, so url and h5 are
     * null then.
     */
    public TagFragmentSelect(String url, String h5) {
        this.url = url;
        this.h5 = h5;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity, TagSettingActivity, receives the clicks.
        if (context instanceof FragmentClickEvent) {
            clickEvent = (FragmentClickEvent) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View contentView = inflater.inflate(R.layout.ea_tag_view, container, false);
        // The tag name is entered in TagFragmentSetting, so the name field is not shown here.
        contentView.findViewById(R.id.page_tag).setVisibility(View.GONE);

        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> activityMap = new HashMap<>();
        activityMap.put("viewType", "activity");
        activityMap.put("url", url);
        activityMap.put("title", "");
        list.add(activityMap);
        if (h5 != null && !h5.isEmpty()) {
            Map<String, String> h5Map = new HashMap<>();
            h5Map.put("viewType", "webView");
            h5Map.put("url", h5);
            h5Map.put("title", "");
            list.add(h5Map);
        }

        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new RecyclerViewAdapter(getContext(), list));
        // Each row gets its click listener when it is attached, since the adapter sets none.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRowClick(recyclerView.getChildAdapterPosition(v));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setOnClickListener(null);
            }
        });
        return contentView;
    }

    private void onRowClick(int position) {
        Log.i(TAG, "onRowClick position = " + position);
        if (clickEvent == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == 0) {
            clickEvent.onFragmentClickPage();
        } else {
            clickEvent.onFragmentClickItem();
        }
    }
}
