package com.obtaren.easdk.view.tag;

import android.support.v4.app.Fragment;

/**
 * The page-selection fragment of the tag screen. TagSettingActivity listens to it through
 * FragmentClickEvent.
 */
public class TagFragmentSelect extends Fragment {

    public interface FragmentClickEvent {
        void onFragmentClickPage();

        void onFragmentClickItem();
    }
}
