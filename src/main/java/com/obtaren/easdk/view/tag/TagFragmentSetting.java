/*
 * Form for tagging the current page: it shows the activity class name and the H5 url handed to it,
 * lets one of two radio buttons choose which of them goes into the upload content, and sends the
 * typed tag with that content as a page-view event. content holds at most one entry, "$url" for
 * the native page or "h5Url" for the H5 url, each read from its text view at click time. The
 * upload is refused with a toast until a tag is typed and a source is chosen, and its result
 * appears as a dialog from showDialog.
 */
package com.obtaren.easdk.view.tag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obtaren.easdk.ConfigManager;
import com.obtaren.easdk.ContextManager;
import com.obtaren.easdk.R;
import com.obtaren.easdk.login.LoginManager;
import com.obtaren.easdk.util.LogUtils;
import com.obtaren.easdk.util.MainHandler;
import com.obtaren.easdk.util.NetworkCommUtils;
import com.obtaren.easdk.util.PreferencesUtils;
import com.raizlabs.android.dbflow.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置事件标注
 */
public class TagFragmentSetting extends Fragment {

    private final static String TAG = "TagFragmentSetting";
    private final static String UPLOAD_URL = "/push/sdk/pageview/upload";

    private TextView urlTextView;
    private TextView h5TextView;
    private RadioButton originRadio;
    private RadioButton h5Radio;
    private EditText tagEditText;
    /**
     * Starts empty, so nothing can be uploaded before a radio button is clicked; the upload
     * receives this same map instance.
     */
    private Map<String, Object> content = new HashMap<>();

    private String url;
    private String h5;

    public TagFragmentSetting() {

    }

    /**
     * The values are kept in fields and written into the views in onCreateView.
     */
    public TagFragmentSetting(String url, String h5) {
        this.url = url;
        this.h5 = h5;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View contentView = inflater.inflate(R.layout.ea_fragment_set_tag, container, false);
        urlTextView = contentView.findViewById(R.id.url_text);
        h5TextView = contentView.findViewById(R.id.h5_text);
        originRadio = contentView.findViewById(R.id.radio_origin);
        h5Radio = contentView.findViewById(R.id.radio_h5);
        originRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both radios are cleared before the clicked one is checked, so only one stays
                // checked.
                cancelClick();
                originRadio.setChecked(true);
                // Clearing drops the other source's entry, so content never holds both keys.
                content.clear();
                content.put("$url", urlTextView.getText().toString());
            }
        });
        h5Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClick();
                h5Radio.setChecked(true);
                content.clear();
                content.put("h5Url",h5TextView.getText().toString());
            }
        });
        tagEditText = contentView.findViewById(R.id.edit_tag);
        Button uploadButton = contentView.findViewById(R.id.button_upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = tagEditText.getText().toString();
                // An empty tag or no chosen source shows a toast instead of uploading.
                if (tag == null || tag.isEmpty() || content.isEmpty()){
                    Toast.makeText(getContext(), "数据不能为空", Toast.LENGTH_LONG).show();
                } else {
                    pageViewUpload(tag,content);
                }
            }
        });

        urlTextView.setText(url);
        // h5 is written only when it is non-null; otherwise the layout's own text stays.
        if (h5 != null){
            h5TextView.setText(h5);
        }

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Writes straight into the text views, so onCreateView must have run first. content is not
     * changed here: a source already chosen keeps its earlier value until its radio is clicked
     * again.
     */
    public void setData(String url, String h5){
        Log.e(TAG,"url = " + url + "; h5 = " + h5);
        urlTextView.setText(url);
        if (h5 != null){
            h5TextView.setText(h5);
        }
    }

    private void cancelClick(){
        originRadio.setChecked(false);
        h5Radio.setChecked(false);
    }

    /**
     * Builds the same one-event payload as PageTagManager does: the token, the user id stored
     * under "xwho", and a "$pageview" event with the alias and content. Returns null when no user
     * id is stored or when fastjson throws, and pageViewUpload shows that as a failed upload.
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
        }catch (Throwable t){
            LogUtils.e(TAG, "Tag getPostData:", t);
        }
        return null;
    }

    /**
     * Both outcomes show the result dialog through showDialog, which posts to MainHandler whatever
     * thread the callback runs on. Without post data nothing is sent and the failure is shown.
     */
    private void pageViewUpload(final String alias, Map<String, Object> content){

        final String tagEvent = getPostData(alias, content);
        if (tagEvent == null) {
            showDialog(R.drawable.tag_upload_failed);
            return;
        }
        LogUtils.i(TAG,"URL = " + ConfigManager.getInstance().getHttpUrl() + UPLOAD_URL);
        NetworkCommUtils.httpPostRequest(ConfigManager.getInstance().getHttpUrl() + UPLOAD_URL, tagEvent, new NetworkCommUtils.httpRequestListener() {
            @Override
            public void onFailure(int error, String message) {
                LogUtils.e(TAG,"onFailue:" + message);
                showDialog(R.drawable.tag_upload_failed);
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.i(TAG,"pageViewUpload response = " + response);
                showDialog(R.drawable.tag_upload_cuccess);
            }
        });
    }

    /**
     * getContext() is read when the runnable runs, not when it is posted; once the fragment has
     * left its activity nothing is shown.
     */
    private void showDialog(final int resID) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                //展示上传结果
                TagUploadDialog dialog = new TagUploadDialog(getContext(), resID);
                // The result dialog closes on back but not on a touch outside it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
            }
        });
    }
}
