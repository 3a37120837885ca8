/*
 * Locks the login input after repeated failures and counts the lock down in the field's hint.
 * startLock or lockForFiveMinutes stores the lock start time in SharedPrefs under the subclass's
 * lock key, disables the field and button, and starts a Timer. The timer's CountdownTask posts a
 * message to LoginHandler every second; the handler updates the hint on the main thread and
 * re-enables input when time runs out. Lock length comes from the failed-attempt count stored
 * under the attempt key. Because onPause cancels the timer, checkLockState or resumeCountdown must
 * be called again to rebuild the countdown from the stored start time.
 */
package com.zenrevo.welcome.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.SharedPrefs;
import com.zenrevo.welcome.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseLoginActivity extends Base2Activity {
    //跟定时器有关的变量
    private Timer timer;
    private CountdownTask countdownTask;

    /**
     * Created in onCreate on the main thread, so its messages are handled there; CountdownTask
     * sends to it from the Timer thread, so views are only changed through it. It is null before
     * onCreate.
     */
    public Handler handler;

    public abstract EditText getInputField();

    public abstract Button getLoginButton();

    /**
     * Supplies the SharedPrefs key holding the failed-attempt count that startLock and
     * checkLockState read to choose the lock length.
     */
    protected abstract String getAttemptKey();

    /**
     * Supplies the SharedPrefs key under which the lock start time in milliseconds is stored and
     * later compared with the current time.
     */
    protected abstract String getLockKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler=new LoginHandler(this);
    }
    @Override
    protected void onDestroy() {
        // Drops queued countdown and unlock messages so none of them run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //移出定时器
        if(timer!=null){
            // Stopping the timer halts the countdown while paused; the lock start stays in
            // SharedPrefs, so the countdown is rebuilt from that timestamp, not resumed.
            timer.cancel();
            timer=null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Clears any typed text and blocks both the field and the button; message 293 is the only path
     * in this class that undoes this.
     */
    public void disableInput() {
        getInputField().setEnabled(false);
        getInputField().setText("");
        getLoginButton().setClickable(false);
    }

    /**
     * Holds the activity weakly so pending messages do not keep a finished activity alive; once
     * the activity is collected, messages are ignored.
     */
    static class LoginHandler extends Handler {
        WeakReference<BaseLoginActivity> activityRef;

        LoginHandler(BaseLoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            BaseLoginActivity activity=activityRef.get();
            if (activity==null){
                return;
            }
            switch (msg.what) {
                // msg.obj is the remaining milliseconds sent by CountdownTask; integer division
                // drops the fraction, so 29500 shows as 29 seconds in the hint.
                case 291: //倒计时再输入
                    Long obj = (Long) msg.obj;
                    Long second = obj / 1000;
                    activity.getInputField().setHint(String.format(activity.getResources().getString(R.string.password_locked_input_hint), second));
                    break;
                case 293://恢复输入
                    // Unlocking here, rather than in CountdownTask, keeps every view change and
                    // the timer cancel on the main thread.
                    activity.getInputField().setHint("");
                    activity.getInputField().setEnabled(true);
                    activity.getLoginButton().setClickable(true);
                    //移出定时器
                    if (activity.timer != null) {
                        activity.timer.cancel();
                        activity.timer = null;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Rebuilds a five-minute lock when the activity comes back, matching the duration used by
     * lockForFiveMinutes; it ignores the attempt count.
     */
    public void resumeCountdown() {
        String lockTime = getLockKey();
        long currentTs = System.currentTimeMillis();
        long diffTs = currentTs - SharedPrefs.getLong2(this, lockTime);
        LogUtil.logWarning("***当前时间戳相差:" + diffTs);
        // For example, a lock stored 120000 ms ago gives 120000 < 300000, so input is disabled and
        // the countdown restarts with 180000 ms left; otherwise message 293 re-enables input at
        // once.
        if (diffTs < 5 * 60 * 1000) {
            disableInput();
            long surplusDiffTs=5 * 60 * 1000 - diffTs;
            long interval = 1000;
            //启动定时器，每隔指定时间执行该任务
            countdownTask = new CountdownTask(surplusDiffTs, interval);
            LogUtil.logWarning("***当前时间相差:" + surplusDiffTs + "毫秒");
            timer = new Timer();
            timer.schedule(countdownTask, 0, interval);
        } else {
            //消息机制
            Message message = new Message();
            message.what = 293;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the Timer thread and only posts messages, never touching views. With delay 0 the
     * first tick fires at once and shows the full remaining time.
     */
    class CountdownTask extends TimerTask{

        private long remainingMillis;
        private long intervalMillis;
        CountdownTask(long finishMillis, long intervalMillis){
            this.remainingMillis=finishMillis;
            this.intervalMillis=intervalMillis;
        }
        @Override
        public void run() {
            // The remaining time is decremented after each send, so starting at 3000 ms with 1000
            // ms ticks the hint shows 3, 2 and 1, and the fourth tick sends 293.
            if (remainingMillis > 0) {
                //消息机制
                Message message = new Message();
                message.what = 291;
                message.obj = remainingMillis;
                handler.sendMessage(message);
            } else {
                //消息机制
                Message message = new Message();
                message.what = 293;
                handler.sendMessage(message);
            }

            remainingMillis -= intervalMillis; //时间自减
        }
    }
    public long currentTime() {
        return System.currentTimeMillis();
    }
    /**
     * The lock grows with the stored attempt count: 3 gives 30 s, 4 gives 60 s, 5 gives 5 min, 6
     * gives 30 min and 7 gives 24 h. The branches are exclusive, so at most one runs; any other
     * count locks nothing and records nothing.
     */
    public void startLock() {
        int attempt=SharedPrefs.getInt2(this,getAttemptKey());
        // The start time is written before the timer starts, which lets checkLockState work out
        // the remaining time after a pause.
        if(attempt==3){
            ToastUtils.showToast(R.string.credentials_incorrect_lockdown);
            //以当前时间戳为起点
            SharedPrefs.putLong(this,getLockKey(),currentTime());
            //密码输入框不可用
            disableInput();
            long finishMillis=30*1000;
            long intervalMillis=1000;
            //启动定时器，每隔指定时间执行该任务
            countdownTask =new CountdownTask(finishMillis,intervalMillis);
            timer=new Timer();
            timer.schedule(countdownTask,0,intervalMillis);


        }
        if(attempt==4){
            ToastUtils.showToast(R.string.credentials_incorrect_lockdown);
            //以当前时间戳为起点
            SharedPrefs.putLong(this,getLockKey(),currentTime());
            //密码输入框不可用
            disableInput();
            long finishMillis=60*1000;
            long intervalMillis=1000;
            //启动定时器，每隔指定时间执行该任务
            countdownTask =new CountdownTask(finishMillis,intervalMillis);
            timer=new Timer();
            timer.schedule(countdownTask,0,intervalMillis);

        }
       if(attempt==5){
           ToastUtils.showToast(R.string.credentials_incorrect_lockdown);
           //以当前时间戳为起点
           SharedPrefs.putLong(this,getLockKey(),currentTime());
           //密码输入框不可用
           disableInput();
           long finishMillis=5*60*1000;
           long intervalMillis=1000;
           //启动定时器，每隔指定时间执行该任务
           countdownTask =new CountdownTask(finishMillis,intervalMillis);
           timer=new Timer();
           timer.schedule(countdownTask,0,intervalMillis);

        }
       if(attempt==6){
           ToastUtils.showToast(R.string.credentials_incorrect_lockdown);
           //以当前时间戳为起点
           SharedPrefs.putLong(this,getLockKey(),currentTime());
           //密码输入框不可用
           disableInput();
           long finishMillis=30*60*1000;
           long intervalMillis=1000;
           //启动定时器，每隔指定时间执行该任务
           countdownTask =new CountdownTask(finishMillis,intervalMillis);
           timer=new Timer();
           timer.schedule(countdownTask,0,intervalMillis);

        }
        if (attempt==7){
            ToastUtils.showToast(R.string.credentials_incorrect_lockdown);
            //以当前时间戳为起点
            SharedPrefs.putLong(this,getLockKey(),currentTime());
            //密码输入框不可用
            disableInput();
            // 86,400,000 ms, which still fits in an int before it is widened to long.
            long finishMillis=24*60*60*1000;
            long intervalMillis=1000;
            //启动定时器，每隔指定时间执行该任务
            countdownTask =new CountdownTask(finishMillis,intervalMillis);
            timer=new Timer();
            timer.schedule(countdownTask,0,intervalMillis);

        }

    }
    /**
     * Locks for five minutes regardless of the attempt count; resumeCountdown is the matching
     * restore path.
     */
    public void lockForFiveMinutes() {
        ToastUtils.showToast(R.string.credentials_incorrect_lockdown);
        //以当前时间戳为起点
        SharedPrefs.putLong(this,getLockKey(),currentTime());
        //密码输入框不可用
        disableInput();
        long finishMillis=5*60*1000;
        long intervalMillis=1000;
        //启动定时器，每隔指定时间执行该任务
        countdownTask =new CountdownTask(finishMillis,intervalMillis);
        timer=new Timer();
        timer.schedule(countdownTask,0,intervalMillis);
    }

    /**
     * Restores a lock when the activity returns, using the same per-attempt durations as
     * startLock, so the two must be changed together. For a count outside 3 to 7 nothing happens,
     * not even re-enabling input.
     */
    public void checkLockState() {
        int attempt=SharedPrefs.getInt2(this,getAttemptKey());
        if(attempt==3){
            String lockTime = getLockKey();
            long currentTs = System.currentTimeMillis();
            long diffTs = currentTs - SharedPrefs.getLong2(this, lockTime);
            LogUtil.logWarning("***当前时间戳相差:" + diffTs);
            // If the lock has already expired, message 293 is sent instead, so input is re-enabled
            // through the handler.
            if (diffTs < 30*1000) {
                disableInput();
                long surplusDiffTs=30*1000 - diffTs;
                long interval = 1000;
                //启动定时器，每隔指定时间执行该任务
                countdownTask = new CountdownTask(surplusDiffTs, interval);
                LogUtil.logWarning("***当前时间相差:" + surplusDiffTs + "毫秒");
                timer = new Timer();
                timer.schedule(countdownTask, 0, interval);
            } else {
                //消息机制
                Message message = new Message();
                message.what = 293;
                handler.sendMessage(message);
            }
        }
        if(attempt==4){
            String lockTime = getLockKey();
            long currentTs = System.currentTimeMillis();
            long diffTs = currentTs - SharedPrefs.getLong2(this, lockTime);
            LogUtil.logWarning("***当前时间戳相差:" + diffTs);
            // For example, attempt 4 locked 20000 ms ago gives 20000 < 60000, so the countdown
            // restarts with 40000 ms and shows 40 down to 1 before unlocking.
            if (diffTs < 60*1000) {
                disableInput();
                long surplusDiffTs=60*1000 - diffTs;
                long interval = 1000;
                //启动定时器，每隔指定时间执行该任务
                countdownTask = new CountdownTask(surplusDiffTs, interval);
                LogUtil.logWarning("***当前时间相差:" + surplusDiffTs + "毫秒");
                timer = new Timer();
                timer.schedule(countdownTask, 0, interval);
            } else {
                //消息机制
                Message message = new Message();
                message.what = 293;
                handler.sendMessage(message);
            }
        }
        if(attempt==5){
            String lockTime = getLockKey();
            long currentTs = System.currentTimeMillis();
            long diffTs = currentTs - SharedPrefs.getLong2(this, lockTime);
            LogUtil.logWarning("***当前时间戳相差:" + diffTs);
            if (diffTs < 5*60*1000) {
                disableInput();
                long surplusDiffTs=5*60*1000 - diffTs;
                long interval = 1000;
                //启动定时器，每隔指定时间执行该任务
                countdownTask = new CountdownTask(surplusDiffTs, interval);
                LogUtil.logWarning("***当前时间相差:" + surplusDiffTs + "毫秒");
                timer = new Timer();
                timer.schedule(countdownTask, 0, interval);
            } else {
                //消息机制
                Message message = new Message();
                message.what = 293;
                handler.sendMessage(message);
            }
        }
        if(attempt==6){
            String lockTime = getLockKey();
            long currentTs = System.currentTimeMillis();
            long diffTs = currentTs - SharedPrefs.getLong2(this, lockTime);
            LogUtil.logWarning("***当前时间戳相差:" + diffTs);
            if (diffTs < 30*60*1000) {
                disableInput();
                long surplusDiffTs=30*60*1000 - diffTs;
                long interval = 1000;
                //启动定时器，每隔指定时间执行该任务
                countdownTask = new CountdownTask(surplusDiffTs, interval);
                LogUtil.logWarning("***当前时间相差:" + surplusDiffTs + "毫秒");
                timer = new Timer();
                timer.schedule(countdownTask, 0, interval);
            } else {
                //消息机制
                Message message = new Message();
                message.what = 293;
                handler.sendMessage(message);
            }
        }
        if(attempt==7){
            String lockTime = getLockKey();
            long currentTs = System.currentTimeMillis();
            long diffTs = currentTs - SharedPrefs.getLong2(this, lockTime);
            LogUtil.logWarning("***当前时间戳相差:" + diffTs);
            if (diffTs < 24*60*60*1000) {
                disableInput();
                long surplusDiffTs=24*60*60*1000 - diffTs;
                long interval = 1000;
                //启动定时器，每隔指定时间执行该任务
                countdownTask = new CountdownTask(surplusDiffTs, interval);
                LogUtil.logWarning("***当前时间相差:" + surplusDiffTs + "毫秒");
                timer = new Timer();
                timer.schedule(countdownTask, 0, interval);
            } else {
                //消息机制
                Message message = new Message();
                message.what = 293;
                handler.sendMessage(message);
            }
        }

    }



}
