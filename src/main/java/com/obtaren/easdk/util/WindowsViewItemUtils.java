/*
 * Walks an activity's view tree down from the window's decor view and reports each WebView it
 * finds. Each one becomes a map with viewType "webView", its current url and an empty title. The
 * traversal helper returns views in depth-first pre-order without duplicates.
 */
package com.obtaren.easdk.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindowsViewItemUtils {

    public static List<Map<String, String>> activityChild(Activity act){
        List<Map<String, String>> webViewList = new ArrayList<Map<String, String>>();
        View v = act.getWindow().getDecorView();
        List<View> viewList = activityChild(v,false);
        for (View view:viewList) {
            if (view instanceof WebView){
                //$url	H5 URL  String
                String url = ((WebView) view).getUrl();
                Map<String,String> itemMap = new HashMap<String, String>();
                itemMap.put("viewType","webView");
                itemMap.put("url",url);
                itemMap.put("title","");
                webViewList.add(itemMap);
            }
        }
        return webViewList;
    }

    /**
     * isContainsThis decides whether v itself stays in the result, and recursive calls pass true
     * so each subtree keeps its root. For a decor D with children A (holding A1) and B, the top
     * call builds [D, A, A1, B] and then drops D, giving [A, A1, B].
     */
    public static List<View> activityChild(View v,boolean isContainsThis){
        List<View> viewList = new ArrayList<View>();
        // 如果 v不在当前容器内
        if (!viewList.contains(v)){
            viewList.add(v);
        }
        if (v instanceof ViewGroup){
            for (int t=0;t < ((ViewGroup) v).getChildCount();t++){
                View child = ((ViewGroup) v).getChildAt(t);
                if (!viewList.contains(child)){
                    // 当前容器不包含子视图则添加
                    viewList.add(child);
                }
                List<View> addViewList = activityChild(child,true);
                for (View s:addViewList) {
                    // 如果容器中包含此子视图，则不添加
                    if (!viewList.contains(s)){
                        viewList.add(s);
                    }
                }
            }
        }
        // 如果不包含“当前”View，移除当前View
        if (!isContainsThis){
            viewList.remove(v);
        }

        return viewList;
    }
}
