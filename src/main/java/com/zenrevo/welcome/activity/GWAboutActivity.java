/*
 * Shows an about screen with the SIP user name, portal UUID, gruu, decrypted friendly name, IP
 * mode and app version, read from shared preferences and PortalManager. Taps on the license, EULA
 * and privacy rows open WebViewActivity, while repeated taps on the friendly name or version open
 * a URL editor dialog or GWGEODisplayActivity. A renewal flow compares the stored client
 * certificate's expiry with a future date, and if renewal is due it sends a portal request. The
 * returned certificate and the key and public files from a "renew" folder are then written into
 * the app's files directory, and the stored SIP user name is rebuilt. initListeners uses the view
 * fields that bindViews assigns, so it must run after initViews.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.callback2.AbbResponseForwarder;
import com.zenrevo.welcome.callback2.AbbResponseHandler;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.dialog.InputFragment;
import com.zenrevo.welcome.util.CertificateUtil;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.webview.WebViewActivity;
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

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.PortalManager;

/**
 * Acts as the click listener for the back arrow and as the callback for InputFragment, which hands
 * back the edited upgrade URLs.
 */
public class GWAboutActivity extends Base2Activity implements OnClickListener, InputFragment.OnInputListener {

    private TextView ipModeView, usernameView, uuidView, gruuView, friendlyNameView, versionView;
    private TextView ossLicenseView, eulaView, privacyView;
    private ImageView backButton;
    private Button renewButton;

    /**
     * Count taps on the version row and the friendly-name row; each resets to zero once its hidden
     * screen opens.
     */
    private int versionTapCount;
    private int ipTapCount;

    /**
     * Set only when a renewal request starts, so it stays null while no renewal has run.
     */
    private KProgressHUD progressHud;

    /**
     * Guarded so it can be called from any renewal outcome, even when no dialog was created or it
     * was already dismissed.
     */
    private void hideProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    @Override
    protected void initViews() {
        initHeader();
        bindViews();
    }

    private void initHeader() {
        TextView titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(R.string.welcome_about);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    private void bindViews() {
        ipModeView = (TextView) findViewById(R.id.ip_mode_text);
        // The label follows the "isWelcomeIp" login flag and falls back to the global IP text when
        // the flag was never stored.
        ipModeView.setText(LoginPrefs.getBoolean("isWelcomeIp", false) ? R.string.welcome_ip : R.string.global_ip);
        usernameView = (TextView) findViewById(R.id.sip_username_view);
        uuidView = (TextView) findViewById(R.id.own_portal_uuid);
        gruuView = (TextView) findViewById(R.id.gruu);
        friendlyNameView = (TextView) findViewById(R.id.go_firmware_uprade_text);
        versionView = (TextView) findViewById(R.id.version);
        ossLicenseView = (TextView) findViewById(R.id.license);
        eulaView = (TextView) findViewById(R.id.eula);

        privacyView = (TextView) findViewById(R.id.privacy);
        renewButton = (Button) findViewById(R.id.renew_button);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String sipUsername = pref.getString("sip_username", "");
        String friendlyName = pref.getString("friendly_name", "");
        String ownPortalUuid = pref.getString("own_portal_uuid", "");
        PortalManager.getInstance().getCertExpireDateAsString();
        String gruu = PortalManager.getInstance().getGruu();

        // The friendly name is kept encrypted in preferences and is decrypted only for display.
        friendlyName = PortalManager.getInstance().decryptString(this, friendlyName);
        // Strips a trailing "_" plus gruu from the stored user name, but only when the name is
        // longer than that suffix. For example, "alice_abc" with gruu "abc" has length 9 > 4, so
        // substring(0, 9 - 3 - 1) gives "alice".
        if (sipUsername != null && gruu != null && sipUsername.length() > gruu.length() + 1) {
            sipUsername = sipUsername.substring(0, sipUsername.length() - gruu.length() - 1);
        }

        usernameView.setText(sipUsername);
        uuidView.setText(ownPortalUuid);


        gruuView.setText(gruu);

        friendlyNameView.setText(friendlyName);
        versionView.setText(getVersionName());
    }

    /**
     * Renewal stops early when no SIP user name is stored, when no client certificate file exists,
     * or when the certificate outlives the threshold date. Otherwise it reads the subject names
     * for logging and sends the renew request with the "renew" folder path. The response callback
     * then replaces the stored files.
     */
    private void renewCertificate(File pfxFile) {
        String localSipUsername = PreferenceManager.getDefaultSharedPreferences(this).getString("sip_username", "");
        Logger.log(tag, "local sipUsername:" + localSipUsername);
        String portalGruu = PortalManager.getInstance().getGruu();
        Logger.log(tag, "portal gruu：" + portalGruu);
        if (TextUtils.isEmpty(localSipUsername)) {
            return;
        }
        if (!new File(PortalManager.getClientCertFilename(getFilesDir())).exists()) {
            return;
        }
        // The threshold is now plus one month plus two years. The stored certificate counts as
        // still valid only if it expires after that moment.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.YEAR, 2);
        long timeInMillis = calendar.getTimeInMillis();
        // Whether the stored certificate is still valid at the checked time
        boolean fileCertIsValidAtTime = true;
        // If the certificate cannot be opened or parsed, the flag keeps its true default, so the
        // method returns without renewing.
        try {
            Date sslCertDate = CertificateUtil.parseCertificateExpiry(new FileInputStream(PortalManager.getClientCertFilename(getFilesDir())));
            fileCertIsValidAtTime = calendar.getTime().before(sslCertDate);
            Logger.log(tag, "cert date:" + CommonUtils.formatDate(sslCertDate));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        long now = Calendar.getInstance().getTimeInMillis();

        String nowTime = CommonUtils.formatTimestampDateTime(now);
        Logger.log(tag, "nowTime " + nowTime);
        String oneMonthAfterStr = CommonUtils.formatTimestampDateTime(timeInMillis);
        Logger.log(tag, "oneMonthAfterStr " + oneMonthAfterStr);

        Logger.log(tag, "certIsValidAtTime " + fileCertIsValidAtTime);

        if (fileCertIsValidAtTime) {// Check if cert is invalid or expired
            return;
        }


        // The subject names read here and after the response are used only in log lines and do not
        // affect the request.
        String oldFileCertName = null;

        try {
            oldFileCertName = CertificateUtil.getSubjectName(new FileInputStream(PortalManager.getClientCertFilename(getFilesDir())));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String newFileCertName = null;
        try {
            newFileCertName = CertificateUtil.getSubjectName(new FileInputStream(PortalManager.getClientCertFilename(pfxFile)));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Logger.log(tag, "before renew fileCertSubjectName:" + oldFileCertName);
        Logger.log(tag, "before renew newFileCertSubjectName:" + newFileCertName);


        // The stored name must contain an underscore, because substring with indexOf returning -1
        // throws. The text before the first underscore is sent as the portal user, for example
        // "alice_abc" becomes "alice@portal".
        String username = localSipUsername.substring(0, localSipUsername.indexOf("_"));
        Logger.log(tag, "before renew username:" + username);

        // The progress dialog is created before the async send so that every callback below can
        // dismiss it through hideProgress.
        progressHud = LoadingDialogs.createLoadingDialog(this, "renewing");
        progressHud.show();
        CallUtils.sendPortalRequestAsync(AbbRequestFactory.createRenewCertificationRequest(username + "@portal", pfxFile.getAbsolutePath()), new AbbResponseForwarder(new AbbResponseHandler() {

            @Override
            public void onResponse(AbbResponse response) {
                Logger.log(tag, "renew cert onResponse");
                char[] buffer = new char[1024];
                char[] fileBuffer = new char[1024];


                FileWriter writer = null;
                FileReader reader = null;
                FileWriter crtWriter = null;
                FileWriter pubWriter = null;
                FileReader pubReader = null;

                // Copies the new private key from the renew folder, writes the response body as
                // the new certificate, then copies the public file. The first IOException stops
                // the remaining steps, so later files are not written.
                try {
                    writer = new FileWriter(PortalManager.getClientKeyFilename(getFilesDir()));
                    reader = new FileReader(PortalManager.getClientKeyFilename(pfxFile));
                    inputStreamToString(reader, buffer, writer);
                    crtWriter = new FileWriter(PortalManager.getClientCertFilename(getFilesDir()));
                    crtWriter.write(response.getRawBody());
                    pubWriter = new FileWriter(PortalManager.getClientPubFilename(getFilesDir()));
                    pubReader = new FileReader(PortalManager.getClientPubFilename(pfxFile));
                    inputStreamToString2(pubReader, fileBuffer, pubWriter);
                } catch (IOException e) {
                    // Stop without updating the stored user name
                    hideProgress();
                    Logger.log(tag, "renew cert write failed");
                    ToastUtils.show("renew error");
                    return;
                } finally {
                    try {
                        writer.close();
                    } catch (Exception ignore) {/*ignore*/}
                    try {
                        reader.close();
                    } catch (Exception ignore) {/*ignore*/}
                    try {
                        crtWriter.close();
                    } catch (Exception ignore) {/*ignore*/}
                    try {
                        pubReader.close();
                    } catch (Exception ignore) {/*ignore*/}
                    if (pubWriter != null) {
                        try {
                            pubWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


                // Runs only when all three writes succeeded. The user name becomes the old prefix
                // plus "_" plus PortalManager's current gruu, and commit stores it synchronously
                // before the logs and toast.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
                String newSipUsername = localSipUsername.substring(0, localSipUsername.indexOf("_")) + "_" + PortalManager.getInstance().getGruu();
                Logger.log(tag, "renew cert newSipUserNme:" + newSipUsername);
                pref.edit().putString("sip_username", newSipUsername).commit();

                String backupFileCertSubjectName = null;
                try {
                    backupFileCertSubjectName = CertificateUtil.getSubjectName(new FileInputStream(PortalManager.getClientCertFilename(getFilesDir())));
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                String backupFileCertName = null;
                try {
                    backupFileCertName = CertificateUtil.getSubjectName(new FileInputStream(PortalManager.getClientCertFilename(pfxFile)));
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Logger.log(tag, "after renew fileCertSubjectName:" + backupFileCertSubjectName);
                Logger.log(tag, "after renew newFileCertSubjectName:" + backupFileCertName);

                // File.deleteOnExit only schedules removal of the renew folder path for when the
                // VM exits. Nothing is deleted at this point.
                pfxFile.deleteOnExit();
                hideProgress();
                ToastUtils.show("renew success");
            }

            @Override
            public void onErroronResponse(AbbRequest request) {
                hideProgress();
                Logger.log(tag, "renew cert onError");
                ToastUtils.show("renew error");
            }

            @Override
            public void onTimeoutonResponse(AbbRequest request) {
                hideProgress();
                Logger.log(tag, "renew cert onTimeout");
                ToastUtils.show("renew timeout");
            }
        }));

    }

    /**
     * Copies characters in chunks of up to the buffer length until read returns -1. Only the rsz
     * characters actually read are written, so leftover data from an earlier, longer chunk never
     * reaches the output. Neither stream is closed here.
     */
    private static void inputStreamToString(FileReader readData, char[] buffer, FileWriter writeData) throws IOException {
        int rsz = 0;
        while ((rsz = readData.read(buffer)) != -1)
            writeData.write(buffer, 0, rsz);
    }

    /**
     * Same chunked copy as above, used for the public file. The caller owns and closes both
     * streams.
     */
    private static void inputStreamToString2(FileReader reader, char[] buffer, FileWriter writer) throws IOException {
        int read = 0;
        while ((read = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, read);
        }
    }

    /**
     * Any failure of the package lookup, such as a missing package entry, yields the text
     * "unknown" instead of throwing.
     */
    public String getVersionName() {

        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    @Override
    public void onInputSubmitted(String[] inputs) {
        LoginPrefs.putString("key_firmware_upgrade_url", inputs[0]);
        LoginPrefs.putString("key_other_upgrade_url", inputs[1]);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gw_about;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

        friendlyNameView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps one to five only raise the counter, so the sixth tap opens the dialog and
                // resets the count.
                if (ipTapCount < 5) {
                    ipTapCount++;
                    return;
                }
                // The dialog is pre-filled with the currently stored URLs, or the built-in
                // defaults when none were saved. Because it is not cancelable, it closes only
                // through its own buttons.
                DialogFragment newFragment = InputFragment.newInstance("IPC", LoginPrefs.getString("key_firmware_upgrade_url", "https://update.vendor.example/updates/GlobalIP/SmartAP/"), "Others", LoginPrefs
                        .getString("key_other_upgrade_url", "https://update.vendor.example/welcome/live/"));
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "editdialog");
                ipTapCount = 0;
            }
        });
        ossLicenseView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("uri", "file:///android_asset/OSS.htm");
                context.startActivity(intent);
            }
        });
        eulaView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("uri", "file:///android_asset/EULA.htm");
                context.startActivity(intent);
            }
        });
        privacyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // FLAG_ACTIVITY_NEW_TASK starts the web view in a new task, which the other two
                // rows do not request.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("uri", context.getString(R.string.privacy_policy_url));
                context.startActivity(intent);
            }
        });
        versionView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three taps only count up, so the fourth tap opens GWGEODisplayActivity and sets
                // the counter back to zero.
                if (versionTapCount < 3) {
                    versionTapCount++;
                    return;
                }
                versionTapCount = 0;
                Intent intent = new Intent(GWAboutActivity.this, GWGEODisplayActivity.class);
                startActivity(intent);
            }
        });

        // The button is hidden here, so its listener runs only if the view is made visible again.
        renewButton.setVisibility(View.GONE);
        renewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "renew" folder under the app's files directory is the source of the new key,
                // certificate and public files that renewCertificate reads.
                File pfxFile = new File(getFilesDir(), "renew");
                renewCertificate(pfxFile);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is handled, and it closes the activity. Clicks from other views
        // registered with this listener fall through with no effect.
        int id = view.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }
}
