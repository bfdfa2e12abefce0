/*
 * Hosts the tagging screen: it reads "url" and "h5" from the launching intent, where
 * PageTagManager's icon tap puts them, and adds a TagFragmentSetting built from them to
 * fragment_container. As the FragmentClickEvent of TagFragmentSelect, it switches back to the
 * setting fragment on a page click and ignores item clicks. The back image finishes the activity.
 */
package com.obtaren.easdk.view.tag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.obtaren.easdk.R;
import com.obtaren.easdk.util.LogUtils;

public class TagSettingActivity extends FragmentActivity implements TagFragmentSelect.FragmentClickEvent{

    private final static String TAG = "TagSettingActivity";

    private Fragment setting;
    private Fragment select;
    private FragmentManager fManager;
    private String url;
    private String h5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ea_activity_tag);

        url = getIntent().getStringExtra("url");
        h5 = getIntent().getStringExtra("h5");
        Log.i(TAG,"url = " + url + "; h5 = " + h5);
        fManager = getSupportFragmentManager();
        FragmentTransaction transaction = fManager.beginTransaction();
        setting = new TagFragmentSetting(url, h5);
        transaction.add(R.id.fragment_container, setting);
        transaction.show(setting);
        transaction.commit();

        ImageView back = findViewById(R.id.tag_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onFragmentClickPage() {
        LogUtils.i(TAG,"onFragmentClickPage");
        FragmentTransaction transaction = fManager.beginTransaction();
        // select is hidden only when it is set; setting is refreshed with the intent values before
        // it is shown again.
        if (select != null) {
            transaction.hide(select);
        }
        ((TagFragmentSetting)setting).setData(url,h5);
        transaction.show(setting);
        transaction.commit();
    }

    @Override
    public void onFragmentClickItem() {

    }
}
