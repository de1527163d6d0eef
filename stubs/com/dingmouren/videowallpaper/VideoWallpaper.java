// Stands for VideoWallpaper's com.dingmouren.videowallpaper.VideoWallpaper (dingmouren/VideoWallpaper): a live
// wallpaper service whose engine plays, looping and muted, the video whose path is stored in SharedPreferences
// "wallpaper_prefs" under "current_wallpaper"; setWallpaper stores a path there and opens the system's live-wallpaper
// preview for this service.
package com.dingmouren.videowallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class VideoWallpaper extends WallpaperService {

    private static final String PREFS = "wallpaper_prefs";
    private static final String KEY = "current_wallpaper";

    public void setWallpaper(Context context, String path) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, path).commit();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaper.class));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without the preview screen the user picks this wallpaper from the system's list.
            context.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                    .addFlags(intent.getFlags()));
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private final class VideoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private SharedPreferences prefs;
        private MediaPlayer player;
        private boolean prepared;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            play(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player != null && prepared) {
                if (visible) {
                    player.start();
                } else {
                    player.pause();
                }
            }
        }

        /** A new path set while this engine runs is played at once. */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (KEY.equals(key) && player != null) {
                play(getSurfaceHolder());
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            release();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            release();
            super.onDestroy();
        }

        private void play(SurfaceHolder holder) {
            release();
            String path = prefs.getString(KEY, null);
            if (path == null) {
                return;
            }
            player = new MediaPlayer();
            try {
                player.setSurface(holder.getSurface());
                player.setDataSource(path);
                player.setLooping(true);
                player.setVolume(0f, 0f);
                player.setOnPreparedListener(mp -> {
                    prepared = true;
                    if (isVisible()) {
                        mp.start();
                    }
                });
                player.prepareAsync();
            } catch (IOException | RuntimeException e) {
                Log.w("VideoWallpaper", "cannot play " + path, e);
                release();
            }
        }

        private void release() {
            if (player != null) {
                player.release();
                player = null;
            }
            prepared = false;
        }
    }
}
