/*
 * Runs as a foreground service that keeps a notification posted and reacts when a charger is
 * plugged in or pulled out. onCreate first puts the service in the foreground, then registers a
 * PowerStateReceiver whose callbacks read settings from the "name" SharedPrefs store. On connect
 * it may open BzShowActivity and play a sound; on disconnect it posts a FinishEvent on the default
 * EventBus and may play another sound. Every sound goes through the one mMediaPlayer field, which
 * is reset before each new source, so a new sound cuts off one still playing, and the player is
 * released in onDestroy.
 */
package com.melrivel.wallpager.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bz.ziti.diy.R;
import com.melrivel.wallpager.App;
import com.melrivel.wallpager.activity.BzShowActivity;
import com.melrivel.wallpager.activity.MainActivity;
import com.melrivel.wallpager.entity.FinishEvent;
import com.melrivel.wallpager.entity.RefreshEvent;
import com.melrivel.wallpager.util.PowerStateReceiver;
import com.melrivel.wallpager.util.SharedPrefs;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AcService extends Service {
    /**
     * Single player shared by all sounds for the life of the service; after onDestroy releases it,
     * it must not be used again.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Called from the prepared listener set on mMediaPlayer, so the player passed in and the field
     * are the same object here.
     */
    private void startMusic(MediaPlayer mediaPlayer){
        mMediaPlayer.start();

    }
    /**
     * Builds the notification and calls startForeground; the channel id is chosen by
     * App.isDiyVersion().
     */
    private void startService() {
        Log.d("MyService", "onCreate executed");
        String id = "";
        if (App.getInstance().isDiyVersion()) {
            id = "com.bz.ziti.diy";
        } else {
            id = "com.melrivel.wallpager";
        }
        // Tapping the notification opens MainActivity.
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = null;
        // Notification channels exist only from API 26; older versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, "Channel One", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this)
                    .setChannelId(id);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setContentTitle(getString(R.string.app_name))
                .setContentText("这是充电的服务，请不要关闭")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher_hwxm)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_hwxm))
                .setContentIntent(pi)
                .build();
        // startForeground with id 1 keeps this notification shown for as long as the service stays
        // in the foreground.
        Notification notification = builder.build();
        startForeground(1, notification);
    }
    /**
     * When isAsset is true, path is opened as an asset name through openFd. Otherwise it goes
     * straight to setDataSource.
     */
    private void toPlayMusic(String path, boolean isAsset) {
        Log.i("89898", "toPlayMusic: ");
        // reset puts the reused player back to idle so setDataSource is allowed even after an
        // earlier sound played or failed; without it a second call would hit an illegal-state
        // error.
        try {
            // 预加载音乐资源文件到缓冲区
            mMediaPlayer.reset();
            if (isAsset) {
                AssetManager assetManager = getAssets();
                // openFd takes a name relative to the assets folder and throws IOException if the
                // asset is missing or stored compressed; the catch below only logs it.
                AssetFileDescriptor assetFileDescriptor = assetManager.openFd(path);
                mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            } else {
                // Non-asset values are handed over as a file path or URI string.
                mMediaPlayer.setDataSource(path);
            }
            //设置监听 播放完成 异常停止 循环播放
            mMediaPlayer.setOnCompletionListener(mediaPlayer -> {});
            // 异常监听
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.i("8989", "onError: what" + what + "what---" + extra);
                // Returning false marks the error as unhandled, so MediaPlayer goes on to call the
                // completion listener.
                return false;
            });
            // 不循环播放
            mMediaPlayer.setLooping(false);
            // 预加载结束 准备播放
            mMediaPlayer.setOnPreparedListener(mediaPlayer -> startMusic(mediaPlayer));

            // 准备走你
            mMediaPlayer.prepare();
        } catch (IOException e) {
            // On IOException nothing is played and the error is only logged.
            Log.i("8989", "toPlayMusic: "+e.toString());
        }
    }

    private PowerStateReceiver listener;
    /**
     * Static, so shared across instances; onDestroy sets it back to false.
     */
    public static boolean isFloatWindow = false;
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is meant to be started, and a bind call ends in
        // this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startService();
        listener = new PowerStateReceiver(this);
        listener.registerListener(new PowerStateReceiver.PowerStateListener() {
            @Override
            public void onStatePowerConnected() {
                // Settings are read again at each plug-in, so changes made elsewhere apply to the
                // next event without restarting the service.
                SharedPrefs sharedPrefs = new SharedPrefs("name");
                Boolean dh = sharedPrefs.getBoolean2("dh", true);
                Log.i("8989", "onStatePowerConnected: 接通电源");
                // "dh" defaults to true, so the show screen opens unless that setting is off.
                if (dh) BzShowActivity.Launcher.start(getApplicationContext());
                  String cdtsy = sharedPrefs.getString2("cdtsy", "");
                boolean cdnsy = sharedPrefs.getBoolean2("tsy", true);
                Log.i("8989", "onStatePowerConnected: " + cdtsy);
                boolean iscdsdcard = sharedPrefs.getBoolean2("iscdsdcard", false);
                Log.i("8989", "onStatePowerConnected: 接通电源" + iscdsdcard);

                // The charge sound plays only when one is stored and "tsy" (default true) is on.
                if (!TextUtils.isEmpty(cdtsy)&&cdnsy) {
                    // iscdsdcard is passed as isAsset: true opens cdtsy from assets, while false
                    // (the default) hands it straight to setDataSource.
                    toPlayMusic(cdtsy, iscdsdcard);
                }

            }

            @Override
            public void onStatePowerDisconnected() {
                Log.i("8989", "onStatePowerConnected: 拔出电源");
                // Posted on every unplug before any sound setting is checked.
                EventBus.getDefault().post(new FinishEvent());


                SharedPrefs sharedPrefs = new SharedPrefs("name");
                String ddtsy = sharedPrefs.getString2("ddtsy", "");
                Log.i("8989", "onStatePowerConnected11111: " + ddtsy);
                boolean isddsdcard = sharedPrefs.getBoolean2("isddsdcard", false);
                Log.i("8989", "onStatePowerConnected: 拔出电源" + isddsdcard);
                // No on/off flag is checked here, unlike on connect: any non-empty "ddtsy" plays,
                // with isddsdcard used as isAsset.
                if (!TextUtils.isEmpty(ddtsy))
                    toPlayMusic(ddtsy, isddsdcard);
            }

            @Override
            public void onStateChanged() {

            }

            @Override
            public void onStateLow() {

            }

            @Override
            public void onStateOkay() {
            }
        });
    }

    /**
     * Receives RefreshEvent on the main thread; the body does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeTitle(RefreshEvent event) {
    }

    public String title;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before release stops a late power callback from reaching toPlayMusic with
        // a released player.
        listener.unregisterListener();
        mMediaPlayer.release();
        isFloatWindow = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MyService", "onStartCommand executed");
        // Returns the base Service result, which is START_STICKY, so the system may recreate the
        // service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }
}
