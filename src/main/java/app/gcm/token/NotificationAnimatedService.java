/*
 * Turns a push payload into one notification that can flip through a list of images.
 * onStartCommand reads the frame delay from "ft" and the image URLs from the "img" entry of the
 * JSON in "c". For ACTION_START it posts the first frame as the foreground notification and starts
 * loading the other frames in the background. Tapping the pause control sends ACTION_PAUSE, which
 * starts AnimateThread. The thread advances frameIndex every frameDelay milliseconds and messages
 * BitmapHandler, which redraws through showNotification from bitmapCache or from a fresh load. One
 * pass runs through the list; then animating goes false and the control reappears for another
 * pass.
 */
package app.gcm.token;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.sdk.push.LayoutIds;
import app.push.ViewIds;
import app.popup.util.DebugLog;
import app.popup.util.PropertiesLoader;
import app.popup.util.TmsSettings;
import app.popup.util.StringUtils;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service that shows one notification stepping through the images listed in the payload. It
 * handles ACTION_START, ACTION_PAUSE and ACTION_STOP; any other action stops it. The URL list,
 * cache, handler and payload are static, shared by every instance, and nulled in onDestroy.
 */
public class NotificationAnimatedService extends Service {
    /**
     * Made with the no-argument Handler constructor while onCreate or onStartCommand runs, which
     * is the service's main thread, so handleMessage and every redraw run there. Below API 21 it
     * stays null until ACTION_PAUSE's start branch creates it.
     */
    public static BitmapHandler handler;
    /**
     * After a successful parse it holds the first URL twice, followed by the rest. It is null when
     * the payload gave no images. The thread and the handler both index into it with frameIndex.
     */
    public static List<String> imageUrls;
    /**
     * Filled by preloadImages, by the first-frame load and by the handler's loads. A URL missing
     * here is what makes the animation loop skip a frame. The thread reads it while the load
     * callbacks write it.
     */
    public static HashMap<String, Bitmap> bitmapCache; // 이미지 캐시
    /**
     * Replaced on every start intent. Each build, the content intent and the pause and close
     * intents all copy their extras from it.
     */
    public static Bundle payload;

    /**
     * Volatile because onStartCommand, onDestroy and the handler set it to null while the thread's
     * loop compares itself against it.
     */
    public volatile AnimateThread animateThread;

    /**
     * The thread advances it and the handler draws the entry at it. ACTION_START resets it to 0.
     */
    public volatile int frameIndex;
    /**
     * Milliseconds between steps, set from "ft" on every start intent and read by the thread
     * before each sleep.
     */
    public long frameDelay;
    /**
     * True while a pass runs. ACTION_PAUSE sets it. It is cleared when the index wraps to 0, by
     * ACTION_PAUSE's stop branch, by onDestroy, and below API 21 by showNotification.
     */
    public volatile boolean animating;
    /**
     * On API 21+ showNotification sets it to the opposite of animating, so it tracks whether the
     * pause control is visible. The thread also sets it once after a pass ends. The handler reads
     * it together with animating to stop the thread.
     */
    public volatile boolean paused;

    /**
     * Loads the remaining frames into bitmapCache keyed by URL. A failed load leaves its URL
     * uncached, and the animation loop steps past uncached frames.
     */
    public final void preloadImages(List<String> frameUrls) {
        // Starts at 2 because entries 0 and 1 both hold the first URL, which onStartCommand loads
        // on its own. With [u0, u0, u1, u2] this preloads u1 and u2. A list shorter than 3
        // preloads nothing.
        for (int index = 2; index < frameUrls.size(); index++) {
            final String url = frameUrls.get(index);
            // Copied into a final local so the callback logs the index the loop had when the
            // request was made.
            final int position = index;
            // 유효성 체크
            if (TextUtils.isEmpty(url) == false) {
                // Each load is asynchronous. Skipping the library's memory cache leaves
                // bitmapCache as the only in-memory copy, while the disk cache still serves repeat
                // loads of the same URL.
                RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext()).asBitmap();
                requestBuilder.load(url);
                requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).apply(RequestOptions.skipMemoryCacheOf(true)).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                    }
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        DebugLog.debug("getImageListByAsync() image " + position + " loading is complete " + url);
                        // The cache may have been nulled by onDestroy before the load finishes, so
                        // it is recreated here.
                        if (bitmapCache == null) {
                            bitmapCache = new HashMap<>();
                        }
                        if (bitmap != null) {
                            bitmapCache.put(url, bitmap);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            } else {
                DebugLog.info("imageUrl is not loaded / " + frameIndex);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Always null, so the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 캐쉬 리스트
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }
        // image urls
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        // 핸들러
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (handler == null) {
                handler = new BitmapHandler(this);
            }
            if (animateThread == null) {
                // Only constructed here. It starts on the first ACTION_PAUSE, so ACTION_START
                // alone shows a still first frame.
                animateThread = new AnimateThread(handler);
            }
        }

        animating = false;
        paused = false;

        frameIndex = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DebugLog.debug("NotificationAnimatedService onDestroy()");

        if (animateThread != null) {
            // The interrupt reaches the thread in its sleep as InterruptedException, or else at
            // the isInterrupted check at the top of its loop. join returns at once for a thread
            // that was never started, which is the state after ACTION_START alone.
            if (animateThread.isInterrupted() == false) {
                animateThread.interrupt();
            }
            // Waits for the thread to leave its loop before the lists below are cleared.
            try {
                animateThread.join();
            } catch (InterruptedException e) {
            }
            animateThread = null;
        }

        // 핸들러 메시지 전송(종료 시킴)
        if (handler != null) {
            // Draw messages already queued are not removed. When they run after imageUrls is set
            // to null below, handleMessage finds no list and does nothing, unless a new start has
            // refilled it by then.
            handler.sendEmptyMessage(237);
            handler = null;
        }

        // 리스트 정리
        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }
        // 캐쉬 정리
        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }
        // 데이터 정리
        if (payload != null) {
            // payload is the extras Bundle of the last start intent, so clearing it empties that
            // Bundle too.
            payload.clear();
            payload = null;
        }

        // 상태 변수 초기화
        animating = false;
        paused = false;

        // Removes the notification posted under id 236.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Intent 수신이 정상적인 경우에만 동작
        if (intent != null) {
            // 캐쉬 리스트
            if (bitmapCache == null) {
                bitmapCache = new HashMap<>();
            }
            // image urls
            if (imageUrls == null) {
                imageUrls = new ArrayList<>();
            }
            // 핸들러
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (handler == null) {
                    handler = new BitmapHandler(this);
                }
                if (animateThread == null) {
                    animateThread = new AnimateThread(handler);
                }
            }

            // The action strings compared below are the same literals showNotification puts on the
            // pause and close intents, so the two sides must change together.
            final String action = intent.getAction();

            DebugLog.debug("NotificationAnimatedService startId : " + startId + " action : " + action);

            // 1.extract extras
            payload = intent.getExtras();

            String strI = "";
            String strL = "";
            String strT = "";
            String strD = "";
            String strC = "";           // 카테고리 코드
            String strAppData = "";     // 이미지 목록 json
            String strOf = "";
            String strMessage = "";     // 메세지
            String strT1 = "";
            String strFt = "";          // Frame Time
            String strNotiImgUrl = "";

            // 이미지 리스트
            List<String> parsedImageUrls = null;

            // Bundle.getString returns null for a missing key, so these locals can be null despite
            // their "" defaults. Only "c" passes a default.
            if (payload != null) {
                strI = payload.getString("i");
                strL = payload.getString("notiTitle");
                strMessage = payload.getString("notiMsg");
                strNotiImgUrl = payload.getString("notiImg");
                strT1 = payload.getString("message");
                strOf = payload.getString("sound");
                strT = payload.getString("t");
                strD = payload.getString("d");
                strC = payload.getString("category");
                // A missing "c" becomes "", which new JSONObject rejects with a JSONException. No
                // images are found and the service stops.
                strAppData = payload.getString("c", "");
                strFt = payload.getString("ft");
            }

            // ftime 간격을 계산한다
            frameDelay = 1000L;
            // The value is milliseconds, default 1000, with a floor of 250. "100" gives 250 and
            // "600" gives 600. "-5" and "abc" fail isDigitsOnly and keep 1000. A digits-only value
            // too long for a long makes parseLong throw before assignment, so 1000 stays.
            if (TextUtils.isEmpty(strFt) == false && TextUtils.isDigitsOnly(strFt)) {
                try {
                    frameDelay = Long.parseLong(strFt);
                    if (frameDelay < 250) {
                        // 최소 250ms
                        frameDelay = 250L;
                    }
                    DebugLog.info("getFrameDelayTime : " + frameDelay);
                } catch (Exception e) {
                }
            }

            if (imageUrls == null) {
                imageUrls = new ArrayList<>();
            }
            // Emptied before parsing, so the new payload's URLs replace the previous list instead
            // of extending it.
            imageUrls.clear();

            // 이미지 url 추출 json 처리
            JSONObject jsonAppData = null;
            String strImage = null;

            // A JSONException from bad JSON in "c", a missing "img" key or "img" text that is not
            // an array lands in the catch with parsedImageUrls still null.
            try {
                jsonAppData = new JSONObject(strAppData);
                // getString also returns the text form of a nested array, so "img" may be a JSON
                // array or a string holding one. An empty string skips the list, and "[]" yields
                // an empty list, which stops the service below.
                strImage = jsonAppData.getString("img");
                if (strImage.length() > 0) {
                    String strImgTmp = null;
                    // A plain URL string in "img", instead of array text, throws here, so that
                    // payload yields no images.
                    JSONArray arrImg = new JSONArray(strImage);

                    for (int i2 = 0; i2 < arrImg.length(); i2++) {
                        // The first URL is added twice, so ["u0","u1","u2"] becomes [u0, u0, u1,
                        // u2]. Indexes 0 and 1 both show the first image, and preloadImages
                        // depends on this layout by starting at index 2.
                        if (i2 == 0) {
                            // 최초 주소 강제 세팅
                            strImgTmp = arrImg.getString(i2);
                            imageUrls.add(strImgTmp);
                        }
                        strImgTmp = arrImg.getString(i2);
                        imageUrls.add(strImgTmp);
                    }
                    parsedImageUrls = imageUrls;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // imageUrls becomes null when "img" is empty or parsing threw a JSONException.
            // Otherwise it is the same list object that was just filled.
            imageUrls = parsedImageUrls;

            // payload 유효성 체크, 이미지, 문구 등...
            if (parsedImageUrls == null || parsedImageUrls.size() <= 0) {
                // 이미지 URL 유효성 확인
                stopSelf();
            } else {
                // ACTION_START posts at once. A cached first frame is used directly. Otherwise a
                // notification without the image goes up as the foreground notification first, and
                // the first image replaces it when loaded.
                if ("NotificationAnimatedService.ACTION_START".equals(action)) {
                    // A new push restarts from the first frame; animating itself is left as it
                    // was.
                    frameIndex = 0;
                    // 푸시 수신된 경우 즉시 Notification에 등록 시도한다
                    final String url = imageUrls.get(0);
                    // When the first URL is already cached, the notification goes up at once, and
                    // preloadImages is not called in this branch.
                    if (bitmapCache != null && bitmapCache.containsKey(url)) {
                        final Bitmap bitmap = bitmapCache.get(url);
                        // tryForeground true makes this the foreground notification under id 236.
                        showNotification(bitmap, true, payload);
                    } else {
                        // 기본 이미지를 등록한다
                        showNotification(null, true, payload);
                        // 전체 이미지 캐시 시도
                        preloadImages(imageUrls);
                        // 첫번째 이미지 등록
                        if (TextUtils.isEmpty(url) == false) {
                            // The first URL is loaded on its own because preloadImages starts at
                            // index 2. When it is ready it is cached and the notification is
                            // posted again with the image, this time without startForeground.
                            RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext()).asBitmap();
                            requestBuilder.load(url);
                            requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).apply(RequestOptions.skipMemoryCacheOf(true)).into(new CustomTarget<Bitmap>() {
                                // On a load failure the notification is rebuilt here without the
                                // image or the custom views. Its channel name is the package name,
                                // while showNotification uses the app label; the channel is
                                // created only when missing, so whichever path runs first sets the
                                // name.
                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    // 이미지 없이 기본 알림을 등록한다
                                    Bundle data = payload;
                                    // Read on every failure, but applied only when the channel
                                    // does not exist yet.
                                    boolean isBadge = "Y".equals(PropertiesLoader.loadProperty(getApplicationContext(), "noti_o_badge"));
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    NotificationCompat.Builder builder;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        if (notificationManager.getNotificationChannel("NotificationAnimatedService.ID") == null) {
                                            NotificationChannel channel = new NotificationChannel("NotificationAnimatedService.ID", getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                                            channel.setShowBadge(isBadge);
                                            channel.enableLights(false);
                                            channel.enableVibration(false);
                                            channel.setSound(null, null);
                                            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                                            notificationManager.createNotificationChannel(channel);
                                        }
                                        builder = new NotificationCompat.Builder(getApplicationContext(), "NotificationAnimatedService.ID");
                                    } else {
                                        builder = new NotificationCompat.Builder(getApplicationContext(), (String) null);
                                    }
                                    if (data != null) {
                                        data.getString("i");
                                        String strTitle = data.getString("notiTitle");
                                        String strMsg = data.getString("notiMsg");
                                        data.getString("notiImg");
                                        data.getString("message");
                                        data.getString("sound");
                                        data.getString("t");
                                        data.getString("d");
                                        data.getString("category");
                                        data.getString("c");
                                        data.getString("ft");

                                        // Title
                                        if (StringUtils.isHtml(strTitle)) {
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                                                builder.setContentTitle(Html.fromHtml(strTitle, Html.FROM_HTML_MODE_LEGACY));
                                            } else {
                                                builder.setContentTitle(Html.fromHtml(strTitle));
                                            }
                                        } else {
                                            builder.setContentTitle(strTitle);
                                        }
                                        // Message
                                        if (StringUtils.isHtml(strMsg)) {
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                                                builder.setContentText(Html.fromHtml(strMsg, Html.FROM_HTML_MODE_LEGACY));
                                            } else {
                                                builder.setContentText(Html.fromHtml(strMsg));
                                            }
                                        } else {
                                            builder.setContentText(strMsg);
                                        }
                                        builder.setTicker(strMsg);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            // for color
                                            String backgroundColor = TmsSettings.getNotiBackColor(getApplicationContext());
                                            // An unreadable color string throws
                                            // IllegalArgumentException from parseColor, which ends
                                            // this callback before anything is posted.
                                            if (TextUtils.isEmpty(backgroundColor) == false) {
                                                builder.setColor(Color.parseColor(backgroundColor));
                                            }
                                        }

                                        int smallIconId;
                                        // Below API 21 the large-icon resource doubles as the
                                        // small icon.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            smallIconId = TmsSettings.getSmallIconRes(getApplicationContext());
                                            TmsSettings.getLargeIconRes(getApplicationContext());
                                        } else {
                                            smallIconId = TmsSettings.getLargeIconRes(getApplicationContext());
                                        }

                                        // With no usable icon nothing is posted.
                                        if (smallIconId > 0) {
                                            builder.setSmallIcon(smallIconId);
                                            // An empty pattern gives no vibration steps; on API
                                            // 26+ the channel also has vibration off.
                                            builder.setVibrate(new long[0]);
                                            builder.setAutoCancel(true);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                                            } else {
                                                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                                            }
                                            // createContentIntent reads the static payload, which
                                            // here is the same Bundle as data.
                                            builder.setContentIntent(createContentIntent());
                                            // notify alone, under the same id 236, replaces the
                                            // image-less notification that showNotification posted
                                            // with startForeground.
                                            notificationManager.notify(236, builder.build());
                                        }
                                    } else {
                                        // payload is the static field, so it is null here when
                                        // onDestroy ran before the load failed.
                                        DebugLog.info("payload is null");
                                        stopSelf();
                                    }
                                }

                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    if (url != null) {
                                        DebugLog.debug("getImageListByAsync() image " + 0 + " loading is complete " + url);
                                        // bitmapCache is null if onDestroy ran first. The bitmap
                                        // is then still shown but not cached.
                                        if (bitmapCache != null && bitmap != null) {
                                            bitmapCache.put(url, bitmap);
                                        }
                                    }
                                    // Posted even when bitmap is null, which leaves the image slot
                                    // empty.
                                    showNotification(bitmap, false, payload);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                        } else {
                            // An empty first URL leaves only the image-less notification from
                            // above, while the other frames keep preloading.
                            DebugLog.info("imageUrl is not loaded / " + frameIndex);
                        }
                    }
                } else if ("NotificationAnimatedService.ACTION_PAUSE".equals(action)) {
                    // ACTION_PAUSE toggles. While animating it stops the thread and clears the
                    // field. Otherwise it creates a new handler or thread as needed and starts it.
                    if (animating) {
                        animating = false;
                        if (animateThread != null) {
                            // The interrupt ends run() through the sleep, and nulling the field
                            // lets the next ACTION_PAUSE build a fresh thread.
                            animateThread.interrupt();
                            animateThread = null;
                        }
                        // paused false means the control is still hidden. A what 1 redraw then
                        // runs showNotification with animating false, which shows the control and
                        // sets paused.
                        if (paused == false) {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // Set before the thread starts, so its first iteration steps frames
                        // instead of treating the pass as already finished.
                        animating = true;
                        if (handler == null) {
                            handler = new BitmapHandler(this);
                        }
                        // Thread.start throws IllegalThreadStateException on a thread already
                        // started. This start relies on animateThread being null or still
                        // unstarted. onCreate and the start setup build unstarted threads, and the
                        // stop branch and the handler null finished ones.
                        if (animateThread == null) {
                            animateThread = new AnimateThread(handler);
                        }
                        animateThread.start(); // Thread 다시 살아남
                        DebugLog.info("animateThread is started");
                    }
                    // Sent in both branches so the notification is redrawn and the pause button's
                    // visibility matches the new animating state.
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else if ("NotificationAnimatedService.ACTION_STOP".equals(action)) {
                    // 모두 멈추고 종료한다
                    stopSelf();
                } else {
                    // 정의되지 않은 액션에 대해서 모두 멈추고 종료한다
                    stopSelf();
                }
            }
        } else {
            // With nothing to parse, the service stops without posting.
            DebugLog.info("intent is null");
            stopSelf();
        }

        // START_NOT_STICKY: the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    // inner content intent
    public final PendingIntent createContentIntent() {
        // 1. PendingIntent 등록(from properties)
        String strReceiver = PropertiesLoader.loadProperty(getApplicationContext(), "noti_receiver");
        // A missing "noti_receiver" property falls back to the fixed default action string.
        if (strReceiver == null) {
            strReceiver = "com.tms.sdk.notification";
        }

        String strReceiverClass = PropertiesLoader.loadProperty(getApplicationContext(), "noti_receiver_class");
        Intent innerIntent = null;
        // A receiver-class property makes the intent explicit for that class. An unknown class
        // name is logged and falls through to an intent that carries only the action.
        if (strReceiverClass != null) {
            try {
                Class<?> cls = Class.forName(strReceiverClass);
                innerIntent = new Intent(getApplicationContext(), cls);
                if (payload != null) {
                    innerIntent.putExtras(payload);
                }
                innerIntent.setAction(strReceiver);
            } catch (ClassNotFoundException e) {
                DebugLog.error(e.getMessage());
            }
        }
        if (innerIntent == null) {
            DebugLog.debug("innerIntent == null");
            innerIntent = new Intent(strReceiver);
            if (payload != null) {
                innerIntent.putExtras(payload);
            }
        }
        // Put after the payload extras, so this value overwrites any payload extra under the same
        // key.
        innerIntent.putExtra("com.tms.sdk.push", "A");
        // Request code 236 with FLAG_UPDATE_CURRENT means each call replaces the extras of the one
        // shared PendingIntent.
        return PendingIntent.getBroadcast(getApplicationContext(), 236, innerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 푸시 알림 생성
    @SuppressWarnings("deprecation")
    public final void showNotification(Bitmap extraBitmap, boolean tryForeground, Bundle data) {
        // The property must be exactly "Y" for a badge; a missing property gives null and no
        // badge.
        String oBadge = PropertiesLoader.loadProperty(getApplicationContext(), "noti_o_badge");
        boolean isBadge = "Y".equals(oBadge);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "NotificationAnimatedService.ID";

        // 1. 노티 빌더 오브젝트
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            // Created only when missing, so a changed badge setting or app label never reaches a
            // channel that already exists.
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                channel = new NotificationChannel(CHANNEL_ID, TmsSettings.getAppLabel(getApplicationContext()), NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(isBadge);
                channel.enableLights(false);
                channel.enableVibration(false);
                // Every frame posts again under the same id. With sound, lights and vibration off
                // on the channel, those updates stay silent.
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            // Before API 26 there are no channels, so the builder gets a null channel id.
            builder = new NotificationCompat.Builder(getApplicationContext(), (String) null);
        }

        if (data != null) {
            String strI = "";
            String strL = "";
            String strT = "";
            String strD = "";
            String strC = "";           // 카테고리 코드
            String strOf = "";
            String strMessage = "";     // 메세지
            String strT1 = "";
            String strFt = "";          // Frame Time
            String strNotiImgUrl = "";

            strI = data.getString("i");
            strL = data.getString("notiTitle");
            strMessage = data.getString("notiMsg");
            strNotiImgUrl = data.getString("notiImg");
            strT1 = data.getString("message");
            strOf = data.getString("sound");
            strT = data.getString("t");
            strD = data.getString("d");
            strC = data.getString("category");
            strFt = data.getString("c");
            strFt = data.getString("ft");

            // 1. Title
            if (StringUtils.isHtml(strL)) {
                // FROM_HTML_MODE_LEGACY is used only above API 24; on 24 itself the
                // single-argument form runs.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    builder.setContentTitle(Html.fromHtml(strL, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    builder.setContentTitle(Html.fromHtml(strL));
                }
            } else {
                builder.setContentTitle(strL);
            }

            // 2. Message
            String description = strMessage;
            // description is what the collapsed views show; the expanded views always show
            // strMessage.
            if (StringUtils.hasText(TmsSettings.getNotiContent(getApplicationContext()))) {
                if (StringUtils.isHtml(strMessage)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        builder.setContentText(Html.fromHtml(strMessage, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        builder.setContentText(Html.fromHtml(strMessage));
                    }
                } else {
                    builder.setContentText(strMessage);
                }
            } else {
                // 설정 값
                description = TmsSettings.getNotiContent(getApplicationContext());
                builder.setContentText(description);
            }
            builder.setTicker(strMessage);
            // Tapping the content removes the notification and fires createContentIntent's
            // broadcast.
            builder.setAutoCancel(true);

            // The default grey is used unless a background color is configured, in which case the
            // app name and icons are tinted with that same color. A string Color.parseColor cannot
            // read throws IllegalArgumentException.
            String textColor = "#999999";
            // Both stay 0 when the settings give nothing usable. Only smallIconId is checked
            // before posting.
            int smallIconId = 0, largeIconId = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // for color
                String backgroundColor = TmsSettings.getNotiBackColor(getApplicationContext());
                if (TextUtils.isEmpty(backgroundColor) == false) {
                    builder.setColor(Color.parseColor(backgroundColor));
                    textColor = backgroundColor;
                }

                smallIconId = TmsSettings.getSmallIconRes(getApplicationContext());
                largeIconId = TmsSettings.getLargeIconRes(getApplicationContext());
            } else {
                smallIconId = TmsSettings.getLargeIconRes(getApplicationContext());
                largeIconId = 0;
            }

            if (smallIconId <= 0) {
                // 아이콘이 없으면 알림을 만들지 않는다
                return;
            }

            builder.setSmallIcon(smallIconId);
            builder.setVibrate(new long[0]);
            // PRIORITY_MAX from API 24 on. On API 26+ the channel's high importance decides
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            } else {
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
            // Rebuilt on every redraw from the current payload, replacing the extras of the shared
            // content PendingIntent.
            builder.setContentIntent(createContentIntent());

            RemoteViews expandedView = null;
            RemoteViews contentView = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 24 the decorated style lets the system draw the header with app name,
                // time and icon, so these layouts set only title and text. The older layouts fill
                // in app name, time, icon and tint themselves.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Android.N
                    NotificationCompat.DecoratedCustomViewStyle style = new NotificationCompat.DecoratedCustomViewStyle();
                    builder.setStyle(style);
                    contentView = new RemoteViews(getPackageName(), LayoutIds.notification_animated_v24);
                    // 8. Title
                    contentView.setTextViewText(ViewIds.notification_textview_title, strL);
                    // 9. Message
                    contentView.setTextViewText(ViewIds.notification_textview_description, description);

                    // 10. Large View(ExpandedView)
                    expandedView = new RemoteViews(getPackageName(), LayoutIds.notification_animated_expanded_v24);
                    // 11. Title
                    expandedView.setTextViewText(ViewIds.notification_textview_title, strL);
                    // 12. Message
                    expandedView.setTextViewText(ViewIds.notification_textview_description, strMessage);
                } else {
                    // 8. LargeView(~23)
                    contentView = new RemoteViews(getPackageName(), LayoutIds.notification_animated);
                    // 9. Title
                    contentView.setTextViewText(ViewIds.notification_textview_title, strL);
                    // 10. Message
                    contentView.setTextViewText(ViewIds.notification_textview_description, description);
                    // 11. App Name
                    contentView.setTextViewText(ViewIds.notification_textview_appName, TmsSettings.getAppLabel(getApplicationContext()));
                    // 12. Time
                    contentView.setTextViewText(ViewIds.notification_textview_time, new SimpleDateFormat("h:mm").format(new Date()));
                    // 13. Small icon
                    if (smallIconId > 0) {
                        contentView.setImageViewResource(ViewIds.notification_imageview_smallIcon, smallIconId);
                    }

                    // for color
                    contentView.setTextColor(ViewIds.notification_textview_appName, Color.parseColor(textColor));
                    // RemoteViews can only call view methods by name, so the tint goes through
                    // setInt with "setColorFilter" on the icon and expand images.
                    contentView.setInt(ViewIds.notification_imageview_smallIcon, "setColorFilter", Color.parseColor(textColor));
                    contentView.setInt(ViewIds.notification_imageview_expand, "setColorFilter", Color.parseColor(textColor));

                    // 14. Large View(ExpandedView)
                    expandedView = new RemoteViews(getPackageName(), LayoutIds.notification_animated_expanded);
                    // 13. Title
                    expandedView.setTextViewText(ViewIds.notification_textview_title, strL);
                    // 14. Message
                    expandedView.setTextViewText(ViewIds.notification_textview_description, strMessage);
                    // 15. App Name
                    expandedView.setTextViewText(ViewIds.notification_textview_appName, TmsSettings.getAppLabel(getApplicationContext()));
                    // 16. Time
                    expandedView.setTextViewText(ViewIds.notification_textview_time, new SimpleDateFormat("h:mm").format(new Date()));
                    // 17. Small icon
                    if (smallIconId > 0) {
                        expandedView.setImageViewResource(ViewIds.notification_imageview_smallIcon, smallIconId);
                    }

                    // for color
                    expandedView.setTextColor(ViewIds.notification_textview_appName, Color.parseColor(textColor));
                    expandedView.setInt(ViewIds.notification_imageview_smallIcon, "setColorFilter", Color.parseColor(textColor));
                    expandedView.setInt(ViewIds.notification_imageview_expand, "setColorFilter", Color.parseColor(textColor));

                    // 18. LargeIcon
                    if (largeIconId > 0) {
                        // Only the pre-24 custom-view path sets a large icon, decoded from the
                        // resource on every build.
                        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIconId));
                    }
                }

                // Pause 버튼 처리
                if (animating == true) {
                    // While animating, the control is hidden and paused is cleared, so the thread
                    // keeps stepping. The else branch shows the control and sets paused, which the
                    // handler reads as the end of a pass.
                    paused = false;
                    expandedView.setViewVisibility(ViewIds.notification_imageview_pause, View.GONE);
                } else {
                    paused = true;
                    expandedView.setViewVisibility(ViewIds.notification_imageview_pause, View.VISIBLE);
                    Intent actionIntent = new Intent(getApplicationContext(), NotificationAnimatedService.class);
                    // A tap delivers these extras back to onStartCommand as the new payload, so
                    // the image list and frame delay are parsed again on every tap.
                    actionIntent.putExtras(data);
                    actionIntent.setAction("NotificationAnimatedService.ACTION_PAUSE");
                    // Request codes 3 (pause), 2 (close) and 236 (content) keep the three
                    // PendingIntents apart.
                    PendingIntent pauseIntent = PendingIntent.getService(getApplicationContext(), 3, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    expandedView.setOnClickPendingIntent(ViewIds.notification_relativelayout_pause, pauseIntent);
                }

                if (extraBitmap != null) {
                    // 13. Bitmap(style)
                    expandedView.setImageViewBitmap(ViewIds.notification_imageview, extraBitmap);
                }

                // 15. Button
                Intent actionIntent = new Intent(getApplicationContext(), NotificationAnimatedService.class);
                actionIntent.putExtras(data);
                actionIntent.setAction("NotificationAnimatedService.ACTION_STOP");
                // The close control sends ACTION_STOP, which calls stopSelf; onDestroy then
                // removes the notification.
                PendingIntent closePendingIntent = PendingIntent.getService(getApplicationContext(), 2, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                expandedView.setOnClickPendingIntent(ViewIds.notification_relativelayout_close, closePendingIntent);
                // add
                builder.setCustomBigContentView(expandedView);

                builder.setCustomContentView(contentView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 the heads-up view reuses the collapsed view.
                    builder.setCustomHeadsUpContentView(contentView);
                }
            } else {
                // Below Lollipop there are no custom views; the current image is shown in a
                // picture-style layout and the animation is turned off.
                animating = false; // 애니메이션 제거
                NotificationCompat.BigPictureStyle builderPicture = new NotificationCompat.BigPictureStyle(builder);

                // for title
                if (StringUtils.isHtml(strL)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        builderPicture.setBigContentTitle(Html.fromHtml(strL, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        builderPicture.setBigContentTitle(Html.fromHtml(strL));
                    }
                } else {
                    builderPicture.setBigContentTitle(strL);
                }

                // for message
                if (StringUtils.hasText(TmsSettings.getNotiContent(getApplicationContext()))) {
                    if (StringUtils.isHtml(strMessage)) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                            builderPicture.setSummaryText(Html.fromHtml(strMessage, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            builderPicture.setSummaryText(Html.fromHtml(strMessage));
                        }
                    } else {
                        builderPicture.setSummaryText(strMessage);
                    }
                } else {
                    builderPicture.setSummaryText(strMessage);
                }

                // for image
                if (extraBitmap != null) {
                    builderPicture.bigPicture(extraBitmap);
                }

                // set notification content
                builder.setStyle(builderPicture);
            }

            // for send notification
            if (tryForeground) {
                // Only the first ACTION_START post passes true. The notify below then posts the
                // same notification again, and every later frame goes through notify alone.
                startForeground(236, builder.build());
            }
            notificationManager.notify(236, builder.build());
        } else {
            // Without a payload nothing is posted and the service stops.
            DebugLog.info("payload is null");
            stopSelf();
        }
    }

    /**
     * The service is held through a WeakReference, and messages are ignored once it is gone. Codes
     * 1, 2 and 3 all redraw the frame at frameIndex.
     */
    public class BitmapHandler extends Handler {
        public final WeakReference<NotificationAnimatedService> service;

        public BitmapHandler(NotificationAnimatedService service) {
            this.service = new WeakReference<NotificationAnimatedService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // frameIndex is read here while the thread keeps changing it, so the frame drawn is
            // the index at handling time, not at sending time.
            final int command = msg.what;
            if (service.get() != null) {
                if (imageUrls != null && imageUrls.size() > 0) {
                    final String url = imageUrls.get(frameIndex);
                    switch (command) {
                        // 1 comes from each thread step, 2 from ACTION_PAUSE, and 3 from the
                        // thread while paused or once after a pass.
                        case 1: // 다음 프레임 표시
                        case 2: // Pause / Start 버튼 클릭
                        case 3: // 현재 프레임 유지
                            // 전체 이미지 캐시 완료 확인 및 다운로드
                            if (TextUtils.isEmpty(url) == false) {
                                // A cached frame is drawn at once. Otherwise it is loaded and
                                // drawn when ready, or drawn without an image on failure.
                                if (bitmapCache != null && bitmapCache.containsKey(url)) {
                                    DebugLog.debug("BitmapHandler " + frameIndex + " command : " + command + " url : " + url + " (Cashed)");
                                    NotificationAnimatedService.this.showNotification(bitmapCache.get(url), false, payload);
                                } else {
                                    // 이미지를 백그라운드에서 로딩 진행한다
                                    DebugLog.debug("BitmapHandler " + frameIndex + " command : " + command + " url : " + url + " (Async)");
                                    // On success the bitmap is also cached, so the same frame on a
                                    // later pass is drawn without a load.
                                    RequestBuilder<Bitmap> requestBuilder = Glide.with(NotificationAnimatedService.this.getApplicationContext()).asBitmap();
                                    requestBuilder.load(url);
                                    requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).apply(RequestOptions.skipMemoryCacheOf(true)).into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            // A failed load still redraws without the image, so
                                            // the texts and the pause and close controls stay
                                            // current.
                                            NotificationAnimatedService.this.showNotification(null, false, payload);
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            if (url != null) {
                                                if (bitmapCache != null && bitmap != null) {
                                                    bitmapCache.put(url, bitmap);
                                                }
                                            }
                                            NotificationAnimatedService.this.showNotification(bitmap, false, payload);
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }
                                    });
                                }
                            } else {
                                DebugLog.info("imageUrl is not loaded / " + frameIndex);
                            }
                            // Once the animation has ended and paused is set, the thread is
                            // stopped here.
                            if (NotificationAnimatedService.this.animating == false) {
                                if (NotificationAnimatedService.this.paused == true) {
                                    // 애니메이션 중단, Thread 중단
                                    if (NotificationAnimatedService.this.animateThread != null) {
                                        NotificationAnimatedService.this.animateThread.interrupt();
                                        NotificationAnimatedService.this.animateThread = null;
                                    }
                                }
                            }
                            break;
                        // Only clears further queued 237 messages; it draws nothing, and it runs
                        // only while the service and a non-empty list exist.
                        case 237: // AnimateService 중단
                            removeMessages(237);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each step advances frameIndex, skips one frame not yet in bitmapCache, posts what 1 to the
     * handler and sleeps frameDelay. When the index wraps to 0, animating goes false and the pass
     * ends, so one start gives one pass through the list.
     */
    public class AnimateThread extends Thread {
        /**
         * Fixed at construction, so the thread keeps using this handler even after onDestroy sets
         * the static field to null.
         */
        public BitmapHandler handler;

        public AnimateThread(BitmapHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Thread's own run does nothing here, since no Runnable target was given.
            super.run();

            // 애니메이션 시작
            try {
                // The loop also ends when the shared animateThread field no longer holds this
                // thread: onDestroy and ACTION_PAUSE set it to null.
                while (animateThread == this) {
                    // Catches an interrupt that arrives outside the sleep, including the
                    // self-interrupts below, on the next iteration.
                    if (isInterrupted()) {
                        // 이어진 작업은 진입할 수 없게 한다
                        break;
                    } else {
                        if (handler.service != null && handler.service.get() != null) {
                            // null이면 종료
                            if (imageUrls == null || imageUrls.size() <= 0 || handler == null) {
                                // 이미지가 없거나 핸들러가 없는 상태로 동작하지 않는다
                                interrupt();
                                // Goes straight back to the loop checks, where isInterrupted now
                                // breaks out.
                                continue;
                            }

                            if (animating) {
                                // After ACTION_PAUSE restarts the animation, paused is still true
                                // from the shown control. The first steps therefore only redraw
                                // the current frame with what 3. Once the what 2 redraw runs
                                // showNotification with animating true, paused is cleared and
                                // stepping begins.
                                if (paused) {
                                    Message msg = handler.obtainMessage();
                                    msg.what = 3;
                                    handler.sendMessage(msg);
                                } else {
                                    // 덧셈 증가 처리
                                    frameIndex++;
                                    // With [u0, u0, u1, u2] and frameIndex 3, the increment gives
                                    // 4. That wraps to 0 and ends the pass, and index 0 is the
                                    // duplicated first URL.
                                    if (frameIndex >= imageUrls.size()) {
                                        // 인덱스가 마지막으로 이동하면 처음으로 돌아가며, 애니메이션 종료한다
                                        frameIndex = 0;
                                        animating = false;
                                    }
                                    // 이미지 Url이 준비되어 있지 않으면 다음껄로 한칸 더 넘어감
                                    if (bitmapCache != null && bitmapCache.containsKey(imageUrls.get(frameIndex)) == false) {
                                        // Only one frame is skipped per step. If the next one is
                                        // also uncached it is still sent, and the handler loads
                                        // it.
                                        frameIndex++;
                                    }
                                    // The second bound check is needed because the skip above can
                                    // step past the end again, for example from index 3 to 4 on a
                                    // 4-entry list.
                                    if (frameIndex >= imageUrls.size()) {
                                        frameIndex = 0;
                                        animating = false;
                                    }
                                    // 새로 Notification 생성하게 한다
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                                // The sleep is where an interrupt from ACTION_PAUSE or onDestroy
                                // lands. It ends run() through the InterruptedException catch.
                                Thread.sleep(frameDelay);
                            } else {
                                // After the single pass ends, this sends one what=3 to redraw the
                                // current frame with the pause button visible. Setting paused to
                                // true keeps it from repeating.
                                if (paused == false) {
                                    // 애니메이션은 종료, 참조는 살아 있음
                                    Message msg = handler.obtainMessage();
                                    msg.what = 3;
                                    handler.sendMessage(msg);
                                    paused = true;
                                }
                            }
                        } else {
                            // null 이면 종료
                            interrupt();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Reached when an interrupt lands in the sleep. run() then ends with animating and
                // frameIndex left as they were.
                DebugLog.info("animateThread is stoppped");
            }
        }
    }
}
