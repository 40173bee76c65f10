/*
 * Chat plugin shown as the "拍摄" entry with a camera icon. A click records the conversation,
 * inflates a detached helper layout and hands its take-photo button to CustomHelper along with the
 * hosting ConversationActivity's TakePhoto instance.
 */
package com.android.sensu.medical.extension;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.ConversationActivity;
import com.android.sensu.medical.utils.CustomHelper;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class TakePhotoPlugin implements IPluginModule {

    private View mContentView;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private Context context;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.actionbar_camera_icon);
    }

    @Override
    public String obtainTitle(Context context) {
        return "拍摄";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // The host activity must be a ConversationActivity, or the cast below fails.
        context = currentFragment.getActivity();
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        // Inflated without a parent only so CustomHelper has the views it works from, and it is
        // inflated anew on every click.
        mContentView = LayoutInflater.from(context).inflate(R.layout.common_layout, null);
        CustomHelper helper = CustomHelper.of(mContentView, "480", "480", false);
        // Passes the take button rather than the select button, which is the only difference from
        // the photo plugin's click.
        helper.onClick(mContentView.findViewById(R.id.btnPickByTake), ((ConversationActivity)context).getTakePhoto());
    }

    /**
     * Left empty, so this plugin handles no activity result itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
