/*
 * Static helpers that inflate a layout into an AlertDialog and show it. The agreement dialog's
 * notice link swaps in a notice dialog that loads a page into a web view. The password dialog
 * hands the typed text to a callback. The first two cast the context to Activity to dim the
 * window, so they need an Activity context.
 */
package com.android.sensu.medical.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.utils.WindowUtils;
import com.android.sensu.medical.widget.CustomWebView;

public class Dialogs extends AlertDialog {
    public Dialogs(Context context) {
        super(context);
    }

    /**
     * 显示隐私声明Dialog
     */
    public static AlertDialog showAggrementDialog(Context context, String htmlPath) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View aggrementView = inflater.inflate(R.layout.dialog_agreement, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(aggrementView);
        AlertDialog dialog = builder.create();
        // The dialog is created before this listener so the lambda can dismiss it, and the same
        // htmlPath is passed on to the notice dialog.
        aggrementView.findViewById(R.id.notice).setOnClickListener((view -> {
            dialog.dismiss();
            showNoticeDialog(context, htmlPath);
        }));
        dialog.show();
        WindowUtils.dimDialog((Activity) context, dialog);
        return dialog;
    }

    /**
     * 显示隐私声明Dialog
     */
    public static AlertDialog showNoticeDialog(Context context, String htmlPath) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View noticeView = inflater.inflate(R.layout.dialog_notice, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(noticeView);
        AlertDialog dialog = builder.create();
        CustomWebView webView = (CustomWebView) noticeView.findViewById(R.id.web_view);
        // Closing only dismisses this dialog and does not return to the agreement dialog, which
        // was dismissed when the notice opened.
        noticeView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        webView.load(htmlPath);
        dialog.show();
        WindowUtils.dimDialogBottom((Activity) context, dialog);
        return dialog;
    }

    public static void showPayDialog(Context context, InputPassEvent inputPassEvent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inputView = inflater.inflate(R.layout.dialog_input, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inputView);
        AlertDialog dialog = builder.create();
        EditText edt = (EditText) inputView.findViewById(R.id.edt_password);
        // Pressing Done on the keyboard sends the text, while other editor actions return false so
        // the default handling goes on.
        edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The dialog is not dismissed here, because the callback gets it and decides
                    // whether to close it.
                    inputPassEvent.onSend(dialog, edt.getText().toString());
                    return true;
                }
                return false;
            }
        });
        inputView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OK button sends the same text as Done, and that text may be empty since
                // nothing is checked here.
                inputPassEvent.onSend(dialog, edt.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * Receives the open dialog together with the entered text, so the caller owns dismissal.
     */
    public interface InputPassEvent {
        void onSend(Dialog dialog, String pass);
    }

}
