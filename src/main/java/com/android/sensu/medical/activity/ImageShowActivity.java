/*
 * Shows the image at the URL from the PHOTO_URL extra full screen, and closes it when the image
 * itself is tapped.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;

public class ImageShowActivity extends BaseActivity implements View.OnClickListener{

    public static final String PHOTO_URL="photo_url";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        initViews();
    }

    private void initViews(){
        ImageUtils.loadImageView(this,getIntent().getStringExtra(PHOTO_URL),(ImageView)findViewById(R.id.image));
        findViewById(R.id.image).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image:
                // Tapping the image behaves like the back button and closes the screen.
                onBackPressed();
                break;
        }
    }
}
