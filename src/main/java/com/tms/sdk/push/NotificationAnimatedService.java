/*
 * Runs a foreground service that shows an expanded notification cycling through a list of images,
 * one frame at a time. onStartCommand reads the image list and frame delay from the start intent's
 * extras. It fetches the first image with Volley unless it is already cached, posts the
 * notification, then requests the remaining images in the background. A pause-or-start action
 * spawns AnimateThread, which advances frameIndex on a timer and posts command codes to
 * UpdateHandler, and the handler redraws the notification through showNotification on the thread
 * that created it. The frame list, bitmap cache, frameIndex and extras are fields shared by the
 * start path, the animation thread and the handler, and onDestroy stops the thread before it
 * clears them.
 */
package com.tms.sdk.push;

import a.f.e.i;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import sdk.push.library.R;
import sdk.push.library.animated.ConfigChangeCallbacks;
import sdk.push.library.animated.ImageCacheListener;
import sdk.push.library.common.util.NotificationHelper;
import sdk.push.library.common.util.PreferenceStore;
import sdk.push.library.common.util.PushConfig;
import sdk.push.library.common.util.PushLog;
import sdk.push.library.common.util.StringUtil;
import sdk.push.library.image.ImageMemoryCache;
import sdk.push.library.model.PushMessage;
import sdk.push.library.network.NetworkErrorHelper;
import sdk.push.library.network.NetworkProvider;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each start needs an explicit action and a non-empty extras bundle; a start missing either stops
 * the service.
 */
public class NotificationAnimatedService extends Service {
    /**
     * Static so the animation can reach it; it is set in onCreate and nulled in onDestroy. A
     * thread that captured it earlier keeps its own reference.
     */
    public static UpdateHandler notificationHandler;

    /**
     * Extras of the most recent accepted start; every notification redraw and every tap or button
     * intent is built from them.
     */
    public Bundle extras;

    /**
     * Set true when the animation thread starts and false when the animation finishes a loop or
     * the pause-or-start action runs again; while true, showNotification hides the pause control.
     */
    public boolean paused;
    /**
     * At most one animation thread is kept; each new one is started only after stopAnimateThread
     * has ended the old.
     */
    public AnimateThread animateThread;
    public ConfigChangeCallbacks configChangeCallbacks;

    public RequestQueue requestQueue;
    /**
     * Downloaded frames keyed by URL; a frame counts as ready only once its URL is present here.
     */
    public HashMap<String, Bitmap> bitmapCache;
    /**
     * Frame URLs in play order, with the first image repeated at the front, so index 0 doubles as
     * the resting frame.
     */
    public List<String> imageUrls;

    public long frameDelay;
    /**
     * Index into imageUrls of the frame on screen; the animation thread moves it through
     * advanceFrameIndex and the handler reads it to pick the bitmap.
     */
    public int frameIndex;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bitmapCache = new HashMap<String, Bitmap>();
        // imageUrls is also recreated in onStartCommand if null, while bitmapCache is only created
        // here.
        imageUrls = new ArrayList<String>();

        // Built with no explicit looper, so its messages are handled on the thread running
        // onCreate.
        notificationHandler = new UpdateHandler(this);

        paused = false;
        frameIndex = 0;

        NetworkProvider networkProvider = NetworkProvider.Holder.INSTANCE;
        Cache cache = new NoCache();
        // No response cache and four network dispatcher threads; the queue is started here so
        // requests added through ImageLoader are dispatched.
        requestQueue = new RequestQueue(cache, networkProvider.getNetwork(), 4);
        requestQueue.start();

        // 뱃지 카운트 갱신
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.update");
        intent.putExtra("pushreceiver.badge.update.type", 5);
        sendBroadcast(intent);

        // The callbacks are registered only on API 28, and onDestroy unregisters them under the
        // same check.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            configChangeCallbacks = new ConfigChangeCallbacks(this);
            registerComponentCallbacks(configChangeCallbacks);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushLog.debug("NotificationAnimatedService onDestroy()");

        // 뱃지 카운트 갱신
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.update");
        intent.putExtra("pushreceiver.badge.update.type", 1);
        // This must run before extras is cleared below, because it copies the last start's extras
        // into the broadcast. A service stopped before any start with extras has none to copy.
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            try {
                // Any failure is ignored so the rest of the teardown still runs.
                unregisterComponentCallbacks(configChangeCallbacks);
            } catch (Exception e) {
            }
        }

        // Stopping the thread first means no new frame commands are posted while the fields below
        // are torn down.
        stopAnimateThread();

        if (notificationHandler != null) {
            // The 237 command goes through the queue, so it is handled after this method returns,
            // and its handling only drops other pending 237 messages.
            notificationHandler.sendEmptyMessage(237);
            notificationHandler = null;
        }

        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }

        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }

        if (extras != null) {
            extras.clear();
            extras = null;
        }

        if (requestQueue != null) {
            // The filter accepts every request, so every pending download is cancelled before the
            // queue is stopped.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }

        paused = false;
        // Passing true also removes the notification shown under id 236.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Interrupts the thread, which wakes it from sleep or fails its next loop check, then joins
     * it; returns at once when no thread exists.
     */
    public final void stopAnimateThread() {
        if (animateThread == null) {
            return;
        }

        if (!animateThread.isInterrupted()) {
            animateThread.interrupt();
        }
        // Waits for the thread to leave its loop, so the frame lists are not cleared under it.
        try {
            animateThread.join();
        } catch (InterruptedException e) {
        }

        animateThread = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, an empty action or missing extras all stop the service; START_NOT_STICKY
        // keeps the system from recreating it with a null intent after it is killed.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        PushLog.debug("NotificationAnimatedService startId : " + startId + " action : " + action);

        // Replaces the extras of any earlier start, so intents built afterwards carry the newest
        // message.
        extras = intent.getExtras();

        String inboxId = "";
        String notiTitle = "";
        String notiMsg = "";
        String notiImg = "";
        String msg = "";
        String sound = "";
        String linkType = "";
        String linkData = "";
        String category = "";
        String c = "";
        String ft = "";

        int laNotiIdx = 0;

        if (extras != null) {
            inboxId = extras.getString("i");
            notiTitle = extras.getString("notiTitle");
            notiMsg = extras.getString("notiMsg");
            notiImg = extras.getString("notiImg");
            msg = extras.getString("message");
            sound = extras.getString("sound");
            linkType = extras.getString("t");
            linkData = extras.getString("d");
            category = extras.getString("category");
            c = extras.getString("c");
            ft = extras.getString("ft");

            laNotiIdx = extras.getInt("notificationId");
        }

        if (imageUrls == null) {
            imageUrls = new ArrayList<String>();
        }
        imageUrls.clear();
        // c is parsed as a JSON object whose "img" entry holds an array of URLs; a parse error is
        // logged and leaves the list with whatever was added before it.
        if (!TextUtils.isEmpty(c)) {
            try {
                JSONObject sideJson = new JSONObject(c);
                String imgs = sideJson.getString("img");
                if (!TextUtils.isEmpty(imgs)) {
                    JSONArray imgArray = new JSONArray(imgs);
                    if (imgArray.length() != 0) {
                        // 첫 이미지를 앞에 한 번 더 넣어 한 바퀴 돌면 첫 프레임에서 멈춘다.
                        imageUrls.add(imgArray.getString(0));
                        // For img ["a","b","c"] the list becomes [a, a, b, c]: four entries, three
                        // distinct URLs.
                        for (int i = 0; i < imgArray.length(); i++) {
                            imageUrls.add(imgArray.getString(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With no frames nothing can be shown, so the service stops; this also covers a missing or
        // malformed c.
        if (imageUrls.size() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // ft is milliseconds, raised to 250 if lower: "100" gives 250, "1500" stays 1500, and a
        // non-number or a missing ft falls back to 1000.
        long delayTime = 1000;
        if (!TextUtils.isEmpty(ft)) {
            try {
                delayTime = Long.parseLong(ft);
                if (delayTime < 250) {
                    delayTime = 250;
                }
                PushLog.info("getFrameDelayTime : " + delayTime);
            } catch (Exception e) {
                delayTime = 1000;
            }
        }

        // Stored for AnimateThread, which reads it on each sleep.
        frameDelay = delayTime;

        if ("NotificationAnimatedService.ACTION_START".equals(action)) {
            // On Android 8.0 and above the notification is posted with no picture right away and
            // the service made foreground, instead of waiting for the download.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showNotification(null, true, extras);
            }

            // A fresh start rewinds to the first frame.
            frameIndex = 0;
            final String firstUrl = imageUrls.get(0);
            // Only bitmapCache is checked; when the first URL is already there, the download and
            // the background loading are both skipped.
            Bitmap cachedBitmap = getCachedBitmap(firstUrl);
            if (cachedBitmap == null) {
                ImageLoader imageLoader = new ImageLoader(requestQueue, new ImageMemoryCache());
                imageLoader.get(firstUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PushLog.error("onErrorResponse:"
                                + NetworkErrorHelper.getInstance(getApplicationContext()).getErrorMessage(error));
                        stopSelf();
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader reports a request it cannot answer from memory once
                        // right away with no bitmap; such calls are ignored and the real bitmap
                        // comes in a later call.
                        if (response == null) {
                            return;
                        } else if (response.getBitmap() == null) {
                            return;
                        }

                        Bitmap downloadBitmap = response.getBitmap();
                        PushLog.debug("action_start image 0 is cashed " + firstUrl);
                        // The first URL is cached before loadImages runs, so loadImages skips both
                        // index 0 and the repeated entry at index 1.
                        bitmapCache.put(firstUrl, downloadBitmap);
                        // init true brings the service to the foreground, which on versions below
                        // 8.0 happens for the first time here.
                        showNotification(downloadBitmap, true, extras);

                        loadImages(NotificationAnimatedService.this, imageUrls);
                    }
                });
            } else {
                showNotification(cachedBitmap, true, extras);
            }
        } else if ("NotificationAnimatedService.ACTION_PAUSE_OR_START".equals(action)) {
            // paused true means a thread is running: it is stopped and command 3 redraws the
            // current frame, now with the pause control shown again since paused is false.
            if (paused) {
                paused = false;

                stopAnimateThread();
                sendCommand(this, notificationHandler, 3);
            } else {
                // Otherwise a new animation thread starts from the current frameIndex.
                paused = true;

                stopAnimateThread();
                // The thread gets the static handler as it is now and keeps posting to that object
                // even if the field later changes.
                animateThread = new AnimateThread(notificationHandler);
                animateThread.start();

                PushLog.info("animateThread is started");
            }
        } else if ("NotificationAnimatedService.ACTION_STOP".equals(action)) {
            // Stopping leads to onDestroy, which ends the animation and removes the notification.
            stopSelf();
        } else {
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    /**
     * Requests every non-empty URL not yet in bitmapCache, each with its own ImageLoader and
     * ImageMemoryCache, handing ImageCacheListener the service, the list index and the URL.
     * Requests go through the service's queue, so onDestroy cancels them with it.
     */
    public static void loadImages(NotificationAnimatedService service, List<String> imageUrls) {
        for (int i = 0; i < imageUrls.size(); i++) {
            String url = imageUrls.get(i);
            if (!TextUtils.isEmpty(url)) {
                if (!service.bitmapCache.containsKey(url)) {
                    ImageLoader imageLoader = new ImageLoader(service.requestQueue, new ImageMemoryCache());
                    imageLoader.get(url, new ImageCacheListener(service, i, url));
                }
            }
        }
    }

    /**
     * Returns null both when onDestroy has cleared the cache and when the URL has not been
     * downloaded; the animation loop treats null as not ready.
     */
    public final Bitmap getCachedBitmap(String url) {
        if (bitmapCache == null) {
            return null;
        }

        if (bitmapCache.containsKey(url)) {
            return bitmapCache.get(url);
        }

        return null;
    }

    /**
     * Builds the whole notification anew on each call: channel, texts, tap intent, then collapsed
     * and expanded RemoteViews with the given bitmap as the picture and the pause and close
     * buttons. Every call notifies under id 236, so each frame replaces the shown notification
     * instead of adding one. bitmap may be null, as in the first ACTION_START call on Android 8.0.
     */
    public final void showNotification(Bitmap bitmap, boolean init, Bundle extras) {
        Context context = getApplicationContext();

        // Read on every call but used only when the channel is first created.
        boolean oBadge = "Y".equals(PreferenceStore.getString(getApplicationContext(), "noti_o_badge"));

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        i notiBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = nm.getNotificationChannel("NotificationAnimatedService.ID");
            // These settings apply only when the channel is created; an existing channel is reused
            // as it is, and this one has sound, vibration and lights all off.
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("NotificationAnimatedService.ID",
                        PushConfig.getChannelName(getApplicationContext()), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setShowBadge(oBadge);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                nm.createNotificationChannel(notificationChannel);
            }

            notiBuilder = new i(getApplicationContext(), "NotificationAnimatedService.ID");
        } else {
            notiBuilder = new i(getApplicationContext(), null);
        }

        PushMessage pushData = new PushMessage(extras);
        notiBuilder.d(NotificationHelper.getInstance().toDisplayText(pushData.title));
        // A non-empty configured content text is shown in place of the push message.
        String contentText = StringUtil.isEmpty(PushConfig.getContentText(context)) ? pushData.message
                : PushConfig.getContentText(context);
        notiBuilder.c(NotificationHelper.getInstance().toDisplayText(contentText));
        notiBuilder.j(pushData.message);
        notiBuilder.f(16, true); // 알림 클릭시 제거.
        notiBuilder.f(8, true);

        int notiColor = NotificationHelper.getInstance().getNotificationColor(context);
        if (notiColor != 0) {
            notiBuilder.p = notiColor;
        }

        int notiIcon = NotificationHelper.getInstance().getSmallIcon(context);
        notiBuilder.y.icon = notiIcon;
        notiBuilder.y.vibrate = new long[0];

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notiBuilder.i = 2;
        } else {
            notiBuilder.i = 0;
        }

        PushConfig.getChannelName(context);
        b.d.a.b.e.b_2.j();

        Bitmap bigIcon = null;
        // Only a positive resource id is decoded; otherwise the views get a null large icon.
        int largeIconResource = PushConfig.getLargeIconResId(context);
        if (largeIconResource > 0) {
            bigIcon = BitmapFactory.decodeResource(context.getResources(), largeIconResource);
        }

        Intent innerIntent = null;

        String serviceAction = PushConfig.getNotificationAction(getApplicationContext());
        String open_class_name = PushConfig.getOpenClassName(getApplicationContext());
        // The tap intent targets the configured class when it can be loaded; a null or unknown
        // class name leaves innerIntent null and falls to the action-only intent below.
        if (open_class_name != null) {
            try {
                innerIntent = new Intent(getApplicationContext(), Class.forName(open_class_name));
                if (this.extras != null) {
                    innerIntent.putExtras(this.extras);
                }

                if (serviceAction != null) {
                    innerIntent.setAction(serviceAction);
                }
            } catch (ClassNotFoundException e) {
                PushLog.error(e.getMessage());
            }
        }

        if (innerIntent == null) {
            PushLog.debug("innerIntent == null");
            innerIntent = new Intent(serviceAction);
            if (this.extras != null) {
                innerIntent.putExtras(this.extras);
            }
        }
        // Added whichever branch built the intent.
        innerIntent.putExtra("com.tms.sdk.push", "A");

        // FLAG_UPDATE_CURRENT swaps in the newest extras on every redraw instead of keeping those
        // of the first.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 236, innerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notiBuilder.f = pendingIntent;

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_collapsed);
        // Night layouts are chosen only on API 28.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P
                && NotificationHelper.getInstance().isNightMode(getApplicationContext())) {
            contentView = new RemoteViews(getPackageName(), R.layout.notification_collapsed_night);
        }
        NotificationHelper.getInstance().bindViews(context, contentView, pushData, notiIcon, bigIcon, notiColor,
                false);
        NotificationHelper.getInstance().applyViewStyle(context, contentView);

        RemoteViews bigContentView = new RemoteViews(getPackageName(), R.layout.notification_animated_expanded);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P
                && NotificationHelper.getInstance().isNightMode(getApplicationContext())) {
            bigContentView = new RemoteViews(getPackageName(), R.layout.notification_animated_expanded_night);
        }
        NotificationHelper.getInstance().bindViews(context, bigContentView, pushData, notiIcon, bigIcon, notiColor,
                true);
        NotificationHelper.getInstance().applyViewStyle(context, bigContentView);
        // While paused is true the control is gone; otherwise it is shown and a tap sends
        // ACTION_PAUSE_OR_START back to this service with the current extras, starting the
        // animation.
        if (paused) {
            bigContentView.setViewVisibility(R.id.notification_imageview_pause, View.GONE);
        } else {
            bigContentView.setViewVisibility(R.id.notification_imageview_pause, View.VISIBLE);
            Intent pauseOrStartIntent = new Intent(getApplicationContext(), NotificationAnimatedService.class);
            pauseOrStartIntent.putExtras(extras);
            pauseOrStartIntent.setAction("NotificationAnimatedService.ACTION_PAUSE_OR_START");
            // Both service PendingIntents use FLAG_UPDATE_CURRENT, so the latest extras replace
            // the stored ones.
            PendingIntent pauseOrStartpPendingIntent = PendingIntent.getService(getApplicationContext(), 3,
                    pauseOrStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            bigContentView.setOnClickPendingIntent(R.id.notification_relativelayout_pause, pauseOrStartpPendingIntent);
        }
        bigContentView.setImageViewBitmap(R.id.notification_imageview_bigPicture_centerCrop, bitmap);
        Intent stopServiceIntent = new Intent(getApplicationContext(), NotificationAnimatedService.class);
        stopServiceIntent.putExtras(extras);
        stopServiceIntent.setAction("NotificationAnimatedService.ACTION_STOP");
        PendingIntent stopServicePendingIntent = PendingIntent.getService(getApplicationContext(), 2, stopServiceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        bigContentView.setOnClickPendingIntent(R.id.notification_relativelayout_close, stopServicePendingIntent);

        notiBuilder.s = bigContentView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notiBuilder.t = contentView;
            notiBuilder.r = contentView;
        }

        // With grouping enabled the value depends on isGroupById: the string "236" or a fixed type
        // key; with it disabled, "236" is set only on Android 7.0 and above.
        if (PushConfig.useNotificationGroup(getApplicationContext())) {
            if (NotificationHelper.getInstance().isGroupById(context)) {
                String groupKey = String.valueOf(236);
                notiBuilder.l = groupKey;
            } else {
                notiBuilder.l = "com.tms.sdk.notification_type";
                notiBuilder.w = Notification.VISIBILITY_PUBLIC;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String groupKey = String.valueOf(236);
                notiBuilder.l = groupKey;
            }
        }
        notiBuilder.f(8, true);

        // Only the first draw of a start makes the service foreground; later frames just notify
        // under the same id.
        if (init) {
            startForeground(236, notiBuilder.a());
        }
        nm.notify(236, notiBuilder.a());
    }

    /**
     * Each call takes a pooled Message, sets only its code and queues it to the given handler.
     */
    public static void sendCommand(NotificationAnimatedService service, Handler handler, int commendType) {
        Message msg = handler.obtainMessage();
        msg.what = commendType;
        handler.sendMessage(msg);
    }

    /**
     * Steps frameIndex once per frameDelay, skipping frames not yet downloaded, and posts command
     * 1 for each frame shown; when the index wraps to 0 it posts 3 and 4 and ends. As an inner
     * class it reads and writes the service's fields directly.
     */
    public class AnimateThread extends Thread {
        public UpdateHandler handler;

        public AnimateThread(UpdateHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();

            try {
                while (true) {
                    // Checks the service's current thread field as well as the interrupt flag, so
                    // clearing animateThread also ends the loop; an interrupt during sleep ends it
                    // through the catch below.
                    if (animateThread == null || animateThread.isInterrupted()) {
                        break;
                    }

                    // With imageUrls [a, a, b, c] and frameIndex 0, steps give 1, 2, 3 and then 0,
                    // so a, b and c are each shown once before the loop ends.
                    frameIndex = advanceFrameIndex(NotificationAnimatedService.this);
                    String frameUrl = imageUrls.get(frameIndex);
                    // 아직 받지 못한 이미지는 건너뛴다.
                    if (getCachedBitmap(frameUrl) == null) {
                        while (true) {
                            frameIndex = advanceFrameIndex(NotificationAnimatedService.this);
                            frameUrl = imageUrls.get(frameIndex);
                            // Stopping at index 0 bounds the search: if no later frame is cached,
                            // the pass ends as a finished loop instead of spinning.
                            if (frameIndex == 0 || getCachedBitmap(frameUrl) != null) {
                                break;
                            }
                        }
                    }

                    // 한 바퀴를 다 돌면 멈춘다.
                    if (frameIndex == 0) {
                        paused = false;
                        // Command 3 redraws frame 0, the repeated first image, with paused false
                        // so the pause control shows again; command 4 then has the handler join
                        // this thread and retry downloads.
                        sendCommand(NotificationAnimatedService.this, handler, 3);

                        sendCommand(NotificationAnimatedService.this, handler, 4);
                        // interrupt and break end the loop here, so the join run by command 4
                        // returns once run exits.
                        interrupt();
                        break;
                    }

                    sendCommand(NotificationAnimatedService.this, handler, 1);

                    // An interrupt usually lands here; sleep throws InterruptedException, which
                    // ends the thread quietly.
                    sleep(frameDelay);
                }
            } catch (InterruptedException e) {
                PushLog.info("animateThread is stoppped");
            }
        }
    }

    /**
     * Redraws or stops the animation on command; the weak reference serves only as a check that
     * the service is still reachable, and the rest uses the outer service's fields.
     */
    public class UpdateHandler extends Handler {
        public final WeakReference<NotificationAnimatedService> serviceRef;

        public UpdateHandler(NotificationAnimatedService service) {
            this.serviceRef = new WeakReference<NotificationAnimatedService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            NotificationAnimatedService service = serviceRef.get();
            if (service == null) {
                return;
            }

            // After onDestroy clears these, messages still queued, including ones from a thread
            // holding an earlier handler reference, are dropped here.
            if (imageUrls == null) {
                return;
            }

            if (bitmapCache == null) {
                return;
            }

            // frameIndex is read once, so commands 1 and 3 show whichever frame the animation
            // thread last chose.
            String url = imageUrls.get(frameIndex);
            int what = msg.what;

            PushLog.debug("UpdateNotificationHandler " + frameIndex + " command : " + what + " url : " + url);

            // 1, 3: 현재 프레임 표시, 4: 애니메이션 종료, 237: 서비스 종료
            if (what == 1) {
                Bitmap cachedBitmap = getCachedBitmap(url);
                // init false redraws without calling startForeground again.
                showNotification(cachedBitmap, false, extras);
            } else if (what == 3) {
                Bitmap cachedBitmap = getCachedBitmap(url);
                showNotification(cachedBitmap, false, extras);
            } else if (what == 4) {
                paused = false;
                stopAnimateThread();
                // Missing frames are requested again when sizes differ; since [a, a, b, c] has
                // four entries but at most three cached keys, this holds even when every frame is
                // downloaded, and loadImages then skips them all.
                if (imageUrls.size() != bitmapCache.size()) {
                    loadImages(NotificationAnimatedService.this, imageUrls);
                }
            } else if (what == 237) {
                removeMessages(237);
            }
        }
    }

    /**
     * Moves frameIndex one step and wraps to 0 at the end of the list, writing the field and
     * returning the new value; with four URLs, 3 becomes 0.
     */
    public static int advanceFrameIndex(NotificationAnimatedService animatedService) {
        animatedService.frameIndex++;

        if (animatedService.frameIndex >= animatedService.imageUrls.size()) {
            animatedService.frameIndex = 0;
        }

        return animatedService.frameIndex;
    }
}
