/*
 * Lets the user pick the sound for one of three uses chosen by the "type" extra (1 call ringtone,
 * 2 push button ringtone, 3 message ringtone), listing five bundled WAV files from the app files
 * directory followed by system ringtones and notification sounds. initData builds the fixed
 * entries and then calls loadRingtones, which on API 23+ first needs the write-settings permission
 * before it appends the system sounds. A tap saves the choice through LinphoneSettings, plays a
 * preview and reads the stored value back to mark the selected row, all on a pool thread.
 * playPreview, onPause and onResume share the activity monitor, so a preview does not start after
 * the screen has paused.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.RingtoneAdapter;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.sdk.bean.RingtoneBean;
import com.zenrevo.welcome.util2.DialogHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSettings;

public class GWRingtoneSettingActivity extends Base2Activity implements View.OnClickListener {
    /**
     * Set from the "type" extra in initViews. Any value other than 1, 2 or 3, including the
     * default 0, matches no switch case, so nothing is saved or read back and the header title is
     * left unset.
     */
    int ringtoneType;

    private MediaPlayer mediaPlayer;
    private boolean paused;
    ListView listView;
    /**
     * Backing list for the adapter. Entries with a negative type (-1 default, -2 add local) are
     * rows that clicks ignore, and each entry's id is 1 for the selected row and 0 otherwise.
     */
    private List<RingtoneBean> ringtones;
    private List<RingtoneBean> ringtoneCache;
    private RingtoneAdapter adapter;
    /**
     * Holds the last URI that was chosen or read back. refreshSelection overwrites it with the
     * stored value, which can be null for type 2.
     */
    private String selectedUri;
    private LinphoneSettings configManager = LinphoneSettings.getInstance();

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes ringtones directly because the adapter was built over this same
            // list.
            final RingtoneBean ringtoneBean = ringtones.get(position);
            // Skips the default (-1) and add-local (-2) entries, which carry an empty URI.
            if (ringtoneBean.getType() < 0) {
                return;
            }
            final RingtoneAdapter.RingtoneViewHolder viewHolder = new RingtoneAdapter.RingtoneViewHolder(parent);
            viewHolder.iconView.setClickable(false);
            final String uri = ringtoneBean.getUri();
            selectedUri = uri;
            // Saving, previewing and refreshing run off the UI thread in this order, so
            // refreshSelection reads back the value that applyRingtone has just written.
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    applyRingtone(uri);
                    playPreview(uri);
                    refreshSelection();
                }
            });
        }
    };
    /**
     * Request code that ties the write-settings screen launched in loadRingtones to the check in
     * onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 291;

    private void showPermissionToast() {
        ToastUtils.show(R.string.dlg_ringtone_setting_permission_sub_tip);
    }

    /**
     * Writes the URI to the store for the current type. Call and message ringtones go through
     * their own LinphoneSettings setters, and the push button ringtone is stored under the
     * "level_push_button_ringtone" key in the "app" section of the config.
     */
    private void applyRingtone(String uri) {
        switch (ringtoneType) {
            case 1:
                configManager.setRingtone(uri);
                break;

            case 2:
                configManager.getConfig().setString("app", "level_push_button_ringtone", uri);
                break;

            case 3:
                configManager.setMessageRingtone(uri);
                break;
        }
    }

    /**
     * Reads the saved value back instead of trusting selectedUri, falling back to the first
     * bundled file for types 1 and 3, then sets id 1 on the matching entry. For example, a saved
     * ringtone_03 path marks only the fourth row. The adapter refresh is posted to the UI thread
     * because this method also runs on a pool thread.
     */
    private void refreshSelection() {
        String ringPrex = context.getFilesDir().getAbsolutePath() + "/ringtone_01_1600.wav";
        switch (ringtoneType) {
            case 1:
                selectedUri = configManager.getRingtone(ringPrex);
                break;

            case 2:
                selectedUri = configManager.getConfig().getString("app", "level_push_button_ringtone", null);
                break;

            case 3:
                selectedUri = configManager.getMessageRingtone(ringPrex);
                break;
        }
        for (RingtoneBean ringtoneBean : ringtones) {
            if (ringtoneBean.getUri().equals(selectedUri)) {
                ringtoneBean.setId(1);
            } else {
                ringtoneBean.setId(0);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Used only by the debug log in loadRingtones. It returns the device's current default phone
     * ringtone.
     */
    private Uri getDefaultRingtoneUri() {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        return uri;
    }

    /**
     * Appends the add-local entry and the system sounds after the fixed entries from initData,
     * then marks the selection. Without the permission it returns before appending anything, so
     * onActivityResult can call it again after a grant without duplicating rows.
     */
    private void loadRingtones() {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean canWriteSettings = Settings.System.canWrite(context);
            if (!canWriteSettings) {
                // OK opens the system write-settings screen for this package, and the result comes
                // back in onActivityResult. The second listener only marks the selection among the
                // six fixed entries.
                DialogHelper.showFullDialog(context, context.getResources().getString(R.string.dlg_ringtone_setting_permission_title),
                        context.getString(R.string.dlg_ringtone_setting_permission_sub_tip), R.string.intercom_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent permActivity = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                permActivity.setData(Uri.parse("package:" + context.getPackageName()));
                                startActivityForResult(permActivity, REQUEST_WRITE_SETTINGS);
                            }
                        }, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshSelection();
                            }
                        }, true);

                return;
            }
        }

        LogUtil.debug("***wp Ring Uri", "initView: " + getDefaultRingtoneUri());
        ringtones.add(new RingtoneBean(-2, getString(R.string.ringtone_add_local), 0, "", ""));
        // The push button ringtone (type 2) offers only the bundled files and the notification
        // sounds. The other types also list phone ringtones.
        if (ringtoneType != 2) {
            RingtoneManager rm = new RingtoneManager(this);
            rm.setType(RingtoneManager.TYPE_RINGTONE);
            Cursor cursor = rm.getCursor();

            while (cursor != null && cursor.moveToNext()) {
                String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                String uriString = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + '/' + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                ringtones.add(new RingtoneBean(1, title, 0, uriString, cursor.getString(1)));
            }
        }

        RingtoneManager rm = new RingtoneManager(this);
        rm.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = rm.getCursor();

        // Notification sounds are listed for every type and tagged with entry type 2.
        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String uriString = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + '/' + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            LogUtil.debug("***Cursor" + title, "***uri" + uriString);
            ringtones.add(new RingtoneBean(2, title, 0, uriString, cursor.getString(1)));
        }
        refreshSelection();
    }

    /**
     * initViews calls this, so ringtones exists only after initViews has run. initData clears and
     * fills this same list.
     */
    private void initAdapter() {
        ringtones = new ArrayList<RingtoneBean>();
        adapter = new RingtoneAdapter(this, ringtones);
        listView.setAdapter(adapter);
    }

    /**
     * Sets the header title for the ringtone type and wires the back arrow to onClick, which
     * finishes the activity.
     */
    private void initViews4() {
        TextView title = (TextView) findViewById(R.id.header2_tv_title);
        switch (ringtoneType) {
            case 1:
                title.setText(R.string.ringtone_title_call);
                break;

            case 2:
                title.setText(R.string.tag_setting_push_button_ringtone);
                break;

            case 3:
                title.setText(R.string.ringtone_title_other);
                break;
        }
        ImageView back = (ImageView) findViewById(R.id.header2_iv_back);
        back.setOnClickListener(this);
        back.setImageResource(R.drawable.ic_back_32dp_white);
    }

    /**
     * Synchronized with onPause and onResume, and returns at once while paused, so a preview
     * queued on the pool thread never starts sound behind a paused screen.
     */
    public synchronized void playPreview(String ringtoneUri) {
        if (paused) {
            return;
        }
        try {

            // Any earlier player is stopped and released before a new one is built. An
            // IllegalStateException here is only logged, so the field is still cleared afterwards.
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    mediaPlayer.release();

                } catch (IllegalStateException ignore) {

                    ignore.printStackTrace();
                }
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            // Playback routing comes from LinphoneManager.
            mediaPlayer.setAudioStreamType(LinphoneManager.getInstance().getRingtoneStreamType());
            mediaPlayer.setLooping(false);
            if (ringtoneUri.startsWith("content://")) {
                // 虚拟路径
                mediaPlayer.setDataSource(this, Uri.parse(ringtoneUri));
                mediaPlayer.prepare();
                mediaPlayer.start();


            } else {
                // Plays from the file's descriptor, and the stream is also closed in finally. On
                // an IllegalStateException the player is dropped and the method returns before the
                // completion listener is set.
                FileInputStream fileIS = new FileInputStream(ringtoneUri);
                try {
                    mediaPlayer.setDataSource(fileIS.getFD());
                    fileIS.close();
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                } catch (IllegalStateException e) {

                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                } finally {
                    fileIS.close();
                }
            }
            if (mediaPlayer != null) {
                // Resets and releases the player when the preview ends, without clearing the
                // mediaPlayer field.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        mp.release();
                    }
                });
            }

        } catch (IllegalStateException e) {

            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        } catch (IOException e) {

            // A missing file throws FileNotFoundException, which is an IOException and lands here.
            // As in the IllegalStateException case, the player is released and the field cleared.
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
    }

    @Override
    protected void initViews() {
        ringtoneType = getIntent().getIntExtra("type", 0);
        initViews4();
        // The list view must exist before initAdapter sets its adapter.
        listView = findViewById(R.id.listView);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        initAdapter();
    }

    @Override
    protected void initData() {
        ringtoneCache = new ArrayList<>();
        ringtoneCache.clear();
        ringtones.clear();

        // Rebuilds the list from scratch: one default entry, then the five bundled files in the
        // app files directory tagged type 0. loadRingtones appends the rest.
        RingtoneBean defaultRingtone = new RingtoneBean(-1, getString(R.string.ringtone_default), 0, "", "");
        ringtones.add(defaultRingtone);
        ringtones.add(new RingtoneBean(0, getString(R.string.ringtone_1), 0, context.getFilesDir().getAbsolutePath() + "/ringtone_01_1600.wav", "ringtone_01_1600.wav"));
        ringtones.add(new RingtoneBean(0, getString(R.string.ringtone_2), 0, context.getFilesDir().getAbsolutePath() + "/ringtone_02_1600.wav", "ringtone_02_1600.wav"));
        ringtones.add(new RingtoneBean(0, getString(R.string.ringtone_3), 0, context.getFilesDir().getAbsolutePath() + "/ringtone_03_1600.wav", "ringtone_03_1600.wav"));
        ringtones.add(new RingtoneBean(0, getString(R.string.ringtone_4), 0, context.getFilesDir().getAbsolutePath() + "/ringtone_04_1600.wav", "ringtone_04_1600.wav"));
        ringtones.add(new RingtoneBean(0, getString(R.string.ringtone_5), 0, context.getFilesDir().getAbsolutePath() + "/ringtone_05_1600.wav", "ringtone_05_1600.wav"));

        loadRingtones();
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ringtone_setting;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the permission was granted, loadRingtones now passes its check and appends the system
        // sounds. If it was refused, the user sees a toast and the selection is marked among the
        // fixed entries only.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.System.canWrite(context)) {
                    ToastUtils.show(R.string.dlg_ringtone_setting_permission_ok);
                    loadRingtones();
                } else {
                    showPermissionToast();
                    refreshSelection();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header2_iv_back) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets paused under the same lock as playPreview, so a pool task that has not yet entered
        // playPreview returns without playing. Any live player is stopped and released, and
        // exceptions here are only logged.
        synchronized (this) {
            paused = true;
            try {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                LogUtil.error("***铃声播放异常");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears paused so taps after returning can preview again. A new player is created on the
        // next tap.
        synchronized (this) {
            paused = false;
        }
    }
}
