/*
 * Shows a full-screen comment input popup whose send button's selected state follows whether the
 * text field is empty. Tapping send hands the typed text to the listener without closing the
 * popup, and tapping top_view dismisses it.
 */
package com.android.sensu.medical.view.pop;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.sensu.medical.R;

public class ReviewInformationPop extends PopupWindow implements View.OnClickListener {

    private OnArticleCommentListener mOnArticleCommentListener;
    private EditText mCommentEdit;

    public ReviewInformationPop(Context context, OnArticleCommentListener onArticleCommentListener) {
        this.mOnArticleCommentListener = onArticleCommentListener;

        final View view = LayoutInflater.from(context).inflate(R.layout.pop_review_information, null);

        mCommentEdit = (EditText) view.findViewById(R.id.review_edit);
        mCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the selected state changes here; send stays clickable either way, so an
                // empty comment still reaches the listener.
                if (TextUtils.isEmpty(charSequence.toString())) {
                    view.findViewById(R.id.send).setSelected(false);
                } else {
                    view.findViewById(R.id.send).setSelected(true);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        view.findViewById(R.id.top_view).setOnClickListener(this);
        view.findViewById(R.id.send).setOnClickListener(this);

        // Being focusable lets the EditText receive keyboard input inside the popup, and the
        // match-parent size makes the popup cover the whole window.
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_view:
                this.dismiss();
                break;

            case R.id.send:
                // A null listener makes send a no-op; the text is passed as a plain String, which
                // is empty if nothing was typed.
                if(mOnArticleCommentListener != null){
                    mOnArticleCommentListener.onArticleComment(mCommentEdit.getText().toString());
                }
                break;

            default:
        }
    }

    public interface OnArticleCommentListener{

        void onArticleComment(String comment);
    }
}
