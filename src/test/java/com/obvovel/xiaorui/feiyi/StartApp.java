/*
 * Runs the launch path step by step and prints each stage: the launcher activity, the splash and
 * the main screen, then the permission the main screen asks for, which is granted. Last it prints
 * each category row's title, its folder and that folder's listing, once the unpacking has
 * finished. It uses the Phone helpers and asserts nothing.
 */
package com.obvovel.xiaorui.feiyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

// The README's start command, not a test (`mvn test` leaves it out by its name).
@RunWith(RobolectricTestRunner.class)
public class StartApp{

    @Test
    public void start(){
        Activity first = Phone.tapIcon();
        Activity splash = Phone.next(first);
        // Three seconds covers the splash's two-second delay.
        Phone.waitFor(Duration.ofSeconds(3));
        Activity main = Phone.next(splash);
        System.out.println(first.getLocalClassName() + " -> " + splash.getLocalClassName() + " -> " + main.getLocalClassName());

        // The main screen must have requested a permission by this point, since the first
        // requested permission is read here.
        System.out.println("asks for " + shadowOf(main).getLastRequestedPermission().requestedPermissions[0] + ": granted");
        Phone.answerPermission(main, true);

        ListView list = (ListView)main.findViewById(R.id.list_banner_view);
        for(int i = 0; i < list.getAdapter().getCount(); i++){
            BannerAdapter.BannerData row = (BannerAdapter.BannerData)list.getAdapter().getItem(i);
            System.out.println("row " + (i + 1) + ": " + row.title + " " + row.path + " " + Arrays.toString(new File(row.path).list()));
        }
    }
}
