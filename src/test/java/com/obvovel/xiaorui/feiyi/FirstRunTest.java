package com.obvovel.xiaorui.feiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest{

    private static File storage(String name){
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private static boolean isFirstRun(){
        return RuntimeEnvironment.getApplication().getSharedPreferences("share", 0).getBoolean("isFirstRun", true);
    }

    @Test
    public void firstStartWithPermissionUnpacksEveryCategory(){
        Phone.allowStorage();
        ListView list = (ListView)Phone.startApp().findViewById(R.id.list_banner_view);
        for(int i = 0; i < 6; i++){
            File[] items = new File(((BannerAdapter.BannerData)list.getAdapter().getItem(i)).path).listFiles();
            assertEquals(2, items.length);
            for(File item : items){
                assertTrue(item.list().length >= 2);
            }
        }
        assertFalse(isFirstRun());
    }

    @Test
    public void secondStartCopiesNothing(){
        Phone.allowStorage();
        Phone.startApp();
        assertTrue(storage("Feiyi.zip").delete());
        Phone.startApp();
        assertFalse(storage("Feiyi.zip").exists());
    }

    @Test
    public void refusedPermissionCopiesNothing(){
        Phone.answerPermission(Phone.startApp(), false);
        assertFalse(storage("Feiyi.zip").exists());
        assertFalse(storage("Feiyi").exists());
        assertTrue(isFirstRun());
    }

    @Test
    public void grantingLaterUnpacks(){
        MainActivity main = Phone.startApp();
        assertFalse(storage("Feiyi").exists());
        Phone.answerPermission(main, true);
        assertEquals(3, storage("Feiyi/\u6c11\u4fd7\u7c7b/1chunjie").list().length);
        assertFalse(isFirstRun());
    }

    @Test
    public void zipEntryOutsideTheTargetFolderIsSkipped() throws Exception{
        File target = storage("target");
        target.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(target, "t.zip")));
        zip.putNextEntry(new ZipEntry("../x"));
        zip.write(1);
        zip.putNextEntry(new ZipEntry("y"));
        zip.write(1);
        zip.close();

        Method unpackZip = MainActivity.class.getDeclaredMethod("unpackZip", String.class, String.class);
        unpackZip.setAccessible(true);
        assertTrue((Boolean)unpackZip.invoke(new MainActivity(), target.getPath(), "t.zip"));
        assertFalse(storage("x").exists());
        assertTrue(new File(target, "y").exists());
    }
}
