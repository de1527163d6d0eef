package android.app.wallpaper;

/**
 * Test-only placeholder for an Android 16 (SDK 36) class. Robolectric 4.18.1's ShadowWallpaperManager has fields and
 * methods of this type, so on the SDK 35 jar used here WallpaperManager's class init fails (NoClassDefFoundError)
 * at the first use of WallpaperManager. With this empty class on the test class path the shadow links; nothing
 * here creates or reads a description.
 */
public final class WallpaperDescription {
}
