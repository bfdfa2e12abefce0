/*
 * Puts a draggable floating icon over the host app and turns a tap on it into a tagging screen.
 * init builds the icon with the FloatWindow library under the tag "iconView", and every later
 * show, hide and destroy call looks it up by that tag. A tap hides the icon, reads the current
 * activity from ActivityLifeManager and the first child entry from
 * WindowsViewItemUtils.activityChild, and starts TagSettingActivity with both. A dialog path,
 * showCustomizeDialog, lists the activity and its children and uploads a page-view event built by
 * getPostData. ActivityLifeManager must be initialized first, or the current activity is null.
 */
package com.obtaren.easdk.view.tag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.R;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.NetworkCommUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.obtaren.easdk.util.WindowsViewItemUtils;
import com.obtaren.easdk.view.collect.ActivityLifeManager;
import com.raizlabs.android.dbflow.StringUtils;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.Screen;
import com.yhao.floatwindow.ViewStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面标注
 */
public class PageTagManager {

    private final static String TAG = "PageTagManager";
    private final static String UPLOAD_URL = "/push/sdk/pageview/upload";

    private static PageTagManager sInstance;

    /**
     * new Handler() binds to the looper of the thread that first calls getInstance, so that first
     * call must come from a thread with a looper, such as the main thread; the delayed keyboard
     * request in showCustomizeDialog runs there.
     */
    private Handler handler = new Handler();

    public static PageTagManager getInstance() {
        if (null == sInstance) {
            synchronized (PageTagManager.class) {
                if (sInstance == null) {
                    sInstance = new PageTagManager();
                }
            }
        }
        return sInstance;
    }

    private PageTagManager() {
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton holds no activity; it also serves
        // as the context for the icon, the intent and the input method service.
        mContext = context.getApplicationContext();

        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.ea_tag_icon);
        // The icon is square, 20% of the screen width on each side, and starts 80% of the screen
        // width across and 30% of the screen height down; it is not shown on the desktop.
        FloatWindow.with(mContext)
                .setView(imageView)
                .setWidth(Screen.width, 0.2f)                    //设置控件宽高
                .setHeight(Screen.width, 0.2f)
                .setX(Screen.width, 0.8f)                        //设置控件初始位置
                .setY(Screen.height, 0.3f)
                .setMoveType(3, 100, -100)
                .setMoveStyle(500, new BounceInterpolator())
                .setViewStateListener(mViewStateListener)    //监听悬浮控件状态改变
                .setPermissionListener(mPermissionListener)  //监听权限申请结果
                .setDesktopShow(false)
                .setTag("iconView")
                .build();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindow.get("iconView").hide();
                List<Map<String,String>> list = WindowsViewItemUtils.activityChild(ActivityLifeManager.getInstance().getActivity());
                Intent intent = new Intent(mContext,TagSettingActivity.class);
                // The page is identified by the current activity's canonical class name, the same
                // key ActivityLifeManager compares when counting page views.
                String url = ActivityLifeManager.getInstance().getActivity().getClass().getCanonicalName();
                String h5 = "";
                // The list may be null or empty, in which case h5 stays an empty string; otherwise
                // only the "url" of the first entry is passed on.
                if(list!=null && list.size()>0){
                    h5 = list.get(0).get("url");
                }
                Log.d(TAG,"url = " + url + "; eventName = " + h5);
                intent.putExtra("url",url);
                intent.putExtra("h5",h5);
                // Needed because the activity is started from the application context rather than
                // from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 释放内存，清除悬浮球
     */
    public void release(){
        // Removes the icon built in init; init has to run again before the icon can show after
        // this.
        FloatWindow.destroy("iconView");
    }

    /**
     * Both listeners only log; neither the permission result nor any icon state change alters
     * behavior.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "onSuccess");
        }

        @Override
        public void onFail() {
            Log.d(TAG, "onFail");
        }
    };

    private ViewStateListener mViewStateListener = new ViewStateListener() {
        @Override
        public void onPositionUpdate(int x, int y) {
            Log.d(TAG, "onPositionUpdate: x=" + x + " y=" + y);
        }

        @Override
        public void onShow() {
            Log.d(TAG, "onShow");
        }

        @Override
        public void onHide() {
            Log.d(TAG, "onHide");
        }

        @Override
        public void onDismiss() {
            Log.d(TAG, "onDismiss");
        }

        @Override
        public void onMoveAnimStart() {
            Log.d(TAG, "onMoveAnimStart");
        }

        @Override
        public void onMoveAnimEnd() {
            Log.d(TAG, "onMoveAnimEnd");
        }

        @Override
        public void onBackToDesktop() {
            Log.d(TAG, "onBackToDesktop");
        }
    };


    /**
     * recyclerView, recyclerAdapter and editTextTag are replaced on each showCustomizeDialog call;
     * the confirm listener reads editTextTag when clicked, so it sees the latest dialog's field.
     */
    private Context mContext;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter recyclerAdapter;
    private EditText editTextTag;

    /**
     * 展示页面标注dialog
     */
    private void showCustomizeDialog() {
        // The title, the dialog builder and the inflater all use the current activity as context,
        // since an AlertDialog has to be shown from an activity.
        TextView title = new TextView(ActivityLifeManager.getInstance().getActivity());
        List<Map<String,String>> list = WindowsViewItemUtils.activityChild(ActivityLifeManager.getInstance().getActivity());
        title.setText("标注页面");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);

        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(ActivityLifeManager.getInstance().getActivity());
        View dialogView = LayoutInflater.from(ActivityLifeManager.getInstance().getActivity()).inflate(R.layout.ea_tag_view, null);
        customizeDialog.setCustomTitle(title);
        customizeDialog.setView(dialogView);

        // Row 0 is always the activity itself, with viewType "activity", its class name and its
        // title; child entries from activityChild follow in their order, so an activity with two
        // children gives three rows.
        List<Map<String,String>> recycList = new ArrayList<>();
        Map<String,String> activityMap = new HashMap<>();
        activityMap.put("viewType", "activity");
        activityMap.put("url", ActivityLifeManager.getInstance().getActivity().getClass().getCanonicalName());
        activityMap.put("title",ActivityLifeManager.getInstance().getActivity().getTitle().toString());

        recycList.add(activityMap);
        if(list!=null && list.size()>0){
            recycList.addAll(list);
        }
        recyclerView = dialogView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerAdapter = new RecyclerViewAdapter(mContext, recycList);
        recyclerView.setAdapter(recyclerAdapter);
        editTextTag = dialogView.findViewById(R.id.page_tag);
        // Both buttons bring the floating icon back with show().
        customizeDialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                FloatWindow.get("iconView").show();
            }
        });
        customizeDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FloatWindow.get("iconView").show();
                // The typed text becomes the event alias and is sent as is, even when empty; the
                // content holds only "$url" with the current class name.
                String text = editTextTag.getText().toString();
                Map<String, Object> content = new HashMap<>();
                content.put("$url", ActivityLifeManager.getInstance().getActivity().getClass().getCanonicalName());
                pageViewUpload(text, content);
            }
        });
        customizeDialog.show();

        // The keyboard request is posted 300 ms after show(), through the handler created with the
        // singleton.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(editTextTag);
            }
        }, 300);
    }

    /**
     * 显示输入法方法
     *
     * @param editText
     */
    public void showKeyboard(EditText editText) {
        // A null field does nothing. Focusability is set before requestFocus so the edit text can
        // take focus, and only then is the input method asked to show, with no flags.
        if (editText != null) {
            //设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            //请求获得焦点
            editText.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    /**
     * Builds a one-event payload: the login token, the user id stored in preferences under "xwho",
     * and an event whose xwhat is "$pageview" with the given alias and content. Returns null when
     * no user id is stored, so nothing is uploaded before one exists. It also returns null when
     * fastjson throws while serializing, and then the throwable is only logged.
     */
    private String getPostData(String alias, Map<String, Object> content) {
        PageViewUploadBean uploadBean = new PageViewUploadBean();
        uploadBean.setToken(LoginManager.getToken());
        String userID = PreferencesUtils.getString(ContextManager.getContext(), "xwho", "");
        LogUtils.d(TAG,"userID = " + userID);
        if(StringUtils.isNullOrEmpty(userID)){
            LogUtils.e(TAG,"userID is empty");
            return null;
        }
        uploadBean.setUserId(userID);
        PageViewUploadBean.TagEventBean item = new PageViewUploadBean.TagEventBean();
        item.setXwhat("$pageview");
        item.setAlias(alias);
        item.setXcontext(content);
        List<PageViewUploadBean.TagEventBean> list = new ArrayList<>();
        list.add(item);

        uploadBean.setEvents(list);
        try {
            return JSON.toJSONString(uploadBean);
        } catch (Throwable t) {
            LogUtils.e(TAG, "Page getPostData:", t);
        }
        return null;
    }

    /**
     * The target is the configured base URL plus UPLOAD_URL. Success and failure are only logged.
     * Without post data nothing is sent.
     */
    private void pageViewUpload(final String alias, Map<String, Object> content) {

        final String tagEvent = getPostData(alias, content);
        if (tagEvent == null) {
            return;
        }
        LogUtils.i(TAG,"URL = " + ConfigManager.getInstance().getHttpUrl() + UPLOAD_URL);
        // Fire and forget: neither callback touches the UI or retries.
        NetworkCommUtils.httpPostRequest(ConfigManager.getInstance().getHttpUrl() + UPLOAD_URL, tagEvent, new NetworkCommUtils.httpRequestListener() {
            @Override
            public void onFailure(int error, String message) {
                LogUtils.e(TAG,"onFailue:" + message);
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.i(TAG,"pageViewUpload response = " + response);
            }
        });
    }

}
