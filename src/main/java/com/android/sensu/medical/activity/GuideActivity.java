/*
 * Builds one full-screen coloured TextView per guide text and shows them in a ViewPager through
 * ViewPagerAdapter. Tapping the start button replaces this screen with MainActivity.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide that LaunchActivity opens once: a few swipeable pages and a button that opens
 * the main screen.
 */
public class GuideActivity extends AppCompatActivity {
    private static final String[] PAGE_TEXTS = {"体检套餐，在线预约", "名医咨询，视频图文", "体检报告，随时查看"};
    private static final int[] PAGE_COLORS = {0xFF1081CE, 0xFF26A69A, 0xFFFF8A65};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        List<View> pages = new ArrayList<>();
        // The loop runs over PAGE_TEXTS and reads PAGE_COLORS by the same index, so the colour
        // array must be at least as long as the text array or this throws.
        for (int i = 0; i < PAGE_TEXTS.length; i++) {
            TextView page = new TextView(this);
            page.setGravity(Gravity.CENTER);
            page.setBackgroundColor(PAGE_COLORS[i]);
            page.setTextColor(Color.WHITE);
            page.setTextSize(22);
            page.setText(PAGE_TEXTS[i]);
            pages.add(page);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
        // Shows every page built above; a smaller count would hide the last pages, because the
        // adapter counts from the first view.
        adapter.setShowPageCount(pages.size());
        ((ViewPager) findViewById(R.id.guide_pager)).setAdapter(adapter);

        findViewById(R.id.guide_start).setOnClickListener(v -> {
            startActivity(new Intent(GuideActivity.this, MainActivity.class));
            // finish() takes the guide off the back stack, so Back on the main screen does not
            // return here.
            finish();
        });
    }
}
