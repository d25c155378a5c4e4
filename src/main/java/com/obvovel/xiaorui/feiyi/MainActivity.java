/*
 * Home screen that lists six category banners and, on first run, copies a bundled zip archive from
 * assets to external storage and unpacks it there. onCreate sends the user to LoadingActivity
 * until splashWindowShown sets a static flag, then asks for permission to write to storage.
 * Background setup starts either right away or from the permission callback. configApp copies the
 * archive, unpacks it, and only then clears the isFirstRun preference, so a failure in either step
 * leaves setup to run again on a later launch. Each banner path points into the unpacked Feiyi
 * folder, which SecondMenuActivity lists when a banner is tapped.
 */
package com.obvovel.xiaorui.feiyi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obvovel.xiaorui.feiyi.BannerAdapter.BannerData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends Activity{

    /**
     * Static, so the flag lasts for the life of the process: once it is set, later creations skip
     * the loading screen.
     */
    private static boolean sStartedSplashWindow = false;

    private ListView mBannerView;
    private BannerAdapter mAdapter;
    private ArrayList<BannerData> mData = new ArrayList<BannerData>();

    public static void splashWindowShown(){
        sStartedSplashWindow = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(!sStartedSplashWindow){
            Intent intent = new Intent(this, LoadingActivity.class);
            startActivity(intent);
            finish();
        }

        // Setup writes to external storage, so it waits for this permission. Request code 1 links
        // the reply to the matching case in onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                // The toast appears only when the system says a rationale should be shown, for
                // example after an earlier denial.
                Toast.makeText(this, "\u9700\u8981\u5b58\u50a8\u6743\u9650", Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else{
            configAppInBackground();
        }


        setupViews();
        setupData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults){
        switch (requestCode){
            case 1: {
                // An empty result array means the request was interrupted. Only a grant for the
                // single permission asked for starts setup; a denial leaves the first-run flag
                // set.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    configAppInBackground();
                }
            }
            break;
            default:
                break;
        }
    }

    // the copy and unzip are too slow for the UI thread; AsyncTask runs them one at a time
    private void configAppInBackground(){
        AsyncTask.execute(new Runnable(){
            @Override
            public void run(){
                configApp();
            }
        });
    }

    private void configApp(){
        SharedPreferences setting =  getSharedPreferences("share", Activity.MODE_PRIVATE);
        // A missing key counts as a first run.
        boolean isFirstRun = setting.getBoolean("isFirstRun", true);

        if(isFirstRun){
            try{
                // The copy must finish before unpacking, because unzipResource reads the copied
                // archive from the same external path.
                copyBigDataToSD();
                unzipResource();

                SharedPreferences.Editor editor = setting.edit();
                editor.putBoolean("isFirstRun", false);
                // commit writes synchronously, which is acceptable because this runs off the UI
                // thread. The flag is reached only when both steps succeed.
                editor.commit();
            } catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    private void copyBigDataToSD()throws IOException{
        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The archive is written to the storage root, which is also the folder it is unpacked
        // into.
        String path = sdCardRoot + "/" + "Feiyi.zip";
        OutputStream myOutput = new FileOutputStream(path);

        InputStream myInput = getAssets().open("Feiyi.zip");
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
        int length = myInput.read(buffer);
        while(length > 0){
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }

        myOutput.flush();
        myInput.close();
        myOutput.close();
    }

    private void unzipResource() throws IOException{
        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        String filePath = sdCardRoot + "/" + "Feiyi.zip";
        // unpackZip reports failure by returning false; turning that into an IOException makes
        // configApp skip clearing the first-run flag.
        if(!unpackZip(sdCardRoot, "Feiyi.zip")){
            throw new IOException("Failed to unpack " + filePath);
        }
    }

    private void setupViews(){
        setContentView(R.layout.activity_main);

        ((ImageView)findViewById(R.id.title_background)).setImageResource(R.drawable.title_bar);
        mBannerView = (ListView)findViewById(R.id.list_banner_view);
    }

    private void setupData(){
        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

        BannerData traditionArt = new BannerData();
        // Titles are fixed escaped strings; the same value names the folder on disk and is passed
        // on as the next screen's title.
        traditionArt.title = "\u4f20\u7edf\u7f8e\u672f\u7c7b";
        traditionArt.imageSource = R.drawable.banner_1;
        // Each path is the storage root, then Feiyi, then the banner title as the folder name, so
        // folder names in the archive must match these titles exactly.
        traditionArt.path = sdCardRoot + "/Feiyi/" + traditionArt.title;
        mData.add(traditionArt);

        BannerData traditionTheatre = new BannerData();
        traditionTheatre.title = "\u4f20\u7edf\u620f\u5267\u7c7b";
        traditionTheatre.imageSource = R.drawable.banner_2;
        traditionTheatre.path = sdCardRoot + "/Feiyi/" + traditionTheatre.title;
        mData.add(traditionTheatre);

        BannerData miscellaneous = new BannerData();
        miscellaneous.title = "\u6742\u6280\u7c7b";
        miscellaneous.imageSource = R.drawable.banner_3;
        miscellaneous.path = sdCardRoot + "/Feiyi/" + miscellaneous.title;
        mData.add(miscellaneous);

        BannerData dance = new BannerData();
        dance.title = "\u821e\u8e48\u7c7b";
        dance.imageSource = R.drawable.banner_4;
        dance.path = sdCardRoot + "/Feiyi/" + dance.title;
        mData.add(dance);

        BannerData music = new BannerData();
        music.title = "\u66f2\u827a\u7c7b";
        music.imageSource = R.drawable.banner_5;
        music.path = sdCardRoot + "/Feiyi/" + music.title;
        mData.add(music);

        BannerData folk = new BannerData();
        folk.title = "\u6c11\u4fd7\u7c7b";
        folk.imageSource = R.drawable.banner_6;
        folk.path = sdCardRoot + "/Feiyi/" + folk.title;
        mData.add(folk);

        mAdapter = new BannerAdapter(MainActivity.this, mData);
        mBannerView.setAdapter(mAdapter);
        mBannerView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // position indexes mData directly, because the adapter was built from this same
                // list.
                BannerData banner = mData.get(position);
                Intent intent = new Intent(MainActivity.this, SecondMenuActivity.class);
                intent.putExtra("parent", banner.path);
                intent.putExtra("title", banner.title);
                startActivity(intent);
            }
        });
    }

    private boolean unpackZip(String path, String zipname)
    {
        InputStream is;
        ZipInputStream zis;
        try
        {
            String filename;
            is = new FileInputStream(path + "/" + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            // The canonical base ends with a separator so the prefix test compares whole folder
            // names. For example, path /a gives the base /a/, so /ab/x fails while /a/Feiyi/x
            // passes.
            String basePath = new File(path).getCanonicalPath() + File.separator;

            while ((ze = zis.getNextEntry()) != null)
            {
                filename = ze.getName();

                // skip entries that would land outside the target directory
                if (!new File(path + "/" + filename).getCanonicalPath().startsWith(basePath)) {
                    continue;
                }

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File directory = new File(path + "/" + filename);
                    directory.mkdirs();
                    continue;
                }

                // Parent folders are created only from directory entries, so a file's folder entry
                // must come earlier in the archive.
                FileOutputStream fout = new FileOutputStream(path + "/" + filename);

                // zis.read returns -1 at the end of the current entry, not at the end of the
                // archive, so each file receives only its own bytes.
                while ((count = zis.read(buffer)) != -1)
                {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }

            zis.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // Any read or write error stops the rest of the archive; files already written stay on
            // disk.
            return false;
        }

        return true;
    }
}
