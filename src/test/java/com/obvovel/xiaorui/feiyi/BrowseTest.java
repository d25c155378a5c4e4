/*
 * Robolectric tests of the first category's second menu and the image browser it opens. Each test
 * uses Phone to go from the launcher to the category list with the content unpacked, then taps the
 * first category. One test checks that the two menu images match the intent the second image
 * sends. The other moves a picture into a subfolder before opening the browser, then drives the
 * slider. The order of the two items is not fixed, so the assertions branch on the intent's title
 * or on which folder the picture was moved into.
 */
package com.obvovel.xiaorui.feiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest{

    /**
     * Gives a path inside the first category's unpacked folder, for example "1jianzhi/more".
     */
    private static File art(String name){
        return new File(Environment.getExternalStorageDirectory(), "Feiyi/\u4f20\u7edf\u7f8e\u672f\u7c7b/" + name);
    }

    // from the launcher, with the content unpacked, taps the first category (traditional art)
    private static Activity openArtMenu(){
        Phone.allowStorage();
        MainActivity main = Phone.startApp();
        ((ListView)main.findViewById(R.id.list_banner_view)).performItemClick(null, 0, 0);
        return Phone.next(main);
    }

    private static int drawableOf(Activity screen, int id){
        // Reads, through the Robolectric shadow, the resource id the image's drawable was created
        // from, so it can be compared with R.drawable ids.
        return shadowOf(((ImageView)screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String titleOf(Activity screen){
        return ((TextView)screen.findViewById(R.id.title_bar_text)).getText().toString();
    }

    @Test
    public void secondMenuShowsBothItemsAndOpensTheBrowser(){
        Activity menu = openArtMenu();
        assertEquals("\u4f20\u7edf\u7f8e\u672f\u7c7b", titleOf(menu));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.second_image).getVisibility());

        menu.findViewById(R.id.second_image).performClick();
        Intent intent = Phone.started(menu);
        assertEquals(ImageBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The second image's intent settles the order. The title, the parent folder and both
        // images' drawables must then all agree with it: if jianzhi is second, the first image
        // shows nianhua.
        boolean jianzhiSecond = "jianzhi".equals(intent.getStringExtra("title"));
        assertEquals(jianzhiSecond ? "jianzhi" : "nianhua", intent.getStringExtra("title"));
        assertEquals(art(jianzhiSecond ? "1jianzhi" : "2nianhua").getPath(), intent.getStringExtra("parent"));
        assertEquals(jianzhiSecond ? R.drawable.nianhua : R.drawable.jianzhi, drawableOf(menu, R.id.first_image));
        assertEquals(jianzhiSecond ? R.drawable.jianzhi : R.drawable.nianhua, drawableOf(menu, R.id.second_image));
    }

    // opens the browser from the first image of the art menu; one of its pictures is moved into a subfolder
    private static ImageBrowserActivity openBrowser(){
        Activity menu = openArtMenu();
        menu.findViewById(R.id.first_image).performClick();
        Intent intent = Phone.started(menu);
        File item = new File(intent.getStringExtra("parent"));
        File more = new File(item, "more");
        // mkdir returns false if "more" already exists, so this runs on fresh storage only. The
        // picture counts expected later include the moved picture.
        assertTrue(more.mkdir() && new File(item, "1.png").renameTo(new File(more, "1.png")));
        return (ImageBrowserActivity)Phone.open(intent);
    }

    /**
     * Sends only to onInterceptTouchEvent: a down at (100,100), then a move dx pixels sideways and
     * 5 down. As the assertions below show, a negative dx moves to the next page and a positive dx
     * to the previous one.
     */
    private static void drag(CustomerSliderLayout slider, int dx){
        slider.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        slider.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 105, 0));
    }

    @Test
    public void browserShowsEveryPictureAndItsSliderStopsAtItsEndsAndHoldsTouchDownWhileAPageSettles(){
        ImageBrowserActivity browser = openBrowser();
        // The folder that received "more" tells which item was opened, and so which title and
        // picture count to expect: 3 for jianzhi, 2 otherwise.
        boolean jianzhi = art("1jianzhi/more").exists();
        assertEquals(jianzhi ? "\u526a\u7eb8" : "\u5e74\u753b", titleOf(browser));
        ViewPagerEx pager = (ViewPagerEx)browser.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        assertEquals(jianzhi ? 3 : 2, ((InfinitePagerAdapter)pager.getAdapter()).getRealCount());

        CustomerSliderLayout slider = (CustomerSliderLayout)browser.findViewById(R.id.slider);
        // Stopping the auto cycle means only the drags change the position.
        slider.stopAutoCycle();
        // On the first page canPre is false, so dragging back leaves the position at 0.
        assertFalse(slider.canPre);
        drag(slider, 80);
        assertEquals(0, slider.getCurrentPosition());
        drag(slider, -80);
        assertEquals(1, slider.getCurrentPosition());
        drag(slider, 80);
        assertEquals(0, slider.getCurrentPosition());
        assertFalse(slider.canPre);

        // This is the last page (index 2 of 3, or 1 of 2). canNext is false there, so a forward
        // drag changes nothing.
        slider.setCurrentPosition(jianzhi ? 2 : 1);
        assertTrue(slider.canPre);
        assertFalse(slider.canNext);
        int last = slider.getCurrentPosition();
        drag(slider, -80);
        assertEquals(last, slider.getCurrentPosition());

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // While the browser reports that the pager is settling, the slider intercepts even a fresh
        // down event. Once the pager is idle, it lets the same down event pass.
        browser.onPageScrollStateChanged(ViewPagerEx.SCROLL_STATE_SETTLING);
        assertTrue(slider.onInterceptTouchEvent(down));
        browser.onPageScrollStateChanged(ViewPagerEx.SCROLL_STATE_IDLE);
        assertFalse(slider.onInterceptTouchEvent(down));
    }
}
