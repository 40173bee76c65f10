// Stand-in for the Rong IM SDK (not served): a conversation's input bar (voice toggle, text input, send, and the
// plugins of the registered extension modules).
package io.rong.imkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

public class RongExtension extends LinearLayout {
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;

    public RongExtension(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Builds the bar for one conversation. */
    public void setConversation(Conversation.ConversationType type, String targetId) {
        this.conversationType = type;
        this.targetId = targetId;
        removeAllViews();
        Context context = getContext();

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        // The voice toggle gets a label and an id but no click handler, so tapping it does nothing
        // here, unlike the SDK's input bar, where it switches the input to voice recording.
        TextView voiceToggle = new TextView(context);
        voiceToggle.setText("语音");
        // The id is declared by the app's resources, as the SDK's own resources would.
        int voiceId = getResources().getIdentifier("rc_voice_toggle", "id", context.getPackageName());
        if (voiceId != 0) {
            voiceToggle.setId(voiceId);
        }
        inputRow.addView(voiceToggle);
        final EditText input = new EditText(context);
        input.setHint("输入消息");
        inputRow.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                RongIM.getInstance().sendMessage(conversationType, RongExtension.this.targetId, TextMessage.obtain(text));
                input.setText("");
                if (fragment instanceof ConversationFragment) {
                    ((ConversationFragment) fragment).refresh();
                }
            }
        });
        inputRow.addView(send);
        addView(inputRow);

        // Every plugin gets its own always-visible button in this second row, unlike the SDK,
        // which keeps plugins on a board opened from a plus button.
        LinearLayout pluginRow = new LinearLayout(context);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (final IPluginModule plugin : module.getPluginModules(type)) {
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(plugin.obtainTitle(context));
                Drawable icon = plugin.obtainDrawable(context);
                button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plugin.onClick(fragment, RongExtension.this);
                    }
                });
                pluginRow.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        addView(pluginRow);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
