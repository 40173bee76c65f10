package com.android.sensu.medical.agora.openvcall.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the video-call screens. Subclasses set their layout in onCreate; initUIandEvent runs once
 * that is done, and deInitUIandEvent runs when the screen is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_VIDEO_PERMISSIONS = 10;

    protected abstract void initUIandEvent();

    protected abstract void deInitUIandEvent();

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initUIandEvent();
    }

    @Override
    protected void onDestroy() {
        deInitUIandEvent();
        super.onDestroy();
    }

    /**
     * True when the camera and the microphone may be used. Otherwise asks for the missing ones and
     * returns false, so the caller acts on a later tap once they are granted.
     */
    public boolean checkSelfPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_VIDEO_PERMISSIONS);
        return false;
    }
}
