/*
 * Tests the first-run unpacking. With storage permission, a start leaves Feiyi.zip and the
 * unpacked category folders on external storage and sets "isFirstRun" in prefs "share" to false.
 * After that, later starts copy nothing. Unpacking runs on AsyncTask's serial executor, not on the
 * UI thread. A failed unpack keeps the flag set, so the next start tries again. A refused
 * permission is asked for again with a toast. A zip entry that points outside its target folder is
 * skipped.
 */
package com.obvovel.xiaorui.feiyi;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest{

    private static File storage(String name){
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private static boolean isFirstRun(){
        // The flag defaults to true, so an app that has never written it counts as a first run.
        return RuntimeEnvironment.getApplication().getSharedPreferences("share", 0).getBoolean("isFirstRun", true);
    }

    @Test
    public void firstStartWithPermissionUnpacksEveryCategoryAndASecondCopiesNothing(){
        Phone.allowStorage();
        ListView list = (ListView)Phone.startApp().findViewById(R.id.list_banner_view);
        // Each of the six categories must hold two item folders, and each item folder at least two
        // entries.
        for(int i = 0; i < 6; i++){
            File[] items = new File(((BannerAdapter.BannerData)list.getAdapter().getItem(i)).path).listFiles();
            assertEquals(2, items.length);
            for(File item : items){
                assertTrue(item.list().length >= 2);
            }
        }
        assertFalse(isFirstRun());

        // With the zip deleted and the flag cleared, a second start must not copy it again.
        assertTrue(storage("Feiyi.zip").delete());
        Phone.startApp();
        assertFalse(storage("Feiyi.zip").exists());
    }

    @Test
    public void unpackingLeavesTheUIThreadFree(){
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the serial executor, so any unpacking the app queues there must wait. If the zip
        // were copied on the UI thread, it would already exist right after the tap.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try{
                busy.await();
            } catch(InterruptedException e){
                throw new AssertionError(e);
            }
        });
        Phone.allowStorage();
        Phone.tapIcon();
        boolean copiedAtOnce = storage("Feiyi.zip").exists();
        // The executor is released before the assertion, so a failure cannot leave it blocked.
        busy.countDown();
        assertFalse(copiedAtOnce);
        Phone.finishBackgroundWork();
        assertFalse(isFirstRun());
    }

    @Test
    public void failedUnpackingIsRetriedOnTheNextStart() throws Exception{
        Phone.allowStorage();
        File blocker = storage("Feiyi/\u6c11\u4fd7\u7c7b");
        // A plain file named like one category's folder makes unpacking that category fail.
        assertTrue(blocker.getParentFile().mkdirs() && blocker.createNewFile());
        Phone.startApp();
        assertTrue(isFirstRun());
        assertTrue(blocker.delete());
        Phone.startApp();
        // Once the blocker is gone, the next start unpacks again; this item folder then holds 3
        // entries.
        assertEquals(3, storage("Feiyi/\u6c11\u4fd7\u7c7b/1chunjie").list().length);
        assertFalse(isFirstRun());
    }

    @Test
    public void refusedPermissionCopiesNothingIsAskedForAgainAndUnpacksOnceGranted(){
        Phone.answerPermission(Phone.startApp(), false);
        assertFalse(storage("Feiyi.zip").exists());
        assertFalse(storage("Feiyi").exists());
        assertTrue(isFirstRun());

        // With the rationale flag set, the next start must show the expected toast and request the
        // write permission again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        MainActivity again = Phone.startApp();
        assertEquals("\u9700\u8981\u5b58\u50a8\u6743\u9650", ShadowToast.getTextOfLatestToast());
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(again).getLastRequestedPermission().requestedPermissions[0]);

        Phone.answerPermission(again, true);
        assertEquals(3, storage("Feiyi/\u6c11\u4fd7\u7c7b/1chunjie").list().length);
        assertFalse(isFirstRun());
    }

    @Test
    public void zipEntryOutsideTheTargetFolderIsSkipped() throws Exception{
        File target = storage("target");
        target.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(target, "t.zip")));
        // "../x" would land one level above target. unpackZip must skip it, still return true and
        // extract "y".
        zip.putNextEntry(new ZipEntry("../x"));
        zip.write(1);
        zip.putNextEntry(new ZipEntry("y"));
        zip.write(1);
        zip.close();

        // unpackZip is private and takes the target folder's path and the zip's file name, so it
        // is called by reflection on a bare MainActivity.
        Method unpackZip = MainActivity.class.getDeclaredMethod("unpackZip", String.class, String.class);
        unpackZip.setAccessible(true);
        assertTrue((Boolean)unpackZip.invoke(new MainActivity(), target.getPath(), "t.zip"));
        assertFalse(storage("x").exists());
        assertTrue(new File(target, "y").exists());
    }
}
