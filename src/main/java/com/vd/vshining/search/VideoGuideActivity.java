/*
 * Shows a step-by-step usage guide for Likee or TikTok: a title, an intro text and five images
 * chosen by the source passed in the intent. start() stores the VideoSource ordinal, and
 * readSourceFromIntent turns it back into the enum. bindViews then fills the text and images for
 * that source, so the read must happen before binding. Other sources keep whatever the layout
 * defines.
 */
package com.vd.vshining.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.video.VideoSource;
import lib.app.ui.activity.BaseActivity;

public class VideoGuideActivity extends BaseActivity {
    private ImageView guideImageView1;
    private ImageView guideImageView2;
    private ImageView guideImageView3;
    private ImageView guideImageView4;
    private ImageView guideImageView5;
    private TextView guideContentText;
    private TextView guideTitleText;
    private ImageView [] guideImages;

    /**
     * Used when there is no intent to read the source from.
     */
    private VideoSource sourceType = VideoSource.tiktok;

    public static void start(Context context, VideoSource videoSource) {
        Intent intent = new Intent(context, VideoGuideActivity.class);
        // Only the ordinal is passed, and readSourceFromIntent indexes VideoSource.values() with
        // it to get the enum back.
        intent.putExtra("type", videoSource.ordinal());
        context.startActivity(intent);
    }

    private void loadGuideImages(String prefixFileName) {
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = guideImages[i];
            // Images are looked up by name at runtime. The prefix ic_tiktok_guide gives
            // ic_tiktok_guide1 through ic_tiktok_guide5 for the five views, in order.
            imageView.setImageResource(getResources().getIdentifier(prefixFileName + (i + 1), "drawable", getPackageName()));
        }
    }

    private void bindViews() {
        guideImageView1 = (ImageView) findViewById(R.id.iv_guide1);
        guideImageView2 = (ImageView) findViewById(R.id.iv_guide2);
        guideImageView3 = (ImageView) findViewById(R.id.iv_guide3);
        guideImageView4 = (ImageView) findViewById(R.id.iv_guide4);
        guideImageView5 = (ImageView) findViewById(R.id.iv_guide5);
        guideImages = new ImageView[]{guideImageView1,
                guideImageView2,
                guideImageView3,
                guideImageView4,
                guideImageView5, };
        guideContentText = (TextView) findViewById(R.id.tv_guide);
        guideTitleText = (TextView) findViewById(R.id.tv_titler);

        if (sourceType == VideoSource.likee) {
            // The source's display name is formatted into both the title and intro strings.
            guideTitleText.setText(String.format(getString(R.string.guide_step_titler), "Likee"));
            guideContentText.setText(String.format(getString(R.string.guide_step_content1), "Likee"));
            loadGuideImages("ic_likee_guide");
        } else if (sourceType == VideoSource.tiktok) {
            guideTitleText.setText(String.format(getString(R.string.guide_step_titler), "TikTok"));
            guideContentText.setText(String.format(getString(R.string.guide_step_content1), "TikTok"));
            loadGuideImages("ic_tiktok_guide");
        }
    }

    private void readSourceFromIntent() {
        Intent intent = getIntent();
        if (intent == null)
            return;

        // A missing extra falls back to index 0, the first VideoSource constant. A null intent
        // keeps the field's tiktok default.
        sourceType = VideoSource.values()[intent.getIntExtra("type", 0)];
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState, View content) {
        initTitleBar();
        readSourceFromIntent();

        setTitle(getString(R.string.usage));
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
