/*
 * Robolectric tests of ImageLookActivity, started through Toy.start with a "photos" list of file
 * paths. The first test pages to the second photo, saves it through a long press and the first row
 * of the action sheet, and then closes the viewer with a tap. The second test starts in select
 * mode on the third of five photos and checks the page counter after a delete. The page() helper
 * finds the page on screen by matching its left edge to the pager's scroll offset.
 */
package com.syretec.huadou.activity.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Job 6: the toy image viewer pages through photos, saves one on a long press and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class ImageLookActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void pagesThroughThePhotosAndALongPressSavesOne() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        // Two real PNGs, 8 and 9 pixels wide, are written so the viewer has images to decode, and
        // so the saved copy has bytes in it.
        for (int i = 0; i < 2; i++) {
            File f = File.createTempFile("toyphoto", ".png");
            ImageIO.write(new BufferedImage(8 + i, 8, BufferedImage.TYPE_INT_RGB), "png", f);
            photos.add(f.getPath());
        }
        Intent intent = new Intent();
        intent.putExtra("photos", photos);
        ImageLookActivity viewer = Toy.start(ImageLookActivity.class, intent);
        // Without the seleteType extra, the rl_all view stays hidden; the second test passes it as
        // true.
        assertEquals(View.GONE, viewer.findViewById(R.id.rl_all).getVisibility());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());

        // Paging without animation still needs a layout pass, so the wait lasts until the pager
        // has scrolled and a page lines up with that scroll.
        pager.setCurrentItem(1, false);
        TestSupport.waitFor(() -> pager.getScrollX() > 0 && page(pager) != null);
        // The long press opens an action sheet whose row 0 saves the photo shown.
        page(pager).performLongClick();
        Toy.tapSheetRow(0);
        TestSupport.waitFor(() -> "你保存的样子最美".equals(ShadowToast.getTextOfLatestToast()));
        // The save lands in external storage as exactly one .png file, and that file is not empty.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // A plain tap on the page closes the viewer.
        page(pager).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deletingTheThirdOfFiveCountsThePageOnScreen() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        // The files are left empty; this test reads only the counter and the delete.
        for (int i = 0; i < 5; i++) photos.add(File.createTempFile("toyphoto", ".png").getPath());
        ImageLookActivity viewer = Toy.start(ImageLookActivity.class, new Intent()
                .putExtra("photos", photos).putExtra("position", 2).putExtra("seleteType", true));
        assertEquals("3/5", Toy.text(viewer.getWindow().getDecorView(), R.id.tv_number));
        viewer.findViewById(R.id.iv_delete).performClick();
        Toy.tapSheetRow(0);
        // After the third photo is deleted, index 2 is still on screen, so the counter reads 3 out
        // of the 4 that are left.
        assertEquals("3/4", Toy.text(viewer.getWindow().getDecorView(), R.id.tv_number));
    }

    /** The page on screen. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (pager.getWidth() > 0 && v.getLeft() == pager.getScrollX()) return v;
        }
        return null;
    }
}
