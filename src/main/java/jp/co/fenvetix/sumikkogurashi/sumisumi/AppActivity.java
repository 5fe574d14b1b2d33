/*
 * Bridges a Cocos2d-x game's native code to Android services. The native side calls the public
 * static methods here, and results go back through the native callback methods declared below.
 * onCreate stores the running instance in the static Activity field, and every static helper uses
 * that field, so none of them may run before onCreate has set it. The features covered are
 * rewarded video through LevelPlay, a Google OAuth token through AccountManager, saving an image
 * to the public gallery, alarm-based local notifications, share and link intents, and billing
 * calls passed on to BillingManager. Static fields carry state between calls and callbacks: the
 * opened URL, the advertising ID, the pending copy paths and the auth token.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ironsource.mediationsdk.IronSource;
import com.tapjoy.Tapjoy;
import com.twitter.sdk.android.core.TwitterCore;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;
import com.unity3d.mediation.segment.LevelPlaySegment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity{
	public static final String TAG = AppActivity.class.getSimpleName();

	/**
	 * The body is empty and never calls super, so the superclass's handling of memory-trim levels
	 * never runs.
	 */
	@Override
	public void onTrimMemory(int level){
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.setEnableVirtualButton(false);

		super.onCreate(savedInstanceState);
		// A second instance that is not the task root returns right after super.onCreate. It skips
		// the Activity assignment and manager setup, so the static state stays bound to the
		// earlier instance.
		if (!isTaskRoot()) {
			return;
		}
		// On x86_64 the activity finishes before Activity is assigned, so no static helper ever
		// points at it.
		if(System.getProperty("os.arch").contains("x86_64")){
			Log.w(TAG, "Cannot start on x86_64.");
			this.finish();
			return;
		}

		// Every static helper dereferences Activity. The two strings are reset to empty so their
		// getters return "" rather than null before any value arrives.
		Activity = this;
		openedSchemeUrl = "";
		advertisingId = "";
		isOtherAudioPlaying = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
		setActivity();
		Log.d("AppActivity:onCreate", "FirebaseManager.initialize");
		// Both managers receive the instance that was just stored; onDestroy later tears
		// BillingManager down again.
		FirebaseManager.initialize(Activity);	//初期化
		Log.d("AppActivity:onCreate", "BillingManager.initialize");
		BillingManager.initialize(Activity);	//初期化

		initChannels(this);
	}

	//pushのチャンネル登録
	public void initChannels(Context context) {
		// Notification channels exist only from API 26. Below that the method returns, because
		// notifications there need no channel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		//すみすみ張りきりチャンネル
		NotificationChannel channel1 = new NotificationChannel("channel_1",
				this.getString(R.string.channel_clover_name),
				NotificationManager.IMPORTANCE_DEFAULT);
		// The IDs "channel_1" and "channel_3" are the keys that posted notifications must name.
		// Creating a channel that already exists only updates its name and description, so doing
		// this on every launch adds no duplicates.
		channel1.setDescription(this.getString(R.string.channel_clover_desc));
		notificationManager.createNotificationChannel(channel1);

		//すみころがしチャンネル
		NotificationChannel channel3 = new NotificationChannel("channel_3",
				this.getString(R.string.channel_sumikoro_name),
				NotificationManager.IMPORTANCE_DEFAULT);
		channel3.setDescription(this.getString(R.string.channel_sumikoro_desc));
		notificationManager.createNotificationChannel(channel3);
	}

	/**
	 * Tags the user with a segment before LevelPlay starts. Any nonzero billingStatus marks the
	 * user as paying, and the raw value is also stored as a custom field. For example,
	 * billingStatus 2 gives paying true and billingStatus "2". The rewarded-ad object is only
	 * created in the init success callback, so mRewardedAd stays null until initialization
	 * succeeds.
	 */
	public static void initIronSource(int billingStatus, String email)
	{
		IronSource.setUserId(email);

		LevelPlaySegment segment = new LevelPlaySegment();	//セグメントオブジェクト作成
		segment.setSegmentName("sumisumiSegment");

		//セグメント登録
		if(billingStatus != 0){
			segment.setPaying(true);//課金ユーザー(一度でも課金したユーザー)
		}
		else{
			segment.setPaying(false);//無課金ユーザー(一度も課金していないユーザー)
		}
		// Turns the int into its decimal text, for example 2 into "2", because the custom segment
		// field takes a string.
		String strBillingStat = Integer.valueOf(billingStatus).toString();
		segment.setCustom("billingStatus", strBillingStat);
		LevelPlay.setSegment(segment);

		// add the ironSourceInitListener and follow the on LevelPlayInitSuccess/ LevelPlayInitFailed callbacks
		LevelPlayInitListener ironSourceInitListener = new LevelPlayInitListener() {
			@Override
			public void onInitSuccess(LevelPlayConfiguration configuration) {
				/* LevelPlay.init 完了後にLevelPlayRewardedAdオブジェクトを生成 */
				mRewardedAd = new LevelPlayRewardedAd("YOUR_REWARDED_AD_UNIT_ID");

				/* setListenerをインスタンスインスタンスにセット */
				LevelPlayRewardedAdListener levelPlayRewardedAdListener =
						new LevelPlayRewardedAdListener() {
							@Override
							public void onAdLoaded(LevelPlayAdInfo adInfo) {
								// モバイルアドapter側での広告ロード完了
								mRewardedAd.showAd(Activity, mPlacementName);
							}

							@Override
							public void onAdLoadFailed(LevelPlayAdError ironSourceError) {
								// load リクエスト送信後に広告get失敗した場合に呼ばれる
								nativeIronSourceOnRewardedVideoAdShowFailedCallback("IronSource onAdLoadFailed. " + ironSourceError);
							}

							@Override
							public void onAdClicked(LevelPlayAdInfo adInfo){
								//クリックされた際に呼ばれる
							}

							@Override
							public void onAdDisplayed(LevelPlayAdInfo adInfo) {
								//表示完了時に呼ばれる
								nativeOnIronSourceVideoOpenCallback();
							}

							@Override
							public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo) {
								nativeOnIronSourceVideoReceiveRewardCallback();
							}

							@Override
							public void onAdDisplayFailed(LevelPlayAdError ironSourceError, LevelPlayAdInfo adInfo){
								nativeIronSourceOnRewardedVideoAdShowFailedCallback("IronSource onAdDisplayFailed. " + ironSourceError);
							}

							@Override
							public void onAdClosed(LevelPlayAdInfo adInfo){
								//閉じた時に呼ばれる
								nativeOnIronSourceVideoCompletedCallback();
							}

							@Override
							public void onAdInfoChanged(LevelPlayAdInfo adInfo){
								// 広告の情報が変わった際に呼ばれる
							}
						};

				mRewardedAd.setListener(levelPlayRewardedAdListener);	//LevelPlayRewardedAdListenerインスタンス登録

			}
			@Override
			public void onInitFailed(LevelPlayInitError error) {
			}
		};

		LevelPlayInitRequest request = new LevelPlayInitRequest.Builder("YOUR_LEVELPLAY_APP_KEY").withUserId(email).build();
		// The application context is passed rather than the activity. The request carries the same
		// user ID that was set above.
		LevelPlay.init(Activity.getApplicationContext(), request, ironSourceInitListener);
	}

	/**
	 * Expects a successful initIronSource, because mRewardedAd only exists after its success
	 * callback. A ready ad is shown at once. Otherwise the placement is stored and a load starts,
	 * and onAdLoaded shows the ad with that stored placement.
	 */
	public static void playIronSourceRewardVideo(String placementName) {
		//ロード中でまだ広告が取れていない場合、placementNameをセットしてロード開始
		//ロード完了時に呼ばれるonAdLoadedのメソッド内でshowAdを呼ぶ
		if(mRewardedAd.isAdReady()){
			mRewardedAd.showAd(Activity, placementName);
		}
		else{
			AppActivity.mPlacementName = placementName;
			mRewardedAd.loadAd();
		}
	}

	/**
	 * Reports availability as "initialized and placement not capped". It does not check isAdReady,
	 * so a true result can still mean the ad must be loaded when it is played.
	 */
	public static boolean isIronSourceRewardVideo(String placementName) {
		if(mRewardedAd == null){
			return false;
		}

		return !LevelPlayRewardedAd.isPlacementCapped(placementName);//ture：広告準備完了
	}


	// このアプリ以外の曲が流れているか
	public static boolean isMusicActive(){
		return isOtherAudioPlaying;
	}

	// オーディオフォーカスのリスナーを登録する
	public static void stopOtherMusic(){
		registerAudioFocusListener();
	}

	/**
	 * Whether another app's music plays: as AudioManager says at start, false once this app holds
	 * audio focus, and true again while it has lost focus to another app.
	 */
	private static boolean isOtherAudioPlaying;

	/**
	 * Takes audio focus for the game's music, which stops other apps' music, and follows focus
	 * changes afterwards.
	 */
	private static void registerAudioFocusListener(){
		AudioManager audioManager = (AudioManager) Activity.getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				isOtherAudioPlaying = focusChange != AudioManager.AUDIOFOCUS_GAIN;
			}
		}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			isOtherAudioPlaying = false;
		}
	}

	/**
	 * Ends the active Twitter session; TwitterComposerResultReceiver calls it when a tweet upload
	 * fails.
	 */
	public static void twitterLogout(){
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
	}

	public native void setActivity();

	// パーミッションの確認で許可or禁止が選択された後の処理
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult start.");
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				for (int i = 0; i < permissions.length; i++) {
					if (Manifest.permission.WRITE_EXTERNAL_STORAGE.compareTo(permissions[i]) == 0) {
						// A grant resumes the copy that copyFileWithCheckPermission put off, using
						// the paths it saved in the static fields.
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							//ここでコピー処理を
							copyFile(copyFileName, saveFileName);
						}else{
							// Code 2 means the user can still be asked again. Code 3 means the
							// user chose "don't ask again", so native code can send them to
							// permissionSetting instead.
							if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {//初回拒否された場合や次回から表示しないにチェックが入っていない
								nativeCopyFileCallback(2);
							} else {//「今後、表示しない」にチェックが入れられていて、アクセスが拒否されている
								//設定に促す
								nativeCopyFileCallback(3);
							}
						}
					} else if (Manifest.permission.READ_CONTACTS.compareTo(permissions[i]) == 0) {
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							// 「許可」を選択された場合の処理
						} else {
							// 「禁止」を選択された場合の処理
						}
					}
				}
				break;
			default:
				break;
		}
		Log.d(TAG, "onRequestPermissionsResult end.");
	}

	//-----------------------------------------------------------------------------
	// template
	//-----------------------------------------------------------------------------
	static {
		// Runs once, when the class is loaded, before any instance method including onCreate.
		Tapjoy.loadSharedLibrary();
	}

	// ネイティブ側へのコールバック
	public static native void nativeLoginCallback(String token);
	public static native void nativeLogoutCallback();
	public static native void nativeRefreshCallback();
	public static native void nativeFriendInviteUrlCallback(String url);
	/**
	 * The result IDs used by this class: 0 means saved, 1 means the copy failed, 2 means
	 * permission denied but the user can be asked again, and 3 means permission denied
	 * permanently.
	 */
	public static native void nativeCopyFileCallback(int resultID);
	public static native void nativeIronSourceVideoAvailableChangedCallback(boolean isAvailable);	// リワードビデオの可否が変更されたらコールバック
	public static native void nativeOnIronSourceVideoOpenCallback();					// リワードビデオを開いたらコールバック
	public static native void nativeOnIronSourceVideoCompletedCallback();				// リワードビデオを観終わったらコールバック
	public static native void nativeOnIronSourceVideoReceiveRewardCallback();			// リワードビデオより報酬を受け取るコールバック
	public static native void nativeIronSourceOnRewardedVideoAdShowFailedCallback(String str);

	/**
	 * These request codes route results in onActivityResult, so each must be unique among the
	 * codes passed to startActivityForResult.
	 */
	private static final int REQUEST_PICK_ACCOUNT = 100;
	private static final int REQUEST_SHOW_SMWEBVIEW = 200;
	private static final int REQUEST_SHOW_SHARE = 300;
	private static final int REQUEST_TWITTER_COMPOSE_FRIENDINVITE = 400;
	private static final int REQUEST_TWITTER_COMPOSE_PROFILE = 500;

	/**
	 * The SharedPreferences key, in the "auth" file, under which the chosen Google account name
	 * survives restarts.
	 */
	private static final String GMAIL_COM_GOOGLE = "sumisumi_gmail";
	/**
	 * Also used as the activity request code in permissionSetting. onActivityResult has no case
	 * for it, so that result goes to the superclass.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;

	/**
	 * Set by onResume from a VIEW intent or by the web-view result, and handed out once by
	 * getOpenedSchemeUrl.
	 */
	private static String openedSchemeUrl;
	/**
	 * Filled in by a background thread on each resume. It stays empty while the lookup runs, when
	 * ad tracking is limited, and when the lookup fails.
	 */
	private static String advertisingId;

	//IronSource
	private static LevelPlayRewardedAd mRewardedAd;//ironsource
	/**
	 * The placement that a pending load should show once onAdLoaded fires.
	 */
	private static String mPlacementName;//ironsource

	private static AppActivity Activity;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult", "request check(" + requestCode + ") result check(" + resultCode + ")");

		switch (requestCode) {
			case REQUEST_PICK_ACCOUNT:
				// A picked account is saved to preferences and then used for a token request.
				// Cancellation and any other result code send an empty token, which native code
				// reads as a failed login.
				if (resultCode == RESULT_OK) {
					mChosenAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					Activity.saveAccountName(mChosenAccountName);
					tryAuthenticate();
				} else if (resultCode == RESULT_CANCELED) {
					nativeLoginCallback("");
				} else {
					nativeLoginCallback("");
				}
				break;
			case REQUEST_SHOW_SMWEBVIEW:
				if (RESULT_OK == resultCode) {
					if (data != null) {
						// Stores the URL returned by SMWebViewActivity so that native code reads
						// it through getOpenedSchemeUrl, the same way as a deep link.
						openedSchemeUrl = data.getStringExtra("url");
					}
				}
				break;
			case REQUEST_SHOW_SHARE:
				break;
			case REQUEST_TWITTER_COMPOSE_FRIENDINVITE:
				Log.d("onActivityResult", "REQUEST_TWITTER_COMPOSE_FRIENDINVITE resultCode:" + resultCode);
				break;
			case REQUEST_TWITTER_COMPOSE_PROFILE:
				Log.d("onActivityResult", "REQUEST_TWITTER_COMPOSE_PROFILE resultCode:" + resultCode);
				break;
			default:
				// Request codes not handled here, including PERMISSION_REQUEST_CODE from
				// permissionSetting, go to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with IronSource.onPause in onPause so the SDK follows the activity's foreground
		// state.
		IronSource.onResume(this);//ironsource 引数もらう

		Intent intent = getIntent();
		final String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri data = intent.getData();
			// The intent's data is replaced with Uri.EMPTY so the same deep link is not taken as a
			// new URL on later resumes of this intent.
			intent.setData(Uri.EMPTY);
			if (data != null) {
				openedSchemeUrl = data.toString();
			}
		}

		// The advertising ID is looked up again on every resume, so a change the user made in
		// settings takes effect.
		doGetAdvertisingIdThread();
	}

	/**
	 * Returns the URL and clears it, so each URL is delivered once. For example, after a link
	 * opens the app, the first call returns the link and the next returns "".
	 */
	public static String getOpenedSchemeUrl() {
		String retString = openedSchemeUrl;
		openedSchemeUrl = "";
		return retString;
	}

	public static String getAdvertisingId() {
		return advertisingId;
	}

	private void doGetAdvertisingIdThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Cleared first, so callers get "" rather than a stale ID while the lookup is
					// running.
					advertisingId = "";
					// getAdvertisingIdInfo blocks and may not run on the main thread, which is why
					// this runs on its own thread. Every exception is swallowed and leaves the ID
					// empty.
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Activity.getApplicationContext());
					if (!adInfo.isLimitAdTrackingEnabled()) {
						advertisingId = adInfo.getId();
					}
				} catch (IOException e) {
				} catch (GooglePlayServicesNotAvailableException e) {
				} catch (GooglePlayServicesRepairableException e) {
				} catch (NullPointerException e) {
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		IronSource.onPause(this);//ironsource 引数もらう

	}

	@Override
	protected void onDestroy() {
		// BillingManager is released before the superclass tears the activity down, only by the
		// instance that onCreate bound it to.
		if (Activity == this) {
			BillingManager.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public static void copyClipBoard(final String text)	{
		// The clipboard is written on the UI thread so native code can call this from any thread.
		Activity.runOnUiThread(new Runnable() {
			@Override
			public void run(){
				ClipboardManager clipboard = (ClipboardManager) Activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", text);
				clipboard.setPrimaryClip(clip);
			}});
	}

	/**
	 * These hold the paths between requestPermissions and onRequestPermissionsResult, and copyFile
	 * clears them when it finishes.
	 */
	private static String saveFileName;
	private static String copyFileName;

	/**
	 * From Android 10 the gallery is written through MediaStore, which needs no storage
	 * permission, so the copy starts at once. Before that, a missing permission stores the paths
	 * and opens the system dialog. This method then returns, and the copy continues in
	 * onRequestPermissionsResult.
	 */
	public static void copyFileWithCheckPermission(String filePath, String fileName){
		Log.d(TAG, "copyFileWithCheckPermission start.");

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			copyFile(filePath, fileName);
		}
		else{
			if (Activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//権限なし（拒否されている）
				Vector<String> permissionList = new Vector<String>();
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				AppActivity.copyFileName = filePath;
				AppActivity.saveFileName = fileName;

				String[] permission = permissionList.toArray(new String[permissionList.size()]);
				Activity.requestPermissions(permission, PERMISSION_REQUEST_CODE);// ダイアログ生成
			}
			else {
				copyFile(filePath, fileName);
			}
		}
		Log.d(TAG, "copyFileWithCheckPermission end.");
	}

	public static void copyFile(String filePath, String fileName){

		//cocosでキャッシュディレクトリにつくられたファイルのパス
		Log.d(TAG, "copyFile start.");
		File copyFile = new File(filePath);

		// A missing source file reports 1 and clears the saved paths.
		if(copyFile.exists() == false){
			copyFileName = "";
			saveFileName = "";
			nativeCopyFileCallback(1);
			return;
		}

		//-------------------------------------------------------------------------------------------------------
		// Android10以降
		//-------------------------------------------------------------------------------------------------------
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.Images.Media.VOLUME_NAME, fileName ); // name
			contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName ); // name
			contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png"); // MIME type
			// IS_PENDING 1 hides the new entry from other apps while the bytes are written. The
			// finally block sets it back to 0, or deletes the entry when the copy failed.
			contentValues.put(MediaStore.Images.Media.IS_PENDING, 1); //（焼き込み後書き込み終わるまで待っててね）

			Uri externalUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
			// Inserting creates an empty row in the primary external images collection and returns
			// its content URI. The bytes are then written through that URI.
			Uri fileUri = Activity.getContentResolver().insert(externalUri, contentValues); // content://media/external/images/media/13

			//ファイルstream 入出力構成
			FileChannel in = null;
			FileChannel out = null;
			ParcelFileDescriptor descriptor = null;
			int resultID = 0;
			try {
				in = new FileInputStream(copyFile).getChannel();
				descriptor = Activity.getContentResolver().openFileDescriptor(fileUri, "rw", null);
				out = new FileOutputStream(descriptor.getFileDescriptor()).getChannel();
				// Copies the whole source file, from offset 0 to its size, into the file
				// descriptor that backs the new media entry.
				in.transferTo(0, in.size(), out);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "saveImage:message=" + e.getMessage());
				Log.d(TAG, "saveImage:cause=" + e.getCause());
				resultID = 1;
			} finally {
				if(descriptor != null){ try { descriptor.close(); } catch (IOException e) { } }
				if(in != null){ try { in.close(); } catch (IOException e) { } }
				if(out != null){ try { out.close(); } catch (IOException e) { Log.d(TAG, "saveImage:cause2=" + e.getCause());} }

				if(resultID == 0){
					//ステータスをIS_PENDING_LOCK=offに更新
					contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
					Activity.getContentResolver().update(fileUri,  contentValues, null, null);
				}else{
					Activity.getContentResolver().delete(fileUri, null, null);
				}

				// 0 when the bytes were written, 1 when the copy failed.
				nativeCopyFileCallback(resultID);
			}

			//--------------------------------------------------------------------------------------
			// Android9以前
			//--------------------------------------------------------------------------------------
		}else{
			// Before Android 10 the file goes straight into the public Pictures directory under
			// fileName. Any file already at that path is overwritten.
			File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);//画像ディレクトリ	file:_data
			File storePath = new File(file.toString() + "/" + fileName);

			if (Activity.copy(copyFile, storePath)){
				Log.d(TAG, "copyFile success.");
				// A media scan is requested so the gallery lists the new file without waiting for
				// a rescan.
				Activity.galleryAddPic(storePath.toString());

				nativeCopyFileCallback(0);
			}
			else
			{
				Log.d(TAG, "copyFile failure.");
				nativeCopyFileCallback(1);
			}
		}

		// Both branches end by clearing the paths that a permission request may have stored.
		copyFileName = "";
		saveFileName = "";

		Log.d(TAG, "copyFile end.");
	}

	/**
	 * Returns true only when the whole transfer completes without an IOException. The finally
	 * block always closes both channels and ignores errors from closing them.
	 */
	private boolean copy(File source, File dist){
		Log.d(TAG, "saveImage copy start.");
		FileChannel in = null;
		FileChannel out = null;
		try {
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(dist).getChannel();

			in.transferTo(0, in.size(), out);

			Log.d(TAG, "saveImage end.");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "saveImage:message=" + e.getMessage());
			Log.d(TAG, "saveImage:cause=" + e.getCause());
			return false;
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					Log.d(TAG, "saveImage:cause2=" + e.getCause());
				}
			}
		}
	}

	/**
	 * Deletes the tree under filePath and reports to native code only whether the top-level path
	 * itself was removed.
	 */
	public static void removeDirectory(String filePath){
		nativeRemoveDirectoryCallback(deleteDirectory(new File(filePath)));
	}

	public static native void nativeRemoveDirectoryCallback(boolean isSuccess);
	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. Their results
	 * are ignored, so one undeletable child makes the parent's delete, and so the result, false. A
	 * path that does not exist also gives false, and so does any exception.
	 */
	private static boolean deleteDirectory(File file) {
		try{
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				if (children != null) {
					for (File child : children) {
						deleteDirectory(child);
					}
				}
			}
			return file.delete();

		}catch(Exception e){
			Log.d("deleteDirectory:", "File exception.");
		}
		return false;
	}

	//ギャラリに通知
	//画像をギャラリー(DCIM)に出すのに必要(android9以前)
	private void galleryAddPic(String currentPhotoPath) {
		// Sends the file URI to the media scanner so the image copied before Android 10 shows up
		// in the gallery.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(currentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		Log.d(TAG, "copyFileUri:" + contentUri.toString());
		mediaScanIntent.setData(contentUri);
		Activity.sendBroadcast(mediaScanIntent);
	}

	public static void requestNotificationPermission(){
		// POST_NOTIFICATIONS is a runtime permission only from Android 13. Older versions grant
		// notifications without asking, so nothing happens there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (Activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {//権限なし（拒否されている）
				Vector<String> permissionList = new Vector<String>();
				permissionList.add(Manifest.permission.POST_NOTIFICATIONS);

				String[] permission = permissionList.toArray(new String[permissionList.size()]);
				Activity.requestPermissions(permission, PERMISSION_REQUEST_CODE);// ダイアログ生成
			}
		}
	}

	/**
	 * Schedules a broadcast to LocalNotificationReceiver during_time seconds from now. For
	 * example, during_time 3600 fires about an hour later. The id is the PendingIntent request
	 * code, so scheduling the same id again replaces the earlier alarm and its extras.
	 * AlarmManager.set is inexact, so delivery can be late, and RTC_WAKEUP wakes the device.
	 */
	public static void showLocalNotification(String sTitle, int during_time, int id) {
		Context context = Activity.getApplicationContext();
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra("notification_id", id);
		intent.putExtra("message", sTitle);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(Activity, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, during_time);

		try {
			AlarmManager alarmManager = (AlarmManager) Activity.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
		} catch (Exception e) {
			Log.d("showLocalNotification:", "AlarmManager exception.");
		}

	}

	public static void cancelLocalNotification(int id) {
		Context context = Activity.getApplicationContext();
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		// Builds a PendingIntent equal to the scheduled one: same receiver, same request code and
		// same flags. Extras are not part of intent matching, so leaving them out still matches,
		// and cancel removes that alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(Activity, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			AlarmManager alarmManager = (AlarmManager) Activity.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(alarmIntent);
		} catch (Exception e) {
			Log.d("cancelLocalNotification:", "AlarmManager exception.");
		}
	}

	private String loadAccountName() {
		SharedPreferences prefs = Activity.getSharedPreferences("auth", Context.MODE_PRIVATE);
		return prefs.getString(GMAIL_COM_GOOGLE, "");
	}

	private void saveAccountName(String accountName) {
		// commit writes synchronously, so the name is on disk before the token request that
		// follows.
		Activity.getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
				.putString(GMAIL_COM_GOOGLE, accountName).commit();
	}

	private static String mAuthToken = "";
	private static String mChosenAccountName = "";

	/**
	 * Restores a saved account and asks for its token silently. With no saved name, nothing
	 * happens and no login callback is sent.
	 */
	public static void init_OAuth(){
		mChosenAccountName = Activity.loadAccountName();
		if("".compareTo(mChosenAccountName) != 0){
			tryAuthenticate();
		}
	}

	public static void login_OAuth(){
		// Opens Google's account picker and always shows the prompt, even with one account. The
		// chosen name arrives in onActivityResult under REQUEST_PICK_ACCOUNT.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				new String[]{"com.google"}, true, null, null, null, null);
		Activity.startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
	}

	/**
	 * Clears the persisted name and the in-memory token together, so init_OAuth on a later launch
	 * does not sign in again.
	 */
	public static void logout_OAuth(){
		Activity.saveAccountName("");
		mChosenAccountName = "";
		mAuthToken = "";
		nativeLogoutCallback();
	}

	public static void refresh_OAuth(){
		final AccountManager manager = AccountManager.get(Activity);
		if (isLoggedIn_OAuth()) {
			// The cached token is invalidated first. Otherwise getAuthToken would return the same
			// cached token instead of fetching a new one.
			manager.invalidateAuthToken("com.google", mAuthToken);
			final Account account = new Account(mChosenAccountName, "com.google");
			// The "oauth2:" prefix marks the rest of the string as OAuth 2 scopes. Passing the
			// activity lets AccountManager show any consent screen itself. On failure the token is
			// cleared, so the app no longer counts as logged in, and native code is told.
			manager.getAuthToken(account, "oauth2:openid profile email", null, Activity, new AccountManagerCallback<Bundle>() {
				@Override
				public void run(AccountManagerFuture<Bundle> future) {
					try {
						Bundle bundle = future.getResult();
						mAuthToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
						nativeRefreshCallback();
					} catch (OperationCanceledException e) {
						mAuthToken = "";
						nativeRefreshCallback();
						e.printStackTrace();
					} catch (IOException e) {
						mAuthToken = "";
						nativeRefreshCallback();
						e.printStackTrace();
					} catch (AuthenticatorException e) {
						mAuthToken = "";
						nativeRefreshCallback();
						e.printStackTrace();
					}
				}
			}, null);
		}
	}

	public static boolean isLoggedIn_OAuth(){
		return mAuthToken != "";
	}

	public static String getAccessToken_OAuth(){
		return mAuthToken;
	}

	/**
	 * Requests a token for mChosenAccountName, which must already be set. A token goes to
	 * nativeLoginCallback, and any of the three failures sends "" instead.
	 */
	public static void tryAuthenticate(){
		AccountManager manager = AccountManager.get(Activity);
		final Account account = new Account(mChosenAccountName, "com.google");
		manager.getAuthToken(account, "oauth2:openid profile email", null, Activity, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				try {
					Bundle bundle = future.getResult();
					mAuthToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
					nativeLoginCallback(mAuthToken);
				} catch (OperationCanceledException e) {
					nativeLoginCallback("");
					e.printStackTrace();
				} catch (IOException e) {
					nativeLoginCallback("");
					e.printStackTrace();
				} catch (AuthenticatorException e) {
					nativeLoginCallback("");
					e.printStackTrace();
				}
			}
		}, null);
	}

	/**
	 * The page is opened for a result, so a URL the web view returns reaches openedSchemeUrl
	 * through onActivityResult.
	 */
	public static void openSMWebView(String strUrl) {
		Intent intentSMWebView = new Intent(Activity.getApplication(), SMWebViewActivity.class);
		intentSMWebView.putExtra("URL", strUrl);
		Activity.startActivityForResult(intentSMWebView, REQUEST_SHOW_SMWEBVIEW);
	}

	public static boolean isAppInstalled(String packageName) {
		PackageManager pm = Activity.getPackageManager();
		// Counts a package as installed only when it has a launch intent, so a package with no
		// launcher activity returns false.
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		return intent != null;
	}

	/**
	 * Returns false only when no activity can handle the URI; any other outcome counts as opened.
	 */
	public static boolean openScheme(String scheme) {
		boolean retValue = false;

		Uri uri = Uri.parse(scheme);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		try {
			Activity.startActivity(i);
			retValue = true;
		} catch (ActivityNotFoundException e) {
		}

		return retValue;
	}

	private static void openSettings() {
		Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", Activity.getPackageName(), null));
		Activity.startActivity(i);
	}

	public static void showShare(String title, String url) {
		Intent intentShare = new Intent(Intent.ACTION_SEND);
		intentShare.setType("text/plain");
		intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		intentShare.putExtra(Intent.EXTRA_SUBJECT, title);
		intentShare.putExtra(Intent.EXTRA_TEXT, url);
		// The chooser's title is a localized string fetched from native code. The share result is
		// routed to REQUEST_SHOW_SHARE, which ignores it.
		Activity.startActivityForResult(Intent.createChooser(intentShare,AppActivity.getLocalizedString("LS_TEXT_FRIEND_INVITE")), REQUEST_SHOW_SHARE);
	}

	public static void showShareImage(String setIconPath) {
		File file = new File(setIconPath);
		// The authority is the package name plus ".fileprovider", which has to match a provider
		// the app declares. FileProvider throws IllegalArgumentException for a file outside its
		// configured paths.
		Uri uri = FileProvider.getUriForFile(AppActivity.Activity, AppActivity.Activity.getApplicationContext().getPackageName() + ".fileprovider", file);
		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(AppActivity.Activity);
		builder.setChooserTitle(getLocalizedString("LS_FACEBOOK_SHARE_TAG"))
				.setSubject(getLocalizedString("LS_MSG_FRIEND_INVITE_SUBJECT"))
				.setText("")
				.setStream(uri)
				.setType("image/*");
		builder.startChooser();
	}

	public static native String getLocalizedString(String key);

	public static void showToast(final String msg) {
		// Posting to the main looper lets native code show a toast from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppActivity.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void setCrashlyticsUserIdentifier(final String userID){
		// These set a user ID and key-value pairs that Crashlytics attaches to later crash
		// reports.
		FirebaseCrashlytics.getInstance().setUserId(userID);
	}
	public static void setCrashlyticsLogInt(final String logKey, final int logValue){
		FirebaseCrashlytics.getInstance().setCustomKey(logKey, logValue);
	}
	public static void setCrashlyticsLogString(final String logKey, final String logValue){
		FirebaseCrashlytics.getInstance().setCustomKey(logKey, logValue);
	}

	public static String getOSVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	//フレンド招待url
	public static void getFriendInviteUrl(String set_code, String set_channel, String set_user_reg_id){
		// Builds an invite link tagged with campaign, channel and referrer. The result arrives
		// asynchronously as nativeFriendInviteUrlCallback, with "" on error.
		LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(Activity);
		linkGenerator.setCampaign(set_code);
		linkGenerator.setChannel(set_channel);
		linkGenerator.setReferrerName(set_user_reg_id);

		linkGenerator.generateLink(Activity, new CreateOneLinkHttpTask.ResponseListener() {

			@Override
			public void onResponse(String link){
				nativeFriendInviteUrlCallback(link);
			}

			@Override
			public void onResponseError(String error){
				nativeFriendInviteUrlCallback("");
			}
		});
	}

	//IABファーサード
	public static void purchase(String item)	{
		BillingManager.purchase(item);
	}

	public static void getUnConsumedItem() {
		Log.d("getUnConsumedItem:", "start");
		BillingManager.queryOwnedINAPP();
		Log.d("getUnConsumedItem:", "end");
	}

	public static void getGooglePlayPassInfo() {
		Log.d("getGooglePlayPassInfo:", "start");
		BillingManager.queryGooglePlayPass();
		Log.d("getGooglePlayPassInfo:", "end");
	}

	/**
	 * The tokens are logged, then consumed on the UI thread, which is where BillingManager.consume
	 * runs.
	 */
	public static void consumeItem(final String[] purchaseTokenArry) {
		for(int i=0; i<purchaseTokenArry.length; i++) {
			Log.d("consumeItem:", "purchaseTokenArry["+i+"]=" + purchaseTokenArry[i]);
		}
		//UIスレッドでアイテムを消費する
		Activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				BillingManager.consume(purchaseTokenArry);
			}
		});
	}

	public static String getPurchasePriceInfo(String sProductID) {
		// Passes the value straight through from BillingManager and logs it.
		String priceStr = BillingManager.getPurchasePriceInfo(sProductID);
		Log.i("getPurchasePriceInfo:", "priceStr=" + priceStr);
		return priceStr;
	}

	public static long getPurchaseOriginalPrice(String sProductID) {
		long price = BillingManager.getPurchaseOriginalPrice(sProductID);
		Log.i("getPurchaseOriginalPrice:", "price=" + price);
		return price;
	}

	/**
	 * The price lookup runs on a new thread, so this method returns before
	 * BillingManager.setUpPurchasePriceInfo has finished.
	 */
	public static void setUpPurchasePriceInfo(final String[] purchaseIdArry) {
		Log.d("setUpPurchasePriceInfo:", "start");
		for(int i=0; i<purchaseIdArry.length; i++) {
			Log.d("setUpPurchasePriceInfo:", "purchaseIdArry["+i+"]=" + purchaseIdArry[i]);
		}
		//別スレッドで非同期で価格情報を取得する
		new Thread(new Runnable(){
			@Override
			public void run() {
				BillingManager.setUpPurchasePriceInfo(purchaseIdArry);
			}
		}).start();
		Log.d("setUpPurchasePriceInfo:", "end");
	}


	/**
	 * Opens this app's system settings page, where a user who denied a permission permanently
	 * (result 3) can grant it.
	 */
	public static void permissionSetting(){
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", Activity.getPackageName(), null));
		Activity.startActivityForResult(intent, PERMISSION_REQUEST_CODE);// rq_codeは任意に設定 1 とか
	}

}
