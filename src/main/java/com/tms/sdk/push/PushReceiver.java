/*
 * Handles push broadcasts from arrival to display. onReceive copies the fields of an MQTT JSON
 * payload into intent extras. It then either updates the badge, for its own click, delete and
 * reset actions, or passes the push to dispatchPushMessage. Category 'A' and 'S' pushes go to the
 * animated or slide notification service; the rest may first load an image with Glide, whose
 * callback sets imageReady and pushImage before calling handlePushIntent. handlePushIntent checks
 * required fields, rebroadcasts to the app, stores the msgId to drop duplicates and applies the
 * do-not-disturb window before showing a notification and maybe a popup, whose PendingIntents come
 * back here to lower the badge count kept in prefs.
 */
package com.tms.sdk.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import c.c.a.a.d.l.r;

import app.db.MessageDatabase;
import app.gcm.token.NotificationAnimatedService;
import app.gcm.token.NotificationSlideService;
import app.gcm.token.PushPopupActivity;
import app.message.PushMessage;
import app.mqtt.RestartReceiver;
import app.popup.util.DebugLog;
import app.popup.util.PrefsStore;
import app.popup.util.PropertiesLoader;
import app.popup.util.StringUtils;
import app.popup.util.TmsSettings;
import app.push.Api;
import app.push.PushManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

/**
 * One class serves two roles: it receives incoming pushes, and it is the explicit target of the
 * delete and click PendingIntents that createBadgeIntent builds. The same onReceive therefore
 * handles both a push's arrival and the badge bookkeeping when the user acts on its notification.
 */
public class PushReceiver extends BroadcastReceiver implements Api {

	/**
	 * Replaced at the start of every onReceive call. dispatchPushMessage and the notification
	 * builders pass it to incrementBadge and decrementBadge, so those paths depend on onReceive
	 * having run first on this instance.
	 */
	public PrefsStore prefs;
	/**
	 * Set only in the Glide success callback. showNotificationImageStyle reads it as the big
	 * picture, so it must be assigned before handlePushIntent runs.
	 */
	public Bitmap pushImage;

	/**
	 * Fetched in handlePushIntent, and only when the screen_wakeup_flag property is 'Y'.
	 */
	public PowerManager powerManager;
	/**
	 * Replaced with a new lock on each push that wakes the screen. releaseWakeLockTask releases it
	 * once the 30 second delay has passed.
	 */
	public PowerManager.WakeLock screenWakeLock;
	/**
	 * Released by DelaySoundThreadHandler when it handles message 34590, but only if the lock is
	 * non-null and held.
	 */
	public PowerManager.WakeLock delayedWakeLock;
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * the receiver. releaseWakeLockTask is posted to that thread with a delay.
	 */
	public final Handler handler = new Handler();
	/**
	 * Chooses the big-picture or the plain text layout in showNotification. The Glide callbacks
	 * write it just before they call handlePushIntent. It stays false unless an image load on this
	 * instance succeeded.
	 */
	public boolean imageReady = false;

	/**
	 * Posted 30 seconds after the screen lock is acquired.
	 */
	public final Runnable releaseWakeLockTask = new Runnable() {
		@Override
		public void run() {
			// The isHeld check matters because releasing a wake lock that is not held throws.
			// Without it, a lock that was already released would make this task crash.
			if (screenWakeLock != null && screenWakeLock.isHeld()) {
				screenWakeLock.release();
			}
		}
	};

	/**
	 * Creating any Handler needs a Looper on the current thread, so this constructor throws on a
	 * thread that has none.
	 */
	public PushReceiver() {
		// handler that releases the delayed wake lock; it is created but not kept
		new DelaySoundThreadHandler();
	}

	/**
	 * Synchronized so that overlapping calls on one instance cannot interleave their updates to
	 * prefs and the image fields. It first flattens the JSON payload into extras, so every later
	 * step reads one Bundle whatever the transport was. It then branches on the action.
	 */
	@Override
	public synchronized void onReceive(final Context context, final Intent intent) {

		prefs = new PrefsStore(context);
		try {
			// If this extra is missing or is not valid JSON, the JSONObject constructor throws.
			// The catch only logs the error, so the intent continues with the extras it already
			// carried.
			String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
			DebugLog.info("onReceive() action : " + intent.getAction() + " message : " + message);

			JSONObject obj = new JSONObject(message);
			// Each key is copied only when present. This keeps an extra that the intent already
			// carried from being overwritten when the payload lacks that key.
			if (obj.has("i")) {
				intent.putExtra("i", obj.getString("i"));
			}
			if (obj.has("notiTitle")) {
				intent.putExtra("notiTitle", obj.getString("notiTitle"));
			}
			if (obj.has("t")) {
				intent.putExtra("t", obj.getString("t"));
			}
			if (obj.has("notiMsg")) {
				intent.putExtra("notiMsg", obj.getString("notiMsg"));
			}
			if (obj.has("message")) {
				intent.putExtra("message", obj.getString("message"));
			}
			if (obj.has("sound")) {
				intent.putExtra("sound", obj.getString("sound"));
			}
			if (obj.has("notiImg")) {
				intent.putExtra("notiImg", obj.getString("notiImg"));
			}
			if (obj.has("d")) {
				intent.putExtra("d", obj.getString("d"));
			}
			if (obj.has("category")) {
				intent.putExtra("category", obj.getString("category"));
			}
			if (obj.has("c")) {
				intent.putExtra("c", obj.getString("c"));
			}
			if (obj.has("ft")) {
				intent.putExtra("ft", obj.getString("ft"));
			}
		} catch (Exception e) {
			DebugLog.error(e.getMessage());
		}

		// The action is dereferenced directly, so this branch chain requires an intent with a
		// non-null action.
		if (intent.getAction().equals("pushreceiver.badge.update")) {

			// createBadgeIntent sends type 1 from the notification's delete intent and type 2 from
			// its content (click) intent. A missing extra reads as 0, which matches no case, so
			// nothing happens.
			int type = intent.getIntExtra("pushreceiver.badge.update.type", 0);

			switch (type) {
				// notification clicked
				case 2: {
					// The tapped message goes to the app's notification receiver first, and then
					// the badge is lowered by one.
					sendNotificationBroadcast(context, intent.getExtras());
					decrementBadge(context, prefs);
				}
				break;
				// notification deleted
				case 1: {

					// Deletions are counted in bursts. The stored time is the start of the current
					// window, and countInTime is the number of deletions seen in it. The window
					// start is only reset, never slid forward, so the 5 second limit is measured
					// from the first deletion of the burst. A stored time of 0 means no window has
					// started yet.
					long prevTime = prefs.getLong("pushreceiver.badge.update.time");
					long currentTime = new Date().getTime();

					int prevCountInTime = prefs.getInt("pushreceiver.badge.update.countInTime");

					// 처음 empty
					if (prevTime == 0) {
						prefs.putLong("pushreceiver.badge.update.time", currentTime);
						prefs.putInt("pushreceiver.badge.update.countInTime", prevCountInTime + 1);
						decrementBadge(context, prefs);
					} else {
						long diffTime = currentTime - prevTime;

						// 직전 푸시 받은 시간과 차이가 5초 미만일 때
						if (diffTime < 5 * 1000) {
							// Worked case: the first deletion opens a window with count 1. Each
							// later deletion within 5 s adds one. The 47th deletion sees a stored
							// count of 46, so instead of stepping down it clears the badge to 0
							// and restarts the window with count 0.
							if (prevCountInTime > 45) {
								prefs.putInt("pref_badge_count", 0);
								setBadgeCount(context, 0);

								prefs.putLong("pushreceiver.badge.update.time", currentTime);
								prefs.putInt("pushreceiver.badge.update.countInTime", 0);
							} else {
								decrementBadge(context, prefs);
								prefs.putInt("pushreceiver.badge.update.countInTime", prevCountInTime + 1);
							}
						} else {
							// A deletion 5 s or more after the window start still lowers the badge
							// by one. It then opens a new window at the current time with the
							// count back at 0.
							decrementBadge(context, prefs);
							prefs.putLong("pushreceiver.badge.update.time", currentTime);
							prefs.putInt("pushreceiver.badge.update.countInTime", 0);
						}
					}
				}
				break;
			}
		} else if ("pushreceiver.badge.go.back".equals(intent.getAction())) {
			// The stored count and the launcher badge are cleared together so that they hold the
			// same value.
			prefs.putInt("pref_badge_count", 0);
			setBadgeCount(context, 0);
		} else {
			// The two checks only pick a log line. Every other action, including one that matches
			// neither string, still reaches dispatchPushMessage.
			if (intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD")) {
				DebugLog.info("onReceive:receive from private server");
			} else if (intent.getAction().equals("com.google.android.fcm.intent.RECEIVE")) {
				DebugLog.info("onReceive:receive from GCM");
			}

			dispatchPushMessage(context, intent);
		}
	}

	/**
	 * Routes each push by PushMessage.category. For 'A' and 'S', the whole extras bundle goes to
	 * the animated or slide service, and the badge is raised here because this receiver posts no
	 * notification for them. Any other category, or an empty one, goes through
	 * loadPushImageAndShow; on that path the notification builders raise the badge when they post.
	 */
	public final synchronized void dispatchPushMessage(final Context context, final Intent intent) {

		final PushMessage pushMsg = new PushMessage(intent.getExtras());
		DebugLog.debug("onPushMessage pushMsg : " + pushMsg + " category : " + pushMsg.category);
		if (!TextUtils.isEmpty(pushMsg.category)) {
			if ("A".equals(pushMsg.category)) {
				Intent animationIntent = new Intent(context, NotificationAnimatedService.class);
				animationIntent.putExtras(intent.getExtras());
				animationIntent.setAction("NotificationAnimatedService.ACTION_START");
				// From Android O, a background app must start such a service with
				// startForegroundService. That service is then expected to call startForeground
				// within a short time limit.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(animationIntent);
				} else {
					context.startService(animationIntent);
				}

				// badge cnt up
				incrementBadge(context, null, prefs);
			} else if ("S".equals(pushMsg.category)) {
				Intent slideIntent = new Intent(context, NotificationSlideService.class);
				slideIntent.putExtras(intent.getExtras());
				slideIntent.setAction("NotificationSlideService.ACTION_START");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(slideIntent);
				} else {
					context.startService(slideIntent);
				}

				// badge cnt up
				incrementBadge(context, null, prefs);

			} else {
				loadPushImageAndShow(context, intent);
			}
		} else {
			loadPushImageAndShow(context, intent);
		}
	}

	/**
	 * Treats notiImg as an image only when it is non-empty and contains 'http' somewhere. If so,
	 * Glide fetches it asynchronously and handlePushIntent runs from its callback, possibly after
	 * onReceive has returned. Otherwise handlePushIntent runs at once. Success and failure both go
	 * on to display; only imageReady differs.
	 */
	public final void loadPushImageAndShow(final Context context, final Intent intent) {
		Bundle bundle = intent.getExtras();
		boolean isImagePush = false;
		boolean isSupportedOs = true;
		try {
			if (!isSupportedOs) {
				throw new Exception("wrong os version");
			}

			String notiImg = bundle.getString("notiImg");
			DebugLog.info("notiImg:" + notiImg);
			// Example: a value such as 'img.png' has no 'http' and takes the text path. Each
			// exception thrown in this block only jumps to the catch, which leaves isImagePush
			// false.
			if (notiImg == null || "".equals(notiImg) || notiImg.indexOf("http") == -1) {
				throw new Exception("no image type");
			} else {
				isImagePush = true;
			}
		} catch (Exception e) {
			DebugLog.error("isImagePush:" + e.getMessage());
			isImagePush = false;
		}

		if (isImagePush) {
			// Asks for a decoded Bitmap rather than a Drawable, because the notification's
			// BigPictureStyle needs a Bitmap.
			RequestBuilder<Bitmap> imageRequest = Glide.with(context).asBitmap();
			imageRequest.load(intent.getStringExtra("notiImg"));
			// DiskCacheStrategy.ALL keeps both the source data and the decoded result on disk,
			// while the memory cache is skipped. Glide delivers these callbacks on the main
			// thread.
			imageRequest.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).apply(RequestOptions.skipMemoryCacheOf(true)).into(new CustomTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					// The flag must be set before handlePushIntent, because that call leads to
					// showNotification, which reads the flag to choose the big-picture layout.
					imageReady = true;
					pushImage = resource;
					DebugLog.info("imageWidth:" + pushImage.getWidth());
					handlePushIntent(context, intent);
				}

				@Override
				public void onLoadFailed(Drawable errorDrawable) {
					DebugLog.error("bitmap is null");
					// A failed load still shows the message, in the text layout.
					imageReady = false;
					handlePushIntent(context, intent);
				}

				@Override
				public void onLoadCleared(Drawable placeholder) {
				}
			});
		} else {
			handlePushIntent(context, intent);
		}

	}

	/**
	 * Steps run in this order: PushManager init, optional screen wake, required-field check, app
	 * broadcast, duplicate check and insert, then the do-not-disturb test before display. The app
	 * broadcast comes before the duplicate check, so a repeated msgId still reaches the app's
	 * receiver but is not stored or shown a second time.
	 */
	public final synchronized void handlePushIntent(final Context context, final Intent intent) {

		final Bundle bundle = intent.getExtras();
		PushManager.init(context);

		final PushMessage pushMsg = new PushMessage(bundle);
		DebugLog.info("" + pushMsg);

        /* Screen ON */
		String turnOnScreen = PropertiesLoader.loadProperty(context, "screen_wakeup_flag");
		// Only the exact value 'Y' enables waking; a missing or other value skips it.
		if ("Y".equals(turnOnScreen)) {
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP makes acquiring this dim lock turn the screen on. The lock is
			// taken only while the screen is off, and the delayed task releases it after 30 s.
			screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");

			if (!powerManager.isScreenOn()) {
				screenWakeLock.acquire();
				handler.postDelayed(releaseWakeLockTask, 30 * 1000);
			}
		}

		// All four fields are required. A push missing any of them is neither stored nor shown. If
		// both the private flag and the MQTT flag are 'Y', RestartReceiver is sent
		// MQTT.FORCE_START before returning.
		if (StringUtils.isEmpty(pushMsg.msgId)
				|| StringUtils.isEmpty(pushMsg.pushTitle)
				|| StringUtils.isEmpty(pushMsg.pushMsg)
				|| StringUtils.isEmpty(pushMsg.msgType)) {

			DebugLog.info("msgId or notiTitle or notiMsg or msgType is null");

			if ("Y".equals(TmsSettings.getPrivateFlag(context)) && TmsSettings.getMqttFlag(context).equals("Y")) {
				Intent mqttIntent = new Intent(context, RestartReceiver.class);
				mqttIntent.setAction("MQTT.FORCE_START");
				context.sendBroadcast(mqttIntent);
			}

			return;
		}

		// Broadcast 에 context Class 가 설정되어 있으면 해당 Class로 Broadcast
		Intent broadcastIntent = null;
		// If the configured class loads, the broadcast is explicit to it. If the property is
		// absent or the class is missing, an implicit broadcast limited to this package by
		// setPackage is used. Both get the package name as a category, so an implicit receiver's
		// intent filter must list that category to match.
		String pushReceiverClass = PropertiesLoader.loadProperty(context, "push_receiver_class");
		if (pushReceiverClass != null) {

			try {
				Class<?> _class = Class.forName(pushReceiverClass);
				broadcastIntent = new Intent(context, _class).putExtras(bundle);
				broadcastIntent.setAction("com.tms.sdk.push");
			} catch (ClassNotFoundException e) {
				DebugLog.error(e.getMessage());
			}
		}

		if (broadcastIntent == null) {
			broadcastIntent = new Intent("com.tms.sdk.push").putExtras(bundle);
			broadcastIntent.setPackage(context.getPackageName());
		}

		if (broadcastIntent != null) {
			broadcastIntent.addCategory(context.getPackageName());
			context.sendBroadcast(broadcastIntent);
		}

		// Duplicates are suppressed by msgId: a message already in the database stops processing
		// here. A new message is saved with its id and fixed default state values, not its title
		// or body.
		MessageDatabase db = MessageDatabase.getInstance(context);
		app.message.Message findMsg = db.findMessage(pushMsg.msgId);

		if (findMsg != null && findMsg.msgId.equals(pushMsg.msgId)) {
			DebugLog.info("already exist msg");
			return;
		}

		final app.message.Message message = new app.message.Message();

		message.readYn = "N";
		message.delYn = "N";
		message.msgGroupCode = "999999";
		message.expireDate = "0";
		message.msgId = pushMsg.msgId;

		db.insertMessage(message);

		DebugLog.info("NOTI FLAG : " + r.a(context, "noti_flag"));
		DebugLog.info("version code :" + Build.VERSION.SDK_INT);

		/* Do Not Disturb < Y > */
		String isDoNotDisturb = r.a(context, "do_not_disturb_flag");
		// When this flag is 'Y', a push that falls inside the window is stored but gets neither a
		// notification nor a popup. Outside the window it is handled exactly like the branch where
		// the flag is off.
		if (isDoNotDisturb.equals("Y")) {

			/* Do Not Disturb Time */
			String doNotDisturbTime = r.a(context, "do_not_disturb_time");

			/* Do Not Disturb Time Check */
			boolean isDoNotDisturbTime = false;
			int pStartHour = 0, pStartMin = 0;
			int pEndHour = 0, pEndMin = 0;
			try {
                /*
                   Format 19002230 -> (19:00 ~ 22:30)
                 */
				pStartHour = Integer.parseInt(doNotDisturbTime.substring(0, 2));
				pStartMin = Integer.parseInt(doNotDisturbTime.substring(2, 4));
				pEndHour = Integer.parseInt(doNotDisturbTime.substring(4, 6));
				pEndMin = Integer.parseInt(doNotDisturbTime.substring(6, 8));

				Date date = new Date();
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTime(date);

				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);

				int startTime = pStartHour * 60 + pStartMin;
				// A window that crosses midnight is unrolled onto a 48 hour scale, and the end is
				// moved forward 24 hours. Example: with '22000700', start = 1320 and end hour 31
				// gives an end of 1860 minutes.
				if (pStartHour > pEndHour) {
					pEndHour = pEndHour + 24;
				}

				int endTime = pEndHour * 60 + pEndMin;

				// For an unrolled window, hours up to 12 are also moved forward. Example: under
				// '22000700', 02:30 becomes 26:30, or 1590, which is inside. 13:00 stays at 780,
				// which is outside. 23:00 is 1380, which is inside.
				if (hour <= 12 && pEndHour >= 24) {
					hour = hour + 24;
				}

				int currentTime = hour * 60 + min;

				// Both bounds are inclusive. With 19002230, the start 19:00 (1140) and the whole
				// minute 22:30 (1350) count as inside.
				if (currentTime >= startTime && currentTime <= endTime) {
					isDoNotDisturbTime = true;
				}

				DebugLog.info("doNotDisturbTime = " + doNotDisturbTime + " parsed->" + pStartHour + ":" + pStartMin + "~" + pEndHour + ":" + pEndMin + " currentTime" + hour + ":" + min);
			} catch (Exception e) {
				DebugLog.error(e.getMessage());
			}

			if (isDoNotDisturbTime) {
				DebugLog.info("DoNotDisturbTime Y");
			} else {
				DebugLog.info("DoNotDisturbTime N");
				// The notification is posted first and the popup second. The popup also appears
				// when the alert value is empty, so an unset value counts as on.
				showNotification(context, bundle);

				DebugLog.info("ALERT FLAG : " + r.a(context, "alert_flag"));
				String isAlert = r.a(context, "alert_flag");
				if ("Y".equals(isAlert) || StringUtils.isEmpty(isAlert)) {
					showPopup(context, bundle);
				}
			}
		} else {
			showNotification(context, bundle);
			DebugLog.info("ALERT FLAG : " + r.a(context, "alert_flag"));

			String isAlert = r.a(context, "alert_flag");
			if ("Y".equals(isAlert) || StringUtils.isEmpty(isAlert)) {
				showPopup(context, bundle);
			}
		}
	}

	/**
	 * When the notiorpopup_setting value is 'Y' and t equals 'T', a short toast of notiMsg
	 * replaces the popup; if that value is 'Y' and the bundle lacks 't', t.equals throws and the
	 * catch ends the call. Otherwise it starts the activity named by the push_popup_activity
	 * property with the whole bundle. An empty property means no popup, and a name that fails to
	 * load falls back to PushPopupActivity. Exceptions are caught and logged.
	 */
	public final synchronized void showPopup(final Context context, final Bundle bundle) {
		try {
			String i = "";
			String notiTitle = "";
			String notiMsg = "";
			String notiImg = "";
			String message = "";
			String sound = "";
			String t = "";
			String d = "";
			String category = "";
			String c = "";
			String ft = "";
			if (bundle != null) {
				i = bundle.getString("i");
				notiTitle = bundle.getString("notiTitle");
				notiMsg = bundle.getString("notiMsg");
				notiImg = bundle.getString("notiImg");
				message = bundle.getString("message");
				sound = bundle.getString("sound");
				t = bundle.getString("t");
				d = bundle.getString("d");
				category = bundle.getString("category");
				c = bundle.getString("c");
				ft = bundle.getString("ft");
			}

			if ("Y".equals(r.a(context, "notiorpopup_setting")) && t.equals("T")) {
				Toast.makeText(context, notiMsg, Toast.LENGTH_SHORT).show();
			} else {
				String pushPopupActivity = PropertiesLoader.loadProperty(context, "push_popup_activity");

				Class<?> _class = null;

				if (StringUtils.isEmpty(pushPopupActivity)) {
					return;
				}
				try {
					_class = Class.forName(pushPopupActivity);
				} catch (ClassNotFoundException e) {
					DebugLog.error(e.getMessage());
					_class = PushPopupActivity.class;
				}

				DebugLog.info("pushPopupActivity :" + pushPopupActivity);

				Intent popIntent = new Intent(context, _class);
				// NEW_TASK is required to start an activity from a non-activity context.
				// NO_HISTORY keeps the popup off the back stack once the user leaves it.
				// MULTIPLE_TASK combined with NEW_TASK starts a fresh task instead of bringing an
				// existing one forward.
				popIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				popIntent.putExtras(bundle);

				String isPopupActivity = r.a(context, "ispopup_activity");

				// When ispopup_activity is 'Y', the popup opens only if shouldShowPopup agrees.
				// For any other value it always opens.
				if ("Y".equals(isPopupActivity)) {
					if (shouldShowPopup(context)) {
						context.startActivity(popIntent);
					}
				} else {
					context.startActivity(popIntent);
				}
			}
		} catch (Exception e) {
			DebugLog.error(e.getMessage());
		}
	}

	/**
	 * Returns false whenever the keyguard is locked. Otherwise it finds the foreground process
	 * name. With push_popup_showing_flag set to 'Y', it accepts any name containing 'launcher' or
	 * 'locker', one of three listed package names, or this app. With any other value it accepts
	 * only this app.
	 */
	@SuppressLint("DefaultLocale")
	public final boolean shouldShowPopup(Context context) {

		boolean isPopup = false;

		boolean isLock = false;

		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

		// isKeyguardLocked is used from Android P, and inKeyguardRestrictedInputMode below it.
		// Both report true while the lock screen is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (keyguardManager.isKeyguardLocked()) {
				DebugLog.debug("screen is locked");
				isLock = true;
			} else {
				DebugLog.debug("screen is unlocked");
			}
		} else {
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				DebugLog.debug("screen is locked");
				isLock = true;
			} else {
				DebugLog.debug("screen is unlocked");
			}
		}

		if (!isLock) {

			String topActivity = "";
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			// From Lollipop, getRunningTasks no longer reports other apps' tasks, so this path
			// looks at running processes instead.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

				RunningAppProcessInfo resultInfo = null;
				Field processStateField = null;
				try {
					processStateField = RunningAppProcessInfo.class.getDeclaredField("processState");
				} catch (NoSuchFieldException e) {
					DebugLog.error(e.getMessage());
				}

				List<RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
				for (RunningAppProcessInfo processInfo : runningAppProcessInfoList) {

					// Only processes with foreground importance are candidates. Among them, the
					// first whose reflected processState equals 2 is taken, and the loop stops
					// there.
					if (processInfo.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						continue;
					}

					Integer processState = null;
					try {
						processState = processStateField.getInt(processInfo);
					} catch (IllegalAccessException e) {
						DebugLog.error(e.getMessage());
					} catch (IllegalArgumentException e) {
						DebugLog.error(e.getMessage());
					}

					if (processState != null && processState == 2) {
						resultInfo = processInfo;
						break;
					}
				}

				// If no process matches, topActivity stays empty. An empty name fails every
				// comparison below, so the method returns false.
				if (resultInfo != null) {
					topActivity = resultInfo.processName;
				}

			} else {
				// On the older path, getRunningTasks lists the most recent task first, so index 0
				// is the task in front.
				List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(10);
				topActivity = taskInfo.get(0).topActivity.getPackageName();
			}

			DebugLog.error("TOP Activity : " + topActivity);


			if ("Y".equals(PropertiesLoader.loadProperty(context, "push_popup_showing_flag"))) {
				// The 'launcher' and 'locker' tests are case-insensitive substring matches. The
				// named packages and this app's own package must match exactly and
				// case-sensitively.
				if (topActivity.toLowerCase().indexOf("launcher") != -1 || topActivity.toLowerCase().indexOf("locker") != -1
						|| topActivity.equals("com.google.android.googlequicksearchbox") || topActivity.equals("com.cashslide")
						|| topActivity.equals("com.kakao.home") || topActivity.equals(context.getPackageName())) {

					isPopup = true;
				}
			} else {

				if (topActivity.equals(context.getPackageName())) {
					isPopup = true;
				}
			}

		}

		return isPopup;
	}

	/**
	 * The layout depends only on imageReady. The text style is used both when no image was
	 * requested and when a load failed.
	 */
	public final synchronized void showNotification(final Context context, final Bundle bundle) {
		DebugLog.info("showNotification");
		DebugLog.info("Push Image State ->" + imageReady);

		if (imageReady) {
			showNotificationImageStyle(context, bundle);
		} else {
			showNotificationTextStyle(context, bundle);
		}
	}

	/* Notification */
	@SuppressLint("InlinedApi")
	public final synchronized void showNotificationTextStyle(final Context context, final Bundle bundle) {

		// Builds and posts a notification with a plain or BigTextStyle layout. It sets up a
		// channel on O and later and adds sound when the ringer allows. It sets delete and click
		// intents that return to this receiver and HTML title and body text. It adds icons,
		// vibration and grouping, then raises the badge and notifies with a time-based id.
		DebugLog.info("showNotificationTextStyle");

		final PushMessage pushMsg = new PushMessage(bundle);
		NotificationCompat.Builder notiBuilder = null;

		final NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String notiChannelId = r.a(context, "noti_channel_id");
		// An unset channel id starts at '0'. getOrCreateChannel may return a different id, one
		// number higher, when it rebuilds the channel.
		if (StringUtils.isEmpty(notiChannelId)) {
			notiChannelId = "0";
		}

		String channelId;
		// Channels are used only when both the device and the app's target SDK are above N_MR1. On
		// those versions the channel's own sound and vibration override the builder's setSound and
		// setDefaults calls below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && TmsSettings.getTargetSdkVersion(context) > Build.VERSION_CODES.N_MR1) {
			channelId = getOrCreateChannel(context, notiManager, notiChannelId, pushMsg);

			notiBuilder = new NotificationCompat.Builder(context, channelId);
		} else {
			notiBuilder = new NotificationCompat.Builder(context, (String) null);
		}

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate modes leave the builder without a sound. Only normal mode looks at
		// the ring value, which counts as on when it is 'Y' or unset.
		switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				String isRing = r.a(context, "ring_flag");
				if ("Y".equals(isRing) || StringUtils.isEmpty(isRing)) {
					try {
						// getSoundResourceName returns 'Default' when the message has no usable
						// sound. It returns an empty name only for a value such as '.mp3', and
						// that case takes the default sound in the else branch.
						String soundName = getSoundResourceName(pushMsg);

						if (!TextUtils.isEmpty(soundName)) {

							// getIdentifier returns 0 when no raw resource has this name, and the
							// code then falls back to the system notification sound.
							int resId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());

							Uri notiSound;
							if (resId > 0) {
								// The android.resource URI addresses the raw file by its numeric
								// id inside this package.
								notiSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
								DebugLog.debug("sound file is exist " + notiSound.getPath());
							} else {
								notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								DebugLog.debug("sound file is not exist " + notiSound.getPath());
							}
							notiBuilder.setSound(notiSound);
						} else {
							notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
						}
					} catch (Exception e) {
						DebugLog.error(e.getMessage());
					}
				} else {
					DebugLog.debug("ring flag N");
				}
				break;
		}

		// Intent
		final PendingIntent deleteIntent = createBadgeIntent(context, bundle, 1);
		notiBuilder.setDeleteIntent(deleteIntent);

		notiBuilder.setContentIntent(createBadgeIntent(context, bundle, 2));
		notiBuilder.setAutoCancel(true);

		if (StringUtils.isNotEmpty(pushMsg.pushTitle)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
				notiBuilder.setContentTitle(Html.fromHtml(pushMsg.pushTitle, Html.FROM_HTML_MODE_LEGACY));
			} else {
				notiBuilder.setContentTitle(Html.fromHtml(pushMsg.pushTitle));
			}
		} else {
			notiBuilder.setContentTitle(pushMsg.pushTitle);
		}

		if (StringUtils.isNotEmpty(pushMsg.pushMsg)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
				notiBuilder.setContentText(Html.fromHtml(pushMsg.pushMsg, Html.FROM_HTML_MODE_LEGACY));
			} else {
				notiBuilder.setContentText(Html.fromHtml(pushMsg.pushMsg));
			}
		} else {
			notiBuilder.setContentText(pushMsg.pushMsg);
		}
		notiBuilder.setTicker(pushMsg.pushMsg);

		// Asks for the notification light to be on for 1000 ms and off for 2000 ms.
		notiBuilder.setLights(1, 1000, 2000);
		// PRIORITY_MAX governs heads-up behaviour before Android O. From O, the channel's
		// importance decides instead.
		notiBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

		int icon = 0;
		int largeIconRes = 0;
		// From Lollipop, the small icon comes from getSmallIconRes, and a large icon and an accent
		// colour are added. Older versions use the large icon resource as the small icon. An id of
		// 0 or less is skipped, and a colour string that Color.parseColor cannot read throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			icon = TmsSettings.getSmallIconRes(context);
			largeIconRes = TmsSettings.getLargeIconRes(context);

			String notiBackColor = TmsSettings.getNotiBackColor(context);
			if (notiBackColor != null) {
				notiBuilder.setColor(Color.parseColor(notiBackColor));
			}
		} else {
			icon = TmsSettings.getLargeIconRes(context);
		}

		DebugLog.info("small icon :" + icon);
		if (icon > 0) {
			notiBuilder.setSmallIcon(icon);
		}

		DebugLog.info("large icon :" + largeIconRes);
		if (largeIconRes > 0) {
			final Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), largeIconRes);
			notiBuilder.setLargeIcon(largeIconBitmap);
		}

		/* 진동 설정 */
		String isVibe = r.a(context, "vibe_flag");
		if ("Y".equals(isVibe) || StringUtils.isEmpty(isVibe)) {
			// setDefaults replaces the whole defaults mask rather than adding to it, so
			// DEFAULT_VIBRATE is the only default set. The sound set earlier through setSound is
			// unaffected.
			notiBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			DebugLog.debug("vibe flag Y");
		} else {
			DebugLog.debug("vibe flag N");
		}

		/* 텍스트 설정 */
		DebugLog.info("BIG_TEXT MODE : " + PropertiesLoader.loadProperty(context, "big_text_mode"));
		// Big text mode shows the full HTML body when the notification is expanded, instead of one
		// truncated line.
		if ("Y".equals(PropertiesLoader.loadProperty(context, "big_text_mode"))) {
			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(notiBuilder);
			if (StringUtils.isNotEmpty(pushMsg.pushTitle)) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
					bigStyle.setBigContentTitle(Html.fromHtml(pushMsg.pushTitle, Html.FROM_HTML_MODE_LEGACY));
				} else {
					bigStyle.setBigContentTitle(Html.fromHtml(pushMsg.pushTitle));
				}
			} else {
				bigStyle.setBigContentTitle(pushMsg.pushTitle);
			}
			if (StringUtils.isNotEmpty(pushMsg.pushMsg)) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
					bigStyle.bigText(Html.fromHtml(pushMsg.pushMsg, Html.FROM_HTML_MODE_LEGACY));
				} else {
					bigStyle.bigText(Html.fromHtml(pushMsg.pushMsg));
				}
			} else {
				bigStyle.bigText(pushMsg.pushMsg);
			}

			// attach the style to the builder
			notiBuilder.setStyle(bigStyle);
		}

		// When noti_group_flag is 'N', every notification of this app is cleared before posting,
		// so only the newest one remains. Any other value groups them on Android N and later and
		// refreshes summary 30000. The summary is refreshed before this notification is posted, so
		// it counts only earlier ones.
		if ("N".equals(PropertiesLoader.loadProperty(context, "noti_group_flag"))) {
			notiManager.cancelAll();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				notiBuilder.setGroup("com.tms.sdk.notification_type");
				updateGroupSummary(context, notiManager, pushMsg);
			}
		}

		// badge
		incrementBadge(context, notiBuilder, prefs);


		// Two pushes in the same millisecond would get the same id, and the second would replace
		// the first.
		notiManager.notify(generateNotificationId(), notiBuilder.build());

	}

	/* Notification */
	@SuppressLint("NewApi")
	public final synchronized void showNotificationImageStyle(final Context context, final Bundle bundle) {

		// Follows the same steps as the text style, with these differences. The ringer mode is
		// read once up front. A configured notiContent overrides the collapsed body. The light is
		// green. BigPictureStyle shows pushImage with the body as its summary text.
		int ringMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

		DebugLog.info("showNotificationImageStyle");

		final PushMessage pushMsg = new PushMessage(bundle);
		NotificationCompat.Builder notiBuilder = null;

		final NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String notiChannelId = r.a(context, "noti_channel_id");
		if (StringUtils.isEmpty(notiChannelId)) {
			notiChannelId = "0";
		}

		String channelId;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && TmsSettings.getTargetSdkVersion(context) > Build.VERSION_CODES.N_MR1) {
			channelId = getOrCreateChannel(context, notiManager, notiChannelId, pushMsg);

			notiBuilder = new NotificationCompat.Builder(context, channelId);
		} else {
			notiBuilder = new NotificationCompat.Builder(context, (String) null);
		}

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (ringMode) {
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				String isRing = r.a(context, "ring_flag");
				if ("Y".equals(isRing) || StringUtils.isEmpty(isRing)) {
					try {
						String soundName = getSoundResourceName(pushMsg);
						if (!TextUtils.isEmpty(soundName)) {
							int resId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());

							Uri notiSound;
							if (resId > 0) {
								notiSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);

								DebugLog.debug("sound file is exist " + notiSound.getPath());
							} else {
								notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

								DebugLog.debug("sound file is not exist " + notiSound.getPath());
							}
							notiBuilder.setSound(notiSound);
						} else {
							notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
						}
					} catch (Exception e) {
						DebugLog.error(e.getMessage());
					}
				} else {
					DebugLog.debug("ring flag N");
				}
				break;
		}

		// Intent
		final PendingIntent deleteIntent = createBadgeIntent(context, bundle, 1);
		notiBuilder.setDeleteIntent(deleteIntent);

		notiBuilder.setContentIntent(createBadgeIntent(context, bundle, 2));
		notiBuilder.setAutoCancel(true);

		if (StringUtils.isNotEmpty(pushMsg.pushTitle)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
				notiBuilder.setContentTitle(Html.fromHtml(pushMsg.pushTitle, Html.FROM_HTML_MODE_LEGACY));
			} else {
				notiBuilder.setContentTitle(Html.fromHtml(pushMsg.pushTitle));
			}
		} else {
			notiBuilder.setContentTitle(pushMsg.pushTitle);
		}

		// A non-empty configured content replaces the body only in the collapsed view. The
		// expanded view still shows the message body as summary text.
		if (StringUtils.isEmpty(TmsSettings.getNotiContent(context))) {
			if (StringUtils.isNotEmpty(pushMsg.pushMsg)) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
					notiBuilder.setContentText(Html.fromHtml(pushMsg.pushMsg, Html.FROM_HTML_MODE_LEGACY));
				} else {
					notiBuilder.setContentText(Html.fromHtml(pushMsg.pushMsg));
				}
			} else {
				notiBuilder.setContentText(pushMsg.pushMsg);
			}
		} else {
			notiBuilder.setContentText(TmsSettings.getNotiContent(context));
		}

		notiBuilder.setTicker(pushMsg.pushMsg);

		notiBuilder.setLights(Color.GREEN, 1000, 2000);
		notiBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

		int icon = 0;
		int largeIconRes = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			icon = TmsSettings.getSmallIconRes(context);
			largeIconRes = TmsSettings.getLargeIconRes(context);

			String notiBackColor = TmsSettings.getNotiBackColor(context);
			if (notiBackColor != null) {
				notiBuilder.setColor(Color.parseColor(notiBackColor));
			}
		} else {
			icon = TmsSettings.getLargeIconRes(context);
		}

		DebugLog.info("small icon :" + icon);
		if (icon > 0) {
			notiBuilder.setSmallIcon(icon);
		}

		DebugLog.info("large icon :" + largeIconRes);
		if (largeIconRes > 0) {
			final Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), largeIconRes);
			notiBuilder.setLargeIcon(largeIconBitmap);
		}

		/* 진동 설정 */
		String isVibe = r.a(context, "vibe_flag");
		if ("Y".equals(isVibe) || StringUtils.isEmpty(isVibe)) {
			notiBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			DebugLog.debug("vibe flag Y");
		} else {
			DebugLog.debug("vibe flag N");
		}

		/* 이미지 설정 */
		if (pushImage == null) {
			DebugLog.error("mPushImage is null");
		}

		NotificationCompat.BigPictureStyle bigImg = new NotificationCompat.BigPictureStyle(notiBuilder);
		bigImg.bigPicture(pushImage);

		if (StringUtils.isNotEmpty(pushMsg.pushTitle)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
				bigImg.setBigContentTitle(Html.fromHtml(pushMsg.pushTitle, Html.FROM_HTML_MODE_LEGACY));
			} else {
				bigImg.setBigContentTitle(Html.fromHtml(pushMsg.pushTitle));
			}
		} else {
			bigImg.setBigContentTitle(pushMsg.pushTitle);
		}

		if (StringUtils.isNotEmpty(pushMsg.pushMsg)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
				bigImg.setSummaryText(Html.fromHtml(pushMsg.pushMsg, Html.FROM_HTML_MODE_LEGACY));
			} else {
				bigImg.setSummaryText(Html.fromHtml(pushMsg.pushMsg));
			}
		} else {
			bigImg.setSummaryText(pushMsg.pushMsg);
		}

		// attach the style to the builder
		notiBuilder.setStyle(bigImg);

		if ("N".equals(PropertiesLoader.loadProperty(context, "noti_group_flag"))) {
			notiManager.cancelAll();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				notiBuilder.setGroup("com.tms.sdk.notification_type");
				updateGroupSummary(context, notiManager, pushMsg);
			}
		}

		incrementBadge(context, notiBuilder, prefs);


		notiManager.notify(generateNotificationId(), notiBuilder.build());

	}

	/**
	 * The request code is a fresh time-based id plus the type. Example: id 5000 gives 5001 for
	 * delete and 5002 for click. This keeps the two intents distinct, so FLAG_UPDATE_CURRENT does
	 * not overwrite one with the other's extras. The intent is explicit to this receiver and
	 * carries the whole push bundle.
	 */
	public final PendingIntent createBadgeIntent(final Context context, final Bundle bundle, final int type) {
		final Intent broadcastIntent = new Intent(context, PushReceiver.class);
		broadcastIntent.setAction("pushreceiver.badge.update");
		broadcastIntent.putExtras(bundle);
		broadcastIntent.putExtra("pushreceiver.badge.update.type", type);

		return PendingIntent.getBroadcast(context, generateNotificationId() + type, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public final void sendNotificationBroadcast(final Context context, final Bundle bundle) {

		// The noti_receiver property can override the action. When it is absent, the default
		// notification action below is used.
		String action = PropertiesLoader.loadProperty(context, "noti_receiver");

		if (action == null) {
			action = "com.tms.sdk.notification";
		}

		Intent innerIntent = null;

		String notiReceiverClass = PropertiesLoader.loadProperty(context, "noti_receiver_class");
		// If the configured class loads, the intent is explicit to it. If the property is absent
		// or the class cannot be found, an implicit intent limited to this package is used.
		if (notiReceiverClass != null) {

			try {

				Class<?> _class = Class.forName(notiReceiverClass);
				innerIntent = new Intent(context, _class).putExtras(bundle);

				innerIntent.setAction(action);
			} catch (ClassNotFoundException e) {
				DebugLog.error(e.getMessage());
			}
		}

		if (innerIntent == null) {
			DebugLog.debug("innerIntent == null");
			innerIntent = new Intent(action).putExtras(bundle);
			innerIntent.setPackage(context.getPackageName());
		}

		innerIntent.putExtra("com.tms.sdk.push", "");
		context.sendBroadcast(innerIntent);
	}

	/**
	 * Maintains one channel that matches the noti_o_badge property and the ring and vibe values;
	 * here only 'Y' counts as on, unlike the builders, which also treat empty as on. A missing
	 * channel is created under the given id. An existing one is reused only if badge, sound on or
	 * off, vibration and the sound URI all match. Otherwise all of the app's channels and groups
	 * are deleted and a channel with the next number as id is created, because apps cannot change
	 * a channel's sound or vibration once created.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public final String getOrCreateChannel(final Context context, final NotificationManager notiManager, final String currentChannelId, final PushMessage pushMsg) {

		final NotificationChannel currentChannel = notiManager.getNotificationChannel(currentChannelId);

		final boolean isShowBadge = "Y".equals(PropertiesLoader.loadProperty(context, "noti_o_badge"));
		final boolean isPlaySound = "Y".equals(r.a(context, "ring_flag"));
		final boolean isEnableVibe = "Y".equals(r.a(context, "vibe_flag"));

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.getRingerMode();

		DebugLog.debug("AppSetting isShowBadge " + PropertiesLoader.loadProperty(context, "noti_o_badge") + " isPlaySound " + r.a(context, "ring_flag")
				+ " isEnableVibe " + r.a(context, "vibe_flag") + " isGroup "
				+ PropertiesLoader.loadProperty(context, "noti_group_flag"));
		if (currentChannel == null) {

			DebugLog.debug("notification initialized");

			// IMPORTANCE_HIGH lets notifications appear as heads-up. VISIBILITY_PUBLIC shows their
			// full content on the lock screen.
			NotificationChannel nChannel = new NotificationChannel(currentChannelId, TmsSettings.getAppLabel(context), NotificationManager.IMPORTANCE_HIGH);
			nChannel.setShowBadge(isShowBadge);
			nChannel.enableVibration(isEnableVibe);
			nChannel.enableLights(true);
			nChannel.setLightColor(1);
			nChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

			nChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			if (isEnableVibe) {
				// The pattern waits 1000 ms, then vibrates for 1000 ms.
				nChannel.setVibrationPattern(new long[]{1000, 1000 });
			}

			if (isPlaySound) {
				String soundName = getSoundResourceName(pushMsg);
				Uri notiSound;

				if (!TextUtils.isEmpty(soundName)) {
					int resId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());

					if (resId > 0) {
						notiSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);

						DebugLog.debug("sound file is exist " + notiSound.getPath());
					} else {
						notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

						DebugLog.debug("sound file is not exist " + notiSound.getPath());
					}
				} else {
					notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}

				AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
				nChannel.setSound(notiSound, audioAttributes);
				DebugLog.debug("setChannelSound ring with initialize notichannel");
			} else {
				// A null sound makes the channel silent.
				nChannel.setSound(null, null);
				DebugLog.debug("setChannelSound muted with initialize notichannel");
			}

			notiManager.createNotificationChannel(nChannel);

			return currentChannelId;
		}

		DebugLog.debug("notification is exist");

		boolean currentBadge = false;
		boolean currentPlaysound = false;
		boolean currentVibrate = false;
		boolean isPlaySoundChanged = false;

		currentBadge = currentChannel.canShowBadge();

		// The sound URI is compared only when the channel has a sound and the message yields a
		// non-empty name. Example: the channel holds the default sound and the message names an
		// existing raw file. The two URI strings differ, so isPlaySoundChanged becomes true and
		// the channel is rebuilt.
		if (currentChannel.getSound() != null) {
			currentPlaysound = true;

			String soundName = getSoundResourceName(pushMsg);
			if (!TextUtils.isEmpty(soundName)) {

				Uri notiSound;
				int resId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());

				if (resId > 0) {
					notiSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
					isPlaySoundChanged = false;
					if (currentChannel.getSound().toString().equals(notiSound.toString())) {
						isPlaySoundChanged = false;
					} else {
						isPlaySoundChanged = true;
					}
					DebugLog.debug("channel sound : " + currentChannel.getSound().toString() + " set : " + notiSound.toString());
				} else {
					notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					isPlaySoundChanged = false;
					if (currentChannel.getSound().toString().equals(notiSound.toString())) {
						isPlaySoundChanged = false;
					} else {
						isPlaySoundChanged = true;
					}
					DebugLog.debug("channel sound : " + currentChannel.getSound().toString() + " set : " + notiSound.toString());
				}
			}

		} else {
			currentPlaysound = false;
		}

		currentVibrate = currentChannel.shouldVibrate();

		DebugLog.debug("ChannelSetting isShowBadge " + (currentBadge ? "Y" : "N") + " isPlaySound " + (currentPlaysound ? "Y" : "N") + " isEnableVibe " + (currentVibrate ? "Y" : "N")
				+ " isPlaySoundChanged " + isPlaySoundChanged);

		// All four checks must agree for the channel to be reused. Example: the ring value changes
		// to 'N' while the channel still has a sound. Then isPlaySound is false but
		// currentPlaysound is true, so a new channel is built.
		if (isShowBadge == currentBadge && isPlaySound == currentPlaysound && isEnableVibe == currentVibrate && !isPlaySoundChanged) {
			return currentChannelId;
		}

		DebugLog.debug("notification setting is not matched");

		// delete channegroup and channel

		List<NotificationChannel> list = notiManager.getNotificationChannels();
		List<NotificationChannelGroup> listGroups = notiManager.getNotificationChannelGroups();
		for (NotificationChannel ch : list) {
			notiManager.deleteNotificationChannel(ch.getId());
		}

		for (NotificationChannelGroup gr : listGroups) {
			notiManager.deleteNotificationChannelGroup(gr.getId());
		}

		int currentChannelNo = 0;
		try {
			// A fresh id is needed because re-creating a deleted channel under the same id
			// restores its old settings. A non-numeric id parses as 0 and yields '1', and '3'
			// yields '4'.
			currentChannelNo = Integer.parseInt(currentChannelId);
		} catch (Exception e) {
			DebugLog.debug("currentChannel parsing " + e.getMessage());
		}

		String newChannelString = (currentChannelNo + 1) + "";

		DebugLog.debug("newchannelString : " + newChannelString);

		NotificationChannel nChannel = new NotificationChannel(newChannelString, TmsSettings.getAppLabel(context), NotificationManager.IMPORTANCE_HIGH);
		nChannel.enableLights(true);
		nChannel.setShowBadge(isShowBadge);
		nChannel.enableVibration(isEnableVibe);
		nChannel.setLightColor(1);
		nChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

		nChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		if (isEnableVibe) {
			nChannel.setVibrationPattern(new long[]{1000, 1000 });
		}

		if (isPlaySound) {
			String soundName = getSoundResourceName(pushMsg);
			Uri notiSound;

			if (!TextUtils.isEmpty(soundName)) {
				int resId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());

				if (resId > 0) {
					notiSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);

					DebugLog.debug("sound file is exist " + notiSound.getPath());
				} else {
					notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					DebugLog.debug("sound file is not exist " + notiSound.getPath());
				}
			} else {
				notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}

			AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
			nChannel.setSound(notiSound, audioAttributes);
			DebugLog.debug("setChannelSound ring with initialize notichannel");
		} else {
			nChannel.setSound(null, null);
			DebugLog.debug("setChannelSound muted with initialize notichannel");
		}

		// The new id is passed to r.a with the same 'noti_channel_id' key that callers read before
		// calling this method.
		r.a(context, "noti_channel_id", newChannelString);

		notiManager.createNotificationChannel(nChannel);

		return newChannelString;
	}

	/**
	 * Counts active notifications other than summary id 30000. If more than one remains, it posts
	 * or refreshes the summary with one InboxStyle line per notification; otherwise it cancels the
	 * summary. Callers run it before posting the new notification. With one earlier notification
	 * active the count is 1 and no summary shows; a second earlier one makes it appear.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void updateGroupSummary(final Context context, final NotificationManager manager, final PushMessage pushMsg) {
		StatusBarNotification[] sNotification = manager.getActiveNotifications();
		int count = sNotification.length;
		for (StatusBarNotification sn : sNotification) {
			if (sn.getId() == 30000) {
				count--;
			}
		}

		if (count > 1) {

			String notiChannelId = r.a(context, "noti_channel_id");
			if (StringUtils.isEmpty(notiChannelId)) {
				notiChannelId = "0";
			}

			NotificationCompat.Builder notiBuilder = null;

			String channelId;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && TmsSettings.getTargetSdkVersion(context) > Build.VERSION_CODES.N_MR1) {
				channelId = getOrCreateChannel(context, manager, notiChannelId, pushMsg);
				notiBuilder = new NotificationCompat.Builder(context, channelId);
			} else {
				notiBuilder = new NotificationCompat.Builder(context, (String) null);
			}

			// PRIORITY_MIN keeps the summary low before Android O. From O, the channel's
			// importance applies instead.
			notiBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
			notiBuilder.setContentTitle(TmsSettings.getAppLabel(context)); // app name
			notiBuilder.setContentText("새로운 메시지가 있습니다"); // the notification text
			notiBuilder.setGroup("com.tms.sdk.notification_type");
			notiBuilder.setGroupSummary(true);

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

			for (StatusBarNotification sn : sNotification) {
				if (sn.getId() == 30000) {
					continue;
				}

				// Each line is the notification's tickerText. Both builders set it to the message
				// body through setTicker.
				inboxStyle.addLine(sn.getNotification().tickerText);
			}

			// attach the style to the builder
			notiBuilder.setStyle(inboxStyle);

			int icon = 0;
			int largeIconRes = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				icon = TmsSettings.getSmallIconRes(context);
				largeIconRes = TmsSettings.getLargeIconRes(context);

				String notiBackColor = TmsSettings.getNotiBackColor(context);
				if (notiBackColor != null) {
					notiBuilder.setColor(Color.parseColor(notiBackColor));
				}
			} else {
				icon = TmsSettings.getLargeIconRes(context);
			}

			DebugLog.info("small icon :" + icon);
			if (icon > 0) {
				notiBuilder.setSmallIcon(icon);
			}

			DebugLog.info("large icon :" + largeIconRes);
			if (largeIconRes > 0) {
				final Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), largeIconRes);
				notiBuilder.setLargeIcon(largeIconBitmap);
			}

			manager.notify(30000, notiBuilder.build());
		} else {
			manager.cancel(30000);
		}
	}

	public int generateNotificationId() {
		// The modulo keeps the result in 0 to Integer.MAX_VALUE - 1. Example: 2,147,483,650 ms
		// gives 3.
		return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
	}

	public final void incrementBadge(final Context ctx, final NotificationCompat.Builder notification, final PrefsStore store) {
		// Reads the count with 0 as the default when unset, adds one, stores it, then sends it to
		// the launcher badge.
		int badgeCount = store.getIntOrDefault("pref_badge_count", 0);
		badgeCount = badgeCount + 1;
		store.putInt("pref_badge_count", badgeCount);

		setBadgeCount(ctx, badgeCount);
	}

	public final void decrementBadge(final Context ctx, final PrefsStore store) {
		int badgeCount = store.getIntOrDefault("pref_badge_count", 0);
		// The count is clamped at 0, so extra delete or click intents can never push it below
		// zero.
		badgeCount = (badgeCount > 0) ? (badgeCount - 1) : 0;
		store.putInt("pref_badge_count", badgeCount);

		setBadgeCount(ctx, badgeCount);
	}

	public final String getSoundResourceName(PushMessage pushMsg) {

		String soundName;

		// Strips the extension at the last dot: 'alert.mp3' gives 'alert' and 'a.b.wav' gives
		// 'a.b'. An empty value, or one with no dot, gives 'Default'. A value such as '.mp3' gives
		// an empty name.
		if (TextUtils.isEmpty(pushMsg.sound) || !pushMsg.sound.contains(".")) {
			soundName = "Default";

		} else {

			int idxExt = pushMsg.sound.lastIndexOf(".");
			soundName = pushMsg.sound.substring(0, idxExt);
		}

		return soundName;
	}

	/**
	 * Message 34590 posts a release of delayedWakeLock, which runs only if the lock is non-null
	 * and held. It also drops any further 34590 messages still queued. Other message codes are
	 * ignored.
	 */
	private final class DelaySoundThreadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 34590:
					post(new Runnable() {

						@Override
						public void run() {
							if (delayedWakeLock != null && delayedWakeLock.isHeld()) {
								delayedWakeLock.release();
							}
						}
					});

					removeMessages(34590);
					break;
			}
		}
	}

	/**
	 * Sends the android.intent.action.BADGE_COUNT_UPDATE broadcast with the launcher activity's
	 * package, class and the count. A launcher that handles this action updates the icon badge. If
	 * the package has no launch intent, nothing is sent.
	 */
	public final void setBadgeCount(Context context, int count) {

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			return;
		}

		ComponentName componentName = intent.getComponent();

		Intent sendIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		sendIntent.putExtra("badge_count_package_name", componentName.getPackageName());
		sendIntent.putExtra("badge_count_class_name", componentName.getClassName());
		sendIntent.putExtra("badge_count", count);

		DebugLog.debug("badge : " + count + " package : " + componentName.getPackageName() + " class : " + componentName.getClassName());

		context.sendBroadcast(sendIntent);
	}
}
