/*
 * Checks AppActivity's device-facing jobs on Robolectric: deep links, the advertising id, saving
 * an image to the media store or to public Pictures, removing directories, the clipboard, Google
 * sign-in through AccountManager, other apps, settings and links, sharing, toasts and device info.
 * Each test calls AppActivity's static entry points on the activity LaunchedApp launches, then
 * checks shadows, files or the calls GameSide heard; where the work runs on threads or the main
 * looper, joinThreadsStartedBy or idle waits for it first.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.co.fenvetix.sumikkogurashi.sumisumi.host.GameSide;
import jp.co.fenvetix.sumikkogurashi.sumisumi.host.MediaStoreProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DeviceJobsTest extends LaunchedApp {
    /**
     * The token type the account's token is stored under; AppActivity must request this exact
     * string, or the stored tokens would not be found.
     */
    private static final String SCOPE = "oauth2:openid profile email";

    @Test
    public void deepLinkIsHandedOutOnce() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("sumisumi://invite?code=7"));
        // Resolving through the package manager checks that the manifest sends sumisumi links to
        // AppActivity.
        String handler = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(AppActivity.class.getName(), handler);
        // A new AppActivity built with the VIEW intent reads the link from its starting intent.
        Robolectric.buildActivity(AppActivity.class, view).setup();
        assertEquals("sumisumi://invite?code=7", AppActivity.getOpenedSchemeUrl());
        // The link is handed out once; the next read returns the empty string.
        assertEquals("", AppActivity.getOpenedSchemeUrl());
    }

    @Test
    public void advertisingIdIsLookedUpOnResume() throws Exception {
        // Pause then resume starts the lookup on a thread, which is joined before the id is read.
        joinThreadsStartedBy(() -> controller.pause().resume());
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), AppActivity.getAdvertisingId());
        assertFalse(AppActivity.getAdvertisingId().isEmpty());

        // With limit ad tracking on, the id must come back empty; the static flag is reset in
        // finally so a failure here cannot carry into other tests.
        AdvertisingIdClient.limitAdTracking = true;
        try {
            joinThreadsStartedBy(() -> controller.pause().resume());
            assertEquals("", AppActivity.getAdvertisingId());
        } finally {
            AdvertisingIdClient.limitAdTracking = false;
        }
    }

    @Test
    public void imageIsSavedToTheMediaStoreAndAFailedCopyReportsOne() throws Exception {
        // Registers the provider under authority "media" so the app's media store inserts land in
        // its rows map.
        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File png = new File(app.getCacheDir(), "shot.png");
        // Any bytes will do; the check is that the saved file matches them exactly.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(png.toPath(), bytes);

        // On the SDK the tests run on, the copy goes through the media store and reports code 0.
        AppActivity.copyFileWithCheckPermission(png.getPath(), "shot.png");
        assertEquals(List.of("nativeCopyFileCallback(0)"), GameSide.heard);
        Uri row = mediaStore.rows.keySet().iterator().next();
        ContentValues values = mediaStore.rows.get(row);
        assertEquals("shot.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // IS_PENDING back at 0 shows the row was released from its pending state.
        assertEquals(0, (int) values.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertArrayEquals(bytes, Files.readAllBytes(mediaStore.file(row).toPath()));

        GameSide.heard.clear();
        // A directory cannot be copied as a file, so code 1 is reported; the rows map still holds
        // only the first row, so the failed copy left none behind.
        AppActivity.copyFileWithCheckPermission(app.getCacheDir().getPath(), "dir.png");
        assertEquals(List.of("nativeCopyFileCallback(1)"), GameSide.heard);
        assertEquals(List.of(row), List.copyOf(mediaStore.rows.keySet()));
    }

    @Test
    public void beforeAndroid10TheCopyWaitsForTheStoragePermission() throws Exception {
        File png = new File(app.getCacheDir(), "shot.png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // SDK_INT is forced to P to take the path for Android 9 and older, and set back to
        // VANILLA_ICE_CREAM in finally so later tests see the usual SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            AppActivity.copyFileWithCheckPermission(png.getPath(), "saved.png");
            // On that path the copy first asks for WRITE_EXTERNAL_STORAGE and waits for the
            // answer.
            assertArrayEquals(write, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // Three answers with request code 1: a denial with no rationale to show gives code 3,
            // a denial once rationale should be shown gives 2, and a grant gives 0 and runs the
            // waiting copy.
            activity.onRequestPermissionsResult(1, write, new int[]{PackageManager.PERMISSION_DENIED});
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(write[0], true);
            activity.onRequestPermissionsResult(1, write, new int[]{PackageManager.PERMISSION_DENIED});
            activity.onRequestPermissionsResult(1, write, new int[]{PackageManager.PERMISSION_GRANTED});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        assertEquals(List.of("nativeCopyFileCallback(3)", "nativeCopyFileCallback(2)", "nativeCopyFileCallback(0)"), GameSide.heard);
        // On this path the file is written straight into public Pictures, and a media scanner
        // broadcast names it.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "saved.png");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath()));
        // The scan is expected to be the first broadcast the app sent.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void directoryTreeIsRemoved() throws Exception {
        // A nested directory holding a file, so the removal must recurse.
        File tree = new File(app.getCacheDir(), "tree/a");
        tree.mkdirs();
        Files.write(new File(tree, "b.txt").toPath(), new byte[]{1});
        AppActivity.removeDirectory(tree.getParent());
        assertFalse(tree.getParentFile().exists());
        // Removing the same path again, now gone, reports false.
        AppActivity.removeDirectory(tree.getParent());
        assertEquals(List.of("nativeRemoveDirectoryCallback(true)", "nativeRemoveDirectoryCallback(false)"), GameSide.heard);
    }

    @Test
    public void textIsCopiedToTheClipboard() {
        AppActivity.copyClipBoard("abc");
        // The text must be the first item of the primary clip.
        assertEquals("abc", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void googleSignInThroughAccountManager() {
        // Adds a com.google account and stores token-1 under SCOPE, the token the first successful
        // login must return.
        Account account = new Account("player@gmail.com", "com.google");
        AccountManager accountManager = AccountManager.get(app);
        shadowOf(accountManager).addAccount(account);
        accountManager.setAuthToken(account, SCOPE, "token-1");

        // The first login is cancelled in the account picker and reports an empty token; the
        // second login's answer is delivered through the first picker's intent.
        AppActivity.login_OAuth();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        AppActivity.login_OAuth();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        // The token arrives through work on the main looper, so idle runs it before the checks.
        idle();
        assertEquals(List.of("nativeLoginCallback()", "nativeLoginCallback(token-1)"), GameSide.heard);
        assertTrue(AppActivity.isLoggedIn_OAuth());
        assertEquals("token-1", AppActivity.getAccessToken_OAuth());
        // With no authenticator registered, the refresh fails once the token is invalidated.
        AppActivity.refresh_OAuth();
        idle();
        assertFalse(AppActivity.isLoggedIn_OAuth());
        assertEquals("nativeRefreshCallback()", GameSide.heard.get(2));
        // Registering an authenticator and storing token-2 gives the relaunched activity a token
        // for init_OAuth to find.
        shadowOf(accountManager).addAuthenticator("com.google");
        accountManager.setAuthToken(account, SCOPE, "token-2");

        // launch builds a new AppActivity and clears GameSide.heard, so the expected list below
        // starts at the init call.
        launch();
        // init_OAuth signs in without the picker, reporting the stored token-2 through the login
        // callback.
        AppActivity.init_OAuth();
        idle();
        AppActivity.refresh_OAuth();
        idle();
        // The refresh invalidates token-2, leaving no token under SCOPE.
        assertNull(accountManager.peekAuthToken(account, SCOPE));
        AppActivity.logout_OAuth();
        assertFalse(AppActivity.isLoggedIn_OAuth());
        assertEquals(List.of("nativeLoginCallback(token-2)", "nativeRefreshCallback()", "nativeLogoutCallback()"), GameSide.heard);
        // After logout, init_OAuth adds no callback: the list keeps its three entries.
        AppActivity.init_OAuth();
        idle();
        assertEquals(3, GameSide.heard.size());
    }

    @Test
    public void otherAppsLinksAndSettings() {
        // Registers another package's activity with a MAIN and LAUNCHER filter, which
        // isAppInstalled detects; an unknown package gives false.
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        assertTrue(AppActivity.isAppInstalled("com.example.game"));
        assertFalse(AppActivity.isAppInstalled("com.example.absent"));

        AppActivity.permissionSetting();
        // permissionSetting opens this app's details page in the system settings.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // With checkActivities on, starting an activity that nothing resolves throws, so
        // openScheme can return false for a scheme no app takes.
        shadowOf(app).checkActivities(true);
        assertTrue(AppActivity.openScheme("sumisumi://home"));
        assertFalse(AppActivity.openScheme("nothing://here"));
    }

    @Test
    public void shareOpensAChooser() throws Exception {
        AppActivity.showShare("Play with me", "https://example.com/invite");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser title is expected to be this literal key.
        assertEquals("LS_TEXT_FRIEND_INVITE", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.com/invite", shared.getStringExtra(Intent.EXTRA_TEXT));

        File image = new File(app.getCacheDir(), "share.png");
        Files.write(image.toPath(), new byte[]{1});
        AppActivity.showShareImage(image.getPath());
        shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The image is shared through the FileProvider authority of package name plus
        // ".fileprovider", the cache directory showing as the "cache" path segment.
        assertEquals(Uri.parse("content://" + app.getPackageName() + ".fileprovider/cache/share.png"),
                shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void toastAndDeviceInfo() {
        AppActivity.showToast("Saved");
        // idle runs any main-looper task that shows the toast before it is read.
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // OS version and device name come straight from Build.
        assertEquals(Build.VERSION.RELEASE, AppActivity.getOSVersionName());
        assertEquals(Build.MODEL, AppActivity.getDeviceName());
    }
}
