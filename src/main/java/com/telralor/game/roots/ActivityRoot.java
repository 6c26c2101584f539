/*
 * Base activity that decides on creation whether to build its content, restart the app, or hand
 * over to MainActivity. onSaveInstanceState stores the process id, and checkInstance compares it
 * on recreation before calling the subclass's initContent. It also reports resume and pause to
 * analytics and forwards activity results to UMShareAPI.
 */
package com.telralor.game.roots;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.analytics.AnalyticsProvider;
import com.telralor.game.esports.R;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.welcome.LaunchActivity;
import com.umeng.socialize.UMShareAPI;

public abstract class ActivityRoot extends FragmentActivity {

    /**
     * When true, onCreate shows a debug screen and defers the instance check until its resume
     * button is tapped.
     */
    protected boolean debugMode = false;
    public int taskId = 0;

    public ActivityRoot() {
        taskId = getTaskId();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        logLifecycle("FragmentActivity Life --> onCreate");
        super.onCreate(savedInstanceState);

        if (!debugMode) {
            checkInstance(savedInstanceState);
        } else {
            showDebugView(savedInstanceState);
        }
    }

    private void checkInstance(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // A bundle without the key yields 0, which can't equal the app's own pid.
            int nRun = savedInstanceState.getInt("App_Instance");

            // A different pid means the process was recreated, so the whole app restarts and no
            // content is built.
            if (nRun != android.os.Process.myPid()) {
                GameApp.restartApp(this);
                return;
            }

            Class<?> clsActivity = getClass();

            // In the same process, only MainActivity and LaunchActivity rebuild themselves. Any
            // other activity closes and opens MainActivity instead.
            if (clsActivity == MainActivity.class
                    || clsActivity == LaunchActivity.class) {
                initContent(savedInstanceState);
            } else {
                finish();

                startActivity(new Intent(this, MainActivity.class));
            }
        } else {
            initContent(savedInstanceState);
        }


    }

    /**
     * Subclasses build their UI here rather than in onCreate, because this is skipped when the app
     * restarts or the activity is replaced.
     */
    protected abstract void initContent(Bundle savedInstanceState);

    private void showDebugView(final Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.debug_view, null);
        setContentView(view);

        TextView infoText = (TextView) view.findViewById(R.id.debug_info);
        infoText.setText(String.format("%s\ntaskid : %d", getClass().getName(), getTaskId()));
        Button resumeBtn = (Button) view.findViewById(R.id.resume_btn);
        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInstance(savedInstanceState);
            }
        });


    }

    @Override
    protected void onStart() {
        logLifecycle("FragmentActivity Life --> onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        logLifecycle("FragmentActivity Life --> onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        logLifecycle("FragmentActivity Life --> onResume");
        super.onResume();

        AnalyticsProvider.getTracker().onResume(this);
    }

    @Override
    protected void onPause() {
        logLifecycle("FragmentActivity Life --> onPause");
        super.onPause();

        AnalyticsProvider.getTracker().onPause(this);
    }

    @Override
    protected void onStop() {
        logLifecycle("FragmentActivity Life --> onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        logLifecycle("FragmentActivity Life --> onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pid saved here is what checkInstance compares against after recreation.
        outState.putInt("App_Instance", android.os.Process.myPid());
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Empty hook called by every lifecycle override. Subclasses may override it.
     */
    public void logLifecycle(String msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to UMShareAPI as well, after the superclass handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
