/*
 * Shows a dialog, with a width scale of 0.85, that displays one image resource and closes when the
 * image is tapped or one second after setup. onCreateView inflates the layout and stores the
 * ImageView, which setUiBeforShow later uses, so the base dialog must call onCreateView first.
 */
package com.obtaren.easdk.view.tag;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obtaren.easdk.R;
import com.obtaren.easdk.util.LogUtils;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

public class TagUploadDialog extends BaseDialog<TagUploadDialog> {

    private static final String TAG = "TagUploadDialog";

    private Context context;

    private ImageView imageView;

    private int resID;


    /**
     * The context is kept for inflating the layout, and resID is the drawable resource shown in
     * the image view.
     */
    public TagUploadDialog(Context context,int resID) {
        super(context);
        this.context = context;
        this.resID = resID;
    }

    @Override
    public View onCreateView() {
        LogUtils.d(TAG,"onCreateView");
        widthScale(0.85f);
        View view = View.inflate(context, R.layout.tag_image_view, null);
        imageView = view.findViewById(R.id.iv_tag);
        imageView.setImageResource(resID);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        LogUtils.d(TAG,"setUiBeforShow");

        // Relies on onCreateView having run first, because imageView is only assigned there.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagUploadDialog.this.dismiss();
            }
        });

        // Dismiss automatically after one second
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TagUploadDialog.this.dismiss();
                // Cancelling after the single run ends the Timer's background thread, which would
                // otherwise stay alive.
                timer.cancel();
            }
        }, 1000);
    }

}
