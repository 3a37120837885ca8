/*
 * Drives the launch screen: it gets the SIP service running, prepares the portal client and its
 * certificate files, renews an expiring client certificate when needed, and then opens the next
 * activity. initData starts the service off the main thread, and ServiceWaitThread polls it until
 * it is ready. onServiceReady then registers DNS servers and the push token and calls
 * checkPortalVersion. That method either logs in through LoginController, which comes back through
 * onRetryEnd, or goes straight to startCertRenew. startCertRenew sets serverReady and schedules
 * RenewCertScheduler; the renew paths all end in openNextScreen, whose intentTask chooses the
 * target screen and the extras that jumpTo passes on.
 */
package com.zenrevo.welcome.activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;


import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.BaseGetuiActivity;
import com.zenrevo.welcome.api.CCTVLogCallbackImpl;
import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.api.OpenSSLJni;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.application.ServiceStarter;
import com.zenrevo.welcome.callback.RetryListener;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.presenter.LoginController;
import com.zenrevo.welcome.callback2.AbbResponseForwarder;
import com.zenrevo.welcome.callback2.AbbResponseHandler;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CertificateUtil;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.NetworkUtils;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.linphone.LinphoneService;
import org.linphone.LinphoneSettings;
import org.linphone.LinphoneThreads;
import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.PortalLogHandlerImpl;
import org.linphone.abb.PortalManager;

/**
 * Launch screen: starts the LinphoneService, renews the client certificate
 * when needed and then forwards to the next screen.
 */
public class LinphoneLauncherActivity extends BaseGetuiActivity implements RetryListener {
    /**
     * Created in initData, on the thread that runs initData, so startCertRenew can post its
     * delayed renewal task from a background thread.
     */
    private Handler uiHandler;
    /**
     * Reference to the polling thread while it runs; the thread sets it back to null once the
     * service is ready.
     */
    private ServiceWaitThread serviceWaitThread;
    /**
     * Starts as an empty string, but initViews replaces it with the intent extra, which may be
     * null; jumpTo forwards it unchanged.
     */
    private String notifyType = "";
    /**
     * Created and shown on the UI thread only when a certificate renewal request is sent;
     * intentTask dismisses it if it is still showing.
     */
    private KProgressHUD loadingDialog;
    private String notifyContent;
    /**
     * Gate for intentTask. Only startCertRenew sets it, so any earlier call to openNextScreen does
     * nothing.
     */
    private boolean serverReady;
    /**
     * Receives this activity as its RetryListener, so a finished portal login comes back through
     * onRetryEnd.
     */
    private LoginController portalLogin;


    /**
     * Waits for a service that is started but not ready yet, checking every 30 ms. If the service
     * reports it was destroyed meanwhile, it is started again on the UI thread, and the loop keeps
     * waiting.
     */
    private class ServiceWaitThread extends Thread {
        public void run() {
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30);
                    Logger.info(tag, "循环检测LinphoneService isDestroy:" + LinphoneService.isDestroyed());
                    if (LinphoneService.isDestroyed()) {
                        LinphoneLauncherActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                ServiceStarter.start(LinphoneLauncherActivity.this, new Intent(Intent.ACTION_MAIN).setClass(LinphoneLauncherActivity.this, LinphoneService.class));
                            }
                        });
                    }
                    Logger.info(tag, "循环检测LinphoneService isReady:" + LinphoneService.isReady());
                } catch (InterruptedException e) {
                    // An interrupt ends the wait with an unchecked exception, so onServiceReady is
                    // never reached on that path.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // onServiceReady goes to the background pool and does not run on this polling thread.
            ThreadPoolManager.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                    Logger.info(tag, "LinphoneService启动成功 " + LinphoneService.isReady());

                }
            });
            serviceWaitThread = null;
        }
    }

    /**
     * Returns true only when the availability status is 0, the success code of Google Play
     * services. Any other status gives false, so onServiceReady skips the FCM setup.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // 返回值要用int接收
        int status = apiAvailability.isGooglePlayServicesAvailable(this);
        // 判断返回结果
        if (status != 0) {
            apiAvailability.isUserResolvableError(status);
            return false;
        }
        return true;
    }

    /**
     * Registers two channels: the default one, whose id comes from a string resource, with high
     * importance, a badge, lights and vibration, and a silent one with minimum importance and none
     * of these. NotificationChannel exists from API 26 only, which is why initData calls this on O
     * and later. Registering an existing id again does not reset the importance a user has chosen.
     */
    private void createNotificationChannels() {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String id = getString(R.string.default_notification_channel_id);
        CharSequence name = "Default Channel";
        String description = "Default Channel";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.setShowBadge(true);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mNotifyManager.createNotificationChannel(mChannel);

        String id1 = "Silent Channel";
        CharSequence name1 = "Silent Channel";
        String description1 = "Silent Channel";
        int importance1 = NotificationManager.IMPORTANCE_MIN;
        NotificationChannel silentChannel = new NotificationChannel(id1, name1, importance1);
        silentChannel.setShowBadge(false);
        silentChannel.setDescription(description1);
        silentChannel.enableLights(false);
        silentChannel.enableVibration(false);
        mNotifyManager.createNotificationChannel(silentChannel);
    }

    /**
     * Runs on every launch. The isWelcomeIp flag is written only the first time: it is true when
     * an old login_version is stored. For a login_version starting with "3.0", such as "3.0.2",
     * the native layer builds a certificate store from the cert, key and p12 paths with a fixed
     * passphrase, and CertificateUtil then saves the client cert and key again.
     */
    private void migrateLegacyCert() {
        SharedPreferences sp = getSharedPreferences("LOGININFO", MODE_PRIVATE);
        String portalVersion = sp.getString("login_version", "");
        if (!LoginPrefs.hasKey("isWelcomeIp")) {
            LoginPrefs.putBoolean("isWelcomeIp", !TextUtils.isEmpty(portalVersion));
        }

        if (!TextUtils.isEmpty(portalVersion) && portalVersion.startsWith("3.0")) {


            OpenSSLJni openSSLJni = new OpenSSLJni();
            boolean isSuccess = openSSLJni.createDB(PortalManager.getClientCertFilename(getFilesDir()), PortalManager.getClientKeyFilename(getFilesDir()), PortalManager.getClientP12Filename(getFilesDir()), "123");
            Logger.info(tag, "createDB isSuccess:" + isSuccess);


            CertificateUtil.saveClientCertAndKey(LinphoneLauncherActivity.this);
        }
    }

    /**
     * The final step of startup. It runs only after serverReady is set, picks the next activity,
     * checks whether the certificate files changed, and hands off to jumpTo.
     */
    Runnable intentTask = new Runnable() {
        @Override
        public void run() {
            Logger.info(tag, "start intentTotask");
            if (!serverReady) {
                Logger.warn(tag, "isServerReady=" + serverReady);
                return;
            }
            Runnable releaseDialogTask = new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

            };

            // The same isPhoneDevice check as in openNextScreen decides whether the dialog is
            // dismissed directly or through runOnUiThread.
            if (isPhoneDevice()) {
                releaseDialogTask.run();
            } else {
                runOnUiThread(releaseDialogTask);
            }
            SharedPreferences sp = getSharedPreferences("LOGININFO", MODE_PRIVATE);
            Boolean isLogin = sp.getBoolean("IsLogin", false);
            boolean isSkipLogin = sp.getBoolean("skiplogin", false);
            File certFile = new File(PortalManager.getClientCertFilename(getFilesDir()));
            Class<? extends Activity> nextClass = MainActivity.class;
            // Setup is shown only when the user is not logged in, has not skipped login and has no
            // client certificate. If any one of these holds, MainActivity is opened.
            if (!isLogin && !isSkipLogin && !certFile.exists()) {
                nextClass = SystemSelectionActivity.class;
            }

            boolean isCertificateModifed = false;

            // For a logged-in user, the digest files kept beside the certificate are compared with
            // MD5 hashes of the current cert and key. Any mismatch sets the modified flag. An
            // IOException leaves it false.
            if (isLogin) {
                try {
                    String portalClinetCert = CommonUtils.readFileText(new File(PortalManager.getClientCertDigetFilename(getFilesDir())));
                    String localCert = CommonUtils.md5File(certFile);
                    String portalClientKey = CommonUtils.readFileText(new File(PortalManager.getClientKeyDigetFilename(getFilesDir())));
                    String localClientKey = CommonUtils.md5File(new File(PortalManager.getClientKeyFilename(getFilesDir())));
                    isCertificateModifed = !portalClinetCert.equals(localCert) || !portalClientKey.equals(localClientKey);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The XMPP server is set only for logged-in users, before the next screen starts.
                GatewaySelector.serverHost = CallUtils.getXmppServer(LinphoneLauncherActivity.this);
            }
            Logger.info(tag, "end intentTotask");
            jumpTo(nextClass, isCertificateModifed);
        }
    };

    /**
     * When isPhoneDevice is true, intentTask goes to the background pool; otherwise it runs at
     * once on the calling thread.
     */
    private void openNextScreen() {
        Logger.info(tag, "intentTo(), isOnUIThread:" + isPhoneDevice());

        if (isPhoneDevice()) {
            ThreadPoolManager.runOnBackground(intentTask);
        } else {
            intentTask.run();
        }
    }

    /**
     * Runs on a background thread from initData. A service that is already ready leads straight to
     * onServiceReady; otherwise the service is started and ServiceWaitThread waits for it.
     */
    private void startLinphoneService() {
        Logger.info(tag, "LinphoneService状态:" + LinphoneService.isReady());

        if (!LinphoneService.isReady()) {
            Logger.info(tag, "linphoneservice start by " + "LinphoneLauncherActivity");
            ServiceStarter.start(this, new Intent(Intent.ACTION_MAIN).setClass(LinphoneLauncherActivity.this, LinphoneService.class));
            serviceWaitThread = new ServiceWaitThread();
            serviceWaitThread.start();
        } else {
            onServiceReady();
        }
    }

    /**
     * Renews the client certificate through the portal when a SIP user and a certificate exist and
     * the certificate expires within a month. Every exit, the early ones, the request callbacks
     * and the copy failure, ends in openNextScreen.
     */
    final void renewCertificate(File renewFile) {
        String username = PreferenceManager.getDefaultSharedPreferences(this).getString("sip_username", "");
        Logger.info(tag, "local sipUsername:" + username);
        Logger.info(tag, "portal gruu：" + PortalManager.getInstance().getGruu());
        if (TextUtils.isEmpty(username)) {
            openNextScreen();
            return;
        } else {
            File certFile = new File(PortalManager.getClientCertFilename(getFilesDir()));
            if (!certFile.exists()) {
                openNextScreen();
                return;
            }
        }

        // now is moved one month ahead and compared with the certificate's expiry. For example, if
        // today is the 10th and the certificate expires on the 25th of next month, it is still
        // valid then and no renewal happens; if it expires on the 5th of next month, renewal goes
        // on.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MONTH,1);
        long oneMonthAfter = now.getTimeInMillis();
        // Starts as true, so a certificate that cannot be read or parsed skips renewal and startup
        // just goes on.
        boolean certIsValidAtTime = true;
        try {
            FileInputStream fileInputStream = new FileInputStream(PortalManager.getClientCertFilename(getFilesDir()));
            final Date certificateExpiryDate = CertificateUtil.parseCertificateExpiry(fileInputStream);
            certIsValidAtTime = now.getTime().before(certificateExpiryDate);
            Logger.info(tag, "cert date:" + CommonUtils.formatDate(certificateExpiryDate));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String nowTime = CommonUtils.formatTimestampDateTime(Calendar.getInstance().getTimeInMillis());
        Logger.info(tag, "nowTime " + nowTime);
        String oneMonthAfterStr = CommonUtils.formatTimestampDateTime(oneMonthAfter);
        Logger.info(tag, "oneMonthAfterStr " + oneMonthAfterStr);
        Logger.info(tag, "certIsValidAtTime " + certIsValidAtTime);
        if (certIsValidAtTime) {

            openNextScreen();
            return;
        }

        // The subject names of the current and the renewed certificate are read here only for the
        // log lines below; on a parse or missing-file error they stay null.
        String fileCertSubjectName = null;
        try {
            fileCertSubjectName = CertificateUtil.getSubjectName(new FileInputStream(PortalManager.getClientCertFilename(getFilesDir())));
        } catch (CertificateException e2) {
            e2.printStackTrace();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }

        String newFileCertSubjectName = null;
        try {
            newFileCertSubjectName = CertificateUtil.getSubjectName(new FileInputStream(PortalManager.getClientCertFilename(renewFile)));
        } catch (CertificateException e1) {
            e1.printStackTrace();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        Logger.info(tag, "before renew fileCertSubjectName:" + fileCertSubjectName);
        Logger.info(tag, "before renew newFileCertSubjectName:" + newFileCertSubjectName);

        int idx = username.indexOf("_");
        // Keeps the part of sip_username before the first '_', e.g. "abc_g1" becomes "abc", or the
        // whole name when it has none. The portal account is then built as "abc@portal".
        final String fusername = idx >= 0 ? username.substring(0, idx) : username;
        Logger.info(tag, "before renew username:" + fusername);

        // The request is sent from the calling thread, so only the dialog goes to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = LoadingDialogs.createLoadingDialog(LinphoneLauncherActivity.this, getString(R.string.login_by_portal));
                loadingDialog.show();
            }
        });

        // The renew folder is kept in a final local so the callbacks can read the renewed key and
        // public key from it.
        final File confirmFile = renewFile;
        // The request names the account fusername@portal and passes the renew folder path.
        AbbRequest renewCertificationRequest = AbbRequestFactory.createRenewCertificationRequest(fusername + "@" + "portal", renewFile.getAbsolutePath());
        CallUtils.sendPortalRequestAsync(renewCertificationRequest, new AbbResponseForwarder(new AbbResponseHandler() {

            @Override
            public void onResponse(AbbResponse response) {
                Logger.info(tag, "renew cert onResponse thread " + Thread.currentThread());

                // Shared 1024-char buffer for both copy loops; each write uses the count returned
                // by read, so a short last chunk is copied exactly.
                char[] buff = new char[1024];

                FileWriter fileWriterKeyFile = null;
                FileWriter fileWriterCertFile = null;
                FileWriter fileWriterPubFile = null;
                FileReader fileReaderKeyFile = null;
                FileReader fileReaderPubFile = null;
                try {
                    // The key and public key are copied from the renew folder into the app files
                    // directory, and the response body is written as the new certificate. Each
                    // FileWriter truncates its target, so the earlier file is replaced.
                    fileWriterKeyFile = new FileWriter(PortalManager.getClientKeyFilename(getFilesDir()));
                    fileReaderKeyFile = new FileReader(PortalManager.getClientKeyFilename(confirmFile));
                    int count;
                    while ((count = fileReaderKeyFile.read(buff)) != -1) {
                        fileWriterKeyFile.write(buff, 0, count);
                    }
                    fileWriterCertFile = new FileWriter(PortalManager.getClientCertFilename(LinphoneLauncherActivity.this.getFilesDir()));
                    fileWriterCertFile.write(response.getRawBody());
                    fileWriterPubFile = new FileWriter(PortalManager.getClientPubFilename(LinphoneLauncherActivity.this.getFilesDir()));

                    fileReaderPubFile = new FileReader(PortalManager.getClientPubFilename(confirmFile));
                    while ((count = fileReaderPubFile.read(buff)) != -1) {
                        fileWriterPubFile.write(buff, 0, count);
                    }
                } catch (IOException ex) {
                    // copying failed: startup continues with the files as they are
                    ex.printStackTrace();
                    // This exit returns before the stored SIP username is changed, so it keeps its
                    // old value.
                    openNextScreen();
                    return;
                } finally {
                    // Each stream is closed in its own try, so one failing close does not stop the
                    // others from closing.
                    try {
                        if (fileWriterKeyFile != null) fileWriterKeyFile.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (fileReaderKeyFile != null) fileReaderKeyFile.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (fileWriterCertFile != null) fileWriterCertFile.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (fileWriterPubFile != null) fileWriterPubFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fileReaderPubFile != null) fileReaderPubFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                //重新更新username
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
                // The stored SIP username is rebuilt as the base name, an underscore and the
                // portal's current gruu, e.g. "abc" and gruu "g2" give "abc_g2". It is committed
                // at once, so the next screen reads the new value.
                String gruu = PortalManager.getInstance().getGruu();

                String oldUserName = fusername;
                String newUserNme = oldUserName + "_" + gruu;
                Logger.info(tag, "renew cert newSipUserNme:" + newUserNme);
                prefs.edit().putString("sip_username", newUserNme).commit();

                String fileCertSubjectName = null;
                try {
                    fileCertSubjectName = CertificateUtil.getSubjectName(new FileInputStream(PortalManager.getClientCertFilename(getFilesDir())));
                } catch (CertificateException e2) {

                    e2.printStackTrace();
                } catch (FileNotFoundException e2) {

                    e2.printStackTrace();
                }

                String newFileCertSubjectName = null;
                try {
                    newFileCertSubjectName = CertificateUtil.getSubjectName(new FileInputStream(PortalManager.getClientCertFilename(confirmFile)));
                } catch (CertificateException e1) {

                    e1.printStackTrace();
                } catch (FileNotFoundException e1) {

                    e1.printStackTrace();
                }

                Logger.info(tag, "after renew fileCertSubjectName:" + fileCertSubjectName);
                Logger.info(tag, "after renew newFileCertSubjectName:" + newFileCertSubjectName);

                // Deleting is left until the JVM exits; the renew folder stays in place for the
                // rest of this process.
                confirmFile.deleteOnExit();
                openNextScreen();


            }

            @Override
            public void onErroronResponse(AbbRequest req) {
                Logger.info(tag, "renew cert onError");
                openNextScreen();
            }

            @Override
            public void onTimeoutonResponse(AbbRequest req) {
                Logger.info(tag, "renew cert onTimeout");
                openNextScreen();
            }
        }));
    }

    /**
     * Only when the Linphone config is loaded are the SIP client cert and key paths set to files
     * in cacheFile and PortalManager set up there. The portal URL comes from the app config and
     * falls back to the current value. IsShowOnce is reset either way.
     */
    private void initPortalManager(File cacheFile) {
        LinphoneSettings pref = LinphoneSettings.getInstance();

        if (pref.getConfig() != null) {
            pref.getConfig().setString("sip", "client_cert_chain", PortalManager.getClientCertFilename(cacheFile));
            pref.getConfig().setString("sip", "client_cert_key", PortalManager.getClientKeyFilename(cacheFile));
            Logger.info(tag, "init portalmanager " + "LinphoneLauncherActivity");
            PortalManager.getInstance().init(cacheFile.getAbsolutePath());
            PortalManager.getInstance().setLogHandler(new PortalLogHandlerImpl());
            String portalUrl = LinphoneSettings.getInstance().getConfig().getString("app", "portal_url", PortalManager.getPortalURL());
            PortalManager.setPortalURL(portalUrl);
            Logger.info(tag, "portal:" + PortalManager.getPortalURL());

            Logger.info(tag, PortalManager.getClientCertFilename(cacheFile) + " " + new File(PortalManager.getClientCertFilename(cacheFile)).length());
            Logger.info(tag, PortalManager.getClientKeyFilename(cacheFile) + " " + new File(PortalManager.getClientKeyFilename(cacheFile)).length());
            Logger.info(tag, "set cert");
        } else {
            Logger.info(tag, "pref.getConfig() == null");
        }
        MyApp.appContext.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("IsShowOnce", false)
                .apply();
    }

    /**
     * Passes the certificate flag, the notification type and the notification content to the
     * target, forwards the launch intent's data URI, and finishes this screen so Back does not
     * return to it.
     */
    private void jumpTo(Class<? extends Activity> class1, boolean isCertificateModifed) {
        Logger.info(tag, "LinphoneService已启动正在跳转 " + LinphoneService.isReady());

        Intent intent = new Intent();
        Logger.info(tag, "isCertifficateModifed:" + isCertificateModifed);
        intent.putExtra(MainActivity.certModifiedKey, isCertificateModifed);
        intent.putExtra(MainActivity.notifyKey, notifyType);
        intent.putExtra(MainActivity.gcmContentKey, notifyContent);
        startActivity(intent.setClass(this, class1).setData(getIntent().getData()));
        finish();
    }

    /**
     * Decides between going straight to renewal and logging in first. A stored portal_version
     * leads to startCertRenew. Without it, a stored SIP username is used to log in, and no
     * username leads to renewal.
     */
    private void checkPortalVersion() {

        // check portal version
        initPortalManager(getFilesDir());
        Logger.info(tag, "toRenew(), after setCertPath");

        SharedPreferences sp = getSharedPreferences("LOGININFO", MODE_PRIVATE);
        boolean hasLogined = sp.getBoolean("IsLogin", false);
        String portal_version = sp.getString("portal_version", "");
        String sipUserName = PreferenceManager.getDefaultSharedPreferences(this).getString("sip_username", "");

        Logger.info(tag, "toRenew(), portalVersion:"+portal_version+" username:"+ sipUserName);
        sp.edit().putBoolean("IsShowOnce", false).apply();
        Logger.info(tag, "toRenew(), after apply");

        if (!TextUtils.isEmpty(portal_version)) {
                startCertRenew();
        }else{
            if(!TextUtils.isEmpty(sipUserName)){
                String gruu = PortalManager.getInstance().getGruu();
                // Removes a trailing underscore and gruu when the name is longer than gruu plus
                // one, e.g. "abc_g1" with gruu "g1" becomes "abc". A name of that length or
                // shorter, or a null gruu, is passed on unchanged.
                if(sipUserName!=null&&gruu!=null&& sipUserName.length()>gruu.length() + 1){
                    sipUserName = sipUserName.substring(0, sipUserName.length() - gruu.length() - 1);
                }
                // The login result comes back through onRetryEnd, which continues with renewal.
                portalLogin.fetchServerUrlAndLogin(sipUserName,null,null,null,false);
            }else{
                startCertRenew();
            }

        }
    }

    /**
     * Creates the files/renew folder if it is missing, opens the serverReady gate, and after one
     * second passes the activity and that folder to RenewCertScheduler on uiHandler.
     */
    private void startCertRenew() {
        Logger.info(tag, "toRenewCert() start");
        File renewFile = new File(getFilesDir() + File.separator+"renew");
        renewFile.mkdirs();
        Logger.info(tag, "toRenewCert(), after mkdirs");
        serverReady = true;
        uiHandler.postDelayed(new RenewCertScheduler(this, renewFile), 1000);
        Logger.info(tag, "toRenewCert() end");
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onRetryEnd() {
        SharedPreferences sp = getSharedPreferences("LOGININFO", MODE_PRIVATE);
        String version = getAppVersion();
        sp.edit().putString("portal_version", version).commit();
        startCertRenew();
    }


    /**
     * Returns the package's versionName; any failure to read it gives the fixed fallback version
     * string.
     */
    public String getAppVersion(){
        String versionName;
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionName = "3.0.15";
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The orientation is set before super.onCreate, which lets the base class build the screen
        // with the right orientation.
        ActivityUtil.updateOrientation(this);
        super.onCreate(icicle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_linphone_launcher;
    }

    @Override
    protected void preInit() {
        super.preInit();
        Logger.info(tag, "getIntent().getFlags():" + getIntent().getFlags());
        // A launcher brought to the front over a running task is closed at once, so startup is not
        // run a second time, and the CCTV log callback is not set on that path.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Logger.info(tag, "intercept LinphoneLauncherActivity");
            finish();
            return;
        }
        CCTVSDKJni.getInstance().setLogCallback(new CCTVLogCallbackImpl());
    }

    @Override
    protected void initViews() {

        Intent intent = getIntent();
        // The notification content and type from the launching intent are kept and passed to the
        // next screen.
        notifyContent = intent.getStringExtra("content");
        notifyType = intent.getStringExtra(MainActivity.notifyKey);
        Logger.info(tag, "开启welcome_notify = " + notifyType);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        super.initData();
        // The controller and handler are created before the background task is queued, because
        // onServiceReady and startCertRenew use them.
        portalLogin = new LoginController(this);
        uiHandler = new Handler();
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                startLinphoneService();
            }
        });

        // These two run on the calling thread while the service starts in the background.
        migrateLegacyCert();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }

    }

    /**
     * Runs off the main thread, either from the pool or from startLinphoneService. It ends in
     * checkPortalVersion, which leads on to login or renewal and in the end to the next screen.
     */
    protected void onServiceReady() {
        Logger.info(tag, "onServiceReady start");
        List<String> dnsServers2 = NetworkUtils.getDnsServers2(this);
        // With a null DNS list, no DNS servers are set. With a list, they reach PortalManager only
        // from API 26 on.
        if (dnsServers2 != null) {
            String[] dnss = new String[dnsServers2.size()];
            dnsServers2.toArray(dnss);
            if (Build.VERSION.SDK_INT >= 26) {
                PortalManager.getInstance().setDNSServers(dnss);
            }
        }

        boolean checkPlayServices = checkPlayServices();
        Logger.info(tag, "onServiceReady checkPlayServices:" + checkPlayServices);
        if (checkPlayServices()) {
            // The FCM token is fetched asynchronously, while checkPortalVersion runs at once
            // without waiting for it.
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Logger.warn(tag, "FCM TOKEN Failed", task.getException());
                    } else {
                        final String token = task.getResult().getToken();

                        Logger.info("FCM TOKEN:", token);

                        // The token is saved through LinphoneThreads, so setPushToken runs on that
                        // thread and not in the Firebase callback.
                        LinphoneThreads.post(new Runnable() {
                            @Override
                            public void run() {
                                LinphoneSettings.getInstance().setPushToken(token);
                            }
                        });
                    }
                }
            });
        }

        checkPortalVersion();

        Logger.info(tag, "onServiceReady end");
    }

    @Override
    protected void onXmppConnected() {
        // Only calls the base class; the launcher adds nothing when XMPP connects.
        super.onXmppConnected();
    }

}
