/*
 * Shows every file under the directory passed in the intent as a slide in a CustomerSliderLayout,
 * and keeps that layout's swipe flags in step with the pager. getFiles walks the tree depth-first
 * and adds one slide and one path per file, so the size of files matches the slide count that
 * onPageSelected checks. Page-change callbacks then set canPre, canNext and canTouch, which the
 * layout reads when it intercepts touches.
 */
package com.obvovel.xiaorui.feiyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.io.File;
import java.util.ArrayList;

public class ImageBrowserActivity extends Activity implements ViewPagerEx.OnPageChangeListener {

    private CustomerSliderLayout mImageSlider;
    /**
     * Full paths, in the order the slides were added; only the list's size is read, to find the
     * last page.
     */
    private ArrayList<String> files = new ArrayList<String>();
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        mImageSlider = (CustomerSliderLayout)findViewById(R.id.slider);
        titleText = (TextView)findViewById(R.id.title_bar_text);

        Intent intent = getIntent();
        String parent = intent.getStringExtra("parent");
        // The title extra is treated as the name of a string resource, not as text to display.
        titleText.setText(getStringResourceByName(intent.getStringExtra("title")));
        if(parent != null){
            // No page-change callback has run yet and the view opens on the first slide, so
            // backward swipes start disabled.
            mImageSlider.canPre = false;
            mImageSlider.canNext = true;

            getFiles(parent);
            mImageSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mImageSlider.setCustomAnimation(new DescriptionAnimation());
            mImageSlider.setDuration(1000);
            mImageSlider.addOnPageChangeListener(this);
            mImageSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }
    private void getFiles(String filePath){
        File file = new File(filePath);
        // Subdirectories are walked as soon as they are met, so nested files sit at their folder's
        // place in the order that list returns.
        for(String subfile : file.list()){
            File subFileObj = new File(filePath + "/" + subfile);
            if(subFileObj.isDirectory()){
                getFiles(filePath + "/" + subfile);
            } else{
                DefaultSliderView sliderView = new DefaultSliderView(this);
                sliderView
                        .image(new File(filePath + "/" + subfile))
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                sliderView.bundle(new Bundle());
                // The slide's bundle holds only the bare file name under "extra"; the full path
                // goes into files.
                sliderView.getBundle().putString("extra", subfile);

                files.add(filePath + "/" + subfile);
                mImageSlider.addSlider(sliderView);
            }
        }
    }

    private String getStringResourceByName(String name){
        String packageName = getPackageName();
        // The name must match a string resource in this package.
        int resId = getResources().getIdentifier(name, "string", packageName);
        return getString(resId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

    }

    @Override
    public void onPageSelected(int position){
        // Both flags are reset first, so moving away from an end turns that direction back on.
        // With 5 files, position 0 disables canPre and position 4 disables canNext; with a single
        // file, both are off.
        mImageSlider.canNext = true;
        mImageSlider.canPre = true;
        if(position == 0){
            mImageSlider.canPre = false;
        }
        if(position == files.size() - 1){
            mImageSlider.canNext = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state){
        // Touch is blocked while the pager settles and restored at idle; the dragging state leaves
        // canTouch unchanged.
        if(state == ViewPagerEx.SCROLL_STATE_SETTLING){
            mImageSlider.canTouch = false;
        }
        else if(state == ViewPagerEx.SCROLL_STATE_IDLE){
            mImageSlider.canTouch = true;
        }
        Log.d("state", "state:" + state);
    }
}
