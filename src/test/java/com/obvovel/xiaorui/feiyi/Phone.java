package com.obvovel.xiaorui.feiyi;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.FutureTask;

// Test helper: the phone's launcher, and the user following the screens that the app opens.
final class Phone{

    static Activity tapIcon(){
        Context app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Activity open(Intent intent){
        try{
            // Builds the activity the intent names, with that intent, and runs it through create,
            // start and resume.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch(ClassNotFoundException e){
            throw new AssertionError(e);
        }
    }

    // the next screen of the app that 'from' started, passing over the system's permission dialog
    static Intent started(Activity from){
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns null when nothing with a component was started.
        while(intent != null && intent.getComponent() == null){
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    static Activity next(Activity from){
        Intent intent = started(from);
        return intent == null ? null : open(intent);
    }

    static void waitFor(Duration duration){
        // Advances the main looper's clock so that delayed posts, such as the splash timer, run.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static void allowStorage(){
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    static void answerPermission(Activity main, boolean grant){
        if(grant){
            // Granted before the callback, so any permission check made there sees it as held.
            allowStorage();
        }
        main.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{grant ? PERMISSION_GRANTED : PERMISSION_DENIED});
        finishBackgroundWork();
    }

    // waits until the work that the app has handed to AsyncTask (the first run's unpacking) is done
    static void finishBackgroundWork(){
        // The executor is serial, so this no-op runs only after every earlier task; get() blocks
        // until then.
        FutureTask<Void> done = new FutureTask<Void>(() -> {}, null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        try{
            done.get();
        } catch(Exception e){
            throw new AssertionError(e);
        }
    }

    // taps the icon and waits through the splash, when it shows, to the category list
    static MainActivity startApp(){
        Activity first = tapIcon();
        // A finishing first activity has forwarded to the splash; the 3 second wait covers its 2
        // second delay.
        if(first.isFinishing()){
            Activity splash = next(first);
            waitFor(Duration.ofSeconds(3));
            first = next(splash);
        }
        // Runs on both paths so callers always see the unpacking finished.
        finishBackgroundWork();
        return (MainActivity)first;
    }
}
