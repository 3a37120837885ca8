/*
 * Shows a splash layout for two seconds, then opens LinphoneLauncherActivity and closes itself.
 * The wait starts in onResume and is cancelled in onPause. Leaving early therefore stops the jump,
 * and coming back starts a new full two-second wait.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.os.Handler;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;

public class SplashActivity extends Base2Activity {

    private Handler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gw_splash_custom;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {

    }

    private void jumpToLauncher() {
        // A new Handler is created on each resume, tied to the looper of the thread running
        // onResume.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, LinphoneLauncherActivity.class));
                finish();
            }
        }, 2000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        jumpToLauncher();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the delayed jump.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
