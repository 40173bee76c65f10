/*
 * Takes its child views by id once the layout XML has been inflated, then fills all four from a
 * HospitalDetailRep in a single call.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.HospitalDetailRep;

/**
 * The hospital information page: picture, brief, introduction (HTML) and phone number. The activity shows
 * the name, address, hours and tags itself.
 */
public class HospitalDetailLayout extends LinearLayout {

    private ImageView mPicture;
    private TextView mBrief;
    private TextView mContent;
    private TextView mTel;

    public HospitalDetailLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The children exist only after inflation, so they are looked up here rather than in the
     * constructor; setHospitalDetailRep before this point would use null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPicture = (ImageView) findViewById(R.id.hospital_picture);
        mBrief = (TextView) findViewById(R.id.hospital_brief);
        mContent = (TextView) findViewById(R.id.hospital_content);
        mTel = (TextView) findViewById(R.id.hospital_tel);
    }

    /**
     * Reads only rep.data, so a null rep or a null data throws.
     */
    public void setHospitalDetailRep(HospitalDetailRep rep) {
        ImageUtils.loadImageView(getContext(), rep.data.main_picture, mPicture);
        mBrief.setText(rep.data.brief);
        // The introduction comes as HTML.
        mContent.setText(Html.fromHtml(rep.data.content));
        // The number is shown after a fixed label prefix.
        mTel.setText("联系电话：" + rep.data.tel);
    }
}
