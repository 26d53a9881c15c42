/*
 * Checks the guide screen under Robolectric. A video source is passed to VideoGuideActivity as its
 * enum ordinal under the "type" extra. The test then checks the toolbar title, the heading, the
 * guide text formatted with the source name, and the five guide images.
 */
package com.vd.vshining.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.video.VideoSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoGuideActivityTest {
    /**
     * Ids of the five guide ImageViews. Both activities in the test are checked against this one
     * list, so a new guide image needs its id added here.
     */
    private static final int[] IMAGES = {R.id.iv_guide1, R.id.iv_guide2, R.id.iv_guide3, R.id.iv_guide4, R.id.iv_guide5};

    /**
     * Passes the source as its ordinal, not its name. setup() runs the activity through create,
     * start and resume before it is returned.
     */
    private static VideoGuideActivity open(VideoSource s) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoGuideActivity.class);
        i.putExtra("type", s.ordinal());
        return Robolectric.buildActivity(VideoGuideActivity.class, i).setup().get();
    }

    @Test
    public void guideShowsTitleTextAndFiveImagesOfItsSource() {
        VideoGuideActivity likee = open(VideoSource.likee);
        assertEquals("Usage", likee.getTitle().toString());
        assertEquals("How to download Likee videos", ((TextView) likee.findViewById(R.id.tv_titler)).getText().toString());
        assertEquals(likee.getString(R.string.guide_step_content1, "Likee"),
                ((TextView) likee.findViewById(R.id.tv_guide)).getText().toString());
        VideoGuideActivity tiktok = open(VideoSource.tiktok);
        for (int id : IMAGES) {
            Drawable d = ((ImageView) likee.findViewById(id)).getDrawable();
            assertNotNull(d);
            // Compares constant states rather than Drawable objects, because two drawables made
            // from one resource normally share a constant state. This checks that likee and tiktok
            // load different images for the same slot.
            assertNotSame(d.getConstantState(), ((ImageView) tiktok.findViewById(id)).getDrawable().getConstantState());
        }
    }
}
