/*
 * Shows up to two entries from a category folder, each as a picture and a caption looked up as
 * resources by the entry's name. getFilesByParentFile lists the folder passed in the intent. A tap
 * on either picture opens ImageBrowserActivity on that entry's path. Entries after the second are
 * not shown.
 */
package com.obvovel.xiaorui.feiyi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovel.xiaorui.feiyi.MenuAdapter.FileItem;

import java.io.File;
import java.util.ArrayList;

public class SecondMenuActivity extends Activity {

    private TextView titleText;
    private ImageView firstView;
    private ImageView secondView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_menu);
        titleText = (TextView)findViewById(R.id.title_bar_text);
        firstView = (ImageView)findViewById(R.id.first_image);
        secondView = (ImageView)findViewById(R.id.second_image);

        Intent intent = getIntent();
        String parent = intent.getStringExtra("parent");
        // A folder that is missing or cannot be listed gives an empty list, so neither picture is
        // filled in.
        final ArrayList<FileItem> images = getFilesByParentFile(parent);

        if(images.size() > 0){
            firstView.setImageDrawable(getDrawableByName(images.get(0).name));
            ((TextView)findViewById(R.id.first_name)).setText(getResources().getIdentifier(images.get(0).name, "string", getPackageName()));
            firstView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    intoImageBrowserActivity(images.get(0));
                }
            });
        }
        if(images.size() > 1){
            // The second slot is made visible only when a second entry exists.
            secondView.setVisibility(View.VISIBLE);
            secondView.setImageDrawable(getDrawableByName(images.get(1).name));
            ((TextView)findViewById(R.id.second_name)).setText(getResources().getIdentifier(images.get(1).name, "string", getPackageName()));
            secondView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    intoImageBrowserActivity(images.get(1));
                }
            });
        }
        titleText.setText(intent.getStringExtra("title"));
    }

    private void intoImageBrowserActivity(FileItem item){
        Intent intent = new Intent(SecondMenuActivity.this, ImageBrowserActivity.class);
        intent.putExtra("parent", item.path);
        // ImageBrowserActivity looks up this title as a string resource name, so the trimmed name
        // works there too.
        intent.putExtra("title", item.name);
        startActivity(intent);
    }

    private ArrayList<FileItem> getFilesByParentFile(String filePath){
        ArrayList<FileItem> files = new ArrayList<FileItem>();
        File file = new File(filePath);
        String[] subfiles = file.list();
        // list returns null when the path is not a directory that can be read.
        if(subfiles == null){
            return files;
        }
        for(String subfile : subfiles){
            FileItem fileItem = new FileItem();
            fileItem.path = filePath + "/" + subfile;
            // Drops the first character of the entry name, so an entry named 1abc becomes abc.
            // Both resource lookups and the next screen's title use this trimmed name.
            fileItem.name = subfile.substring(1);
            files.add(fileItem);
        }
        return files;
    }

    private Drawable getDrawableByName(String name){
        Resources resources = getResources();
        // Looks up a drawable in this package by the trimmed entry name.
        final int resourceId = resources.getIdentifier(name, "drawable",getPackageName());
        return resources.getDrawable(resourceId);
    }
}
