/*
 * Tests the launch sequence and the category list. On a first launch, MainActivity finishes at
 * once and opens the splash, which then opens a MainActivity that stays. A second tap in the same
 * process skips the splash, because MainActivity keeps a static flag. The second test checks the
 * six category rows, the third row's banner and the intent its tap sends. It also checks that,
 * without unpacked content, the second menu hides its second image.
 */
package com.obvovel.xiaorui.feiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest{

    @Test
    public void launcherShowsTheSplashOnceThenTheCategoryList() throws Exception{
        // The static flag is reset so this test sees a first launch, whatever earlier tests set.
        Field shown = MainActivity.class.getDeclaredField("sStartedSplashWindow");
        shown.setAccessible(true);
        shown.setBoolean(null, false);

        Activity first = Phone.tapIcon();
        assertTrue(first instanceof MainActivity);
        assertTrue(first.isFinishing());
        Activity splash = Phone.next(first);
        assertTrue(splash instanceof LoadingActivity);
        // Until its delay has passed, the splash has started nothing.
        assertNull(Phone.started(splash));

        Phone.waitFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Activity main = Phone.next(splash);
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        ImageView title = (ImageView)main.findViewById(R.id.title_background);
        assertEquals(R.drawable.title_bar, shadowOf(title.getDrawable()).getCreatedFromResId());

        // With the flag now set, the launcher's MainActivity stays open and starts nothing.
        Activity again = Phone.tapIcon();
        assertFalse(again.isFinishing());
        assertNull(Phone.started(again));
    }

    @Test
    public void tappingACategoryOpensItsSecondMenu(){
        MainActivity main = Phone.startApp();
        ListView list = (ListView)main.findViewById(R.id.list_banner_view);
        assertEquals(6, list.getAdapter().getCount());
        // Calling getView with a null convertView makes the adapter inflate a fresh row; the row
        // at position 2 uses banner_3.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(R.drawable.banner_3, shadowOf(row.getBackground()).getCreatedFromResId());

        // Tapping the third row must open SecondMenuActivity with that category's title and its
        // folder under external storage.
        list.performItemClick(row, 2, 2);
        Intent intent = Phone.started(main);
        assertEquals(SecondMenuActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("\u6742\u6280\u7c7b", intent.getStringExtra("title"));
        File folder = new File(Environment.getExternalStorageDirectory(), "Feiyi/\u6742\u6280\u7c7b");
        assertEquals(folder.getPath(), intent.getStringExtra("parent"));

        // not unpacked (no permission): the second menu opens empty
        Activity menu = Phone.open(intent);
        assertEquals(View.GONE, menu.findViewById(R.id.second_image).getVisibility());
    }
}
