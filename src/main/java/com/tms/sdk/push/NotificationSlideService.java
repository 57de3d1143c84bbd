/*
 * Shows a push message as an image slideshow notification and handles its prev, next and close
 * buttons. Each start command reads the intent's extras, rebuilds the static URL list from the
 * "img" array inside the "c" JSON, then acts on the intent action. START shows the first image,
 * fetching it through Volley if it is not cached. PREV and NEXT move the index and skip images
 * that have not downloaded yet, and STOP ends the service. The static URL list, bitmap map and
 * extras are shared across calls; onCreate sets them up and onDestroy clears them and sets them to
 * null.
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
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import b.d.a.b.e.b_2;

import lib.push.core.R;
import lib.push.core.callback.SlideConfigurationCallback;
import lib.push.core.helper.common.ConfigUtil;
import lib.push.core.helper.common.Logger;
import lib.push.core.helper.common.NotificationHelper;
import lib.push.core.helper.common.PrefUtil;
import lib.push.core.helper.common.StringUtil;
import lib.push.core.image.NotificationImageCache;
import lib.push.core.model.PushPayload;
import lib.push.core.network.NetworkManager;
import lib.push.core.network.VolleyErrorHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSlideService extends Service
{
    /**
     * Slide URLs in display order, rebuilt from scratch by every onStartCommand. Being static, the
     * list outlives a single call until onDestroy sets it to null; onCreate recreates it if it is
     * null.
     */
    public static List<String> imageUrls;
    /**
     * Downloaded slides keyed by URL, filled by the Volley callbacks and read through
     * getCachedBitmap. No disk cache sits behind the request queue, so this map is the only place
     * a fetched image is kept.
     */
    public static HashMap<String, Bitmap> bitmaps;
    /**
     * Extras of the latest start intent. They are copied into the content intent and into the
     * badge broadcast sent from onDestroy.
     */
    public static Bundle extras;

    /**
     * Index into imageUrls of the slide on screen, kept within 0..size-1 by nextIndex and
     * previousIndex. It is reset to 0 in onCreate and on START.
     */
    public int currentIndex;
    /**
     * Created and started in onCreate and shared by every image load. onDestroy cancels, stops and
     * clears it.
     */
    public RequestQueue requestQueue;
    public SlideConfigurationCallback configurationCallback;


    /**
     * Moves the field itself and also returns it, wrapping past the end: with 3 URLs, index 2
     * becomes 0. Callers reach it only after onStartCommand has checked that the list is not
     * empty.
     */
    public final int nextIndex() {
        if (++currentIndex >= imageUrls.size()) {
            currentIndex = 0;
        }

        return currentIndex;
    }

    /**
     * Moves back with wraparound: with 3 URLs, index 0 becomes 2.
     */
    public final int previousIndex() {
        if (--currentIndex < 0) {
            currentIndex = imageUrls.size() - 1;
        }

        return currentIndex;
    }

    /**
     * Returns null both when nothing is cached for the URL and when onDestroy has already dropped
     * the map.
     */
    public final Bitmap getCachedBitmap(String url) {
        if (bitmaps == null) {
            return null;
        }

        if (!bitmaps.containsKey(url)) {
            return null;
        }

        return bitmaps.get(url);
    }

    /**
     * Builds and posts the whole slide notification. The same request code 235 serves as the
     * notification id, so each call replaces the one notification instead of adding another. A
     * null bitmap posts the layout without a picture.
     */
    public final void showNotification(Bitmap bitmap, boolean isForeground, Bundle extra) {
        Context context = getApplicationContext();
        boolean isbadge = "Y".equals(PrefUtil.getString(getApplicationContext(), "noti_o_badge"));
        // ----- Channel 설정 -----
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        i mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An existing channel is reused as it is, so the badge, sound and light settings below
            // apply only when the channel is first created.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("NotificationSlideService.ID");
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("NotificationSlideService.ID", ConfigUtil.getNotificationChannelName(getApplicationContext()), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setShowBadge(isbadge);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            mBuilder = new i(getApplicationContext(), notificationChannel.getId());
        } else {
            mBuilder = new i(getApplicationContext(), null);
        }

        // This check runs after the channel setup, so a null payload still leaves the channel
        // created but posts nothing.
        if (extra == null) {
            Logger.warn("payload is null");
            stopSelf();
            return;
        }

        PushPayload payload = new PushPayload(extra);

        // ----- PushReceiverPayload 설정 -----
        mBuilder.d(NotificationHelper.getInstance().formatText(payload.title));
        // Configured notification text wins; the payload message is used only when the configured
        // text is empty.
        String contextText = ConfigUtil.getNotificationText(context);
        if (StringUtil.isEmpty(contextText)) {
            contextText = payload.message;
        }
        mBuilder.c(NotificationHelper.getInstance().formatText(contextText));
        mBuilder.j(payload.message);
        mBuilder.f(Notification.FLAG_ONLY_ALERT_ONCE, true);

        int color = NotificationHelper.getInstance().getNotificationColor(context);
        // A colour of 0 is treated as "not configured" and the builder's default is kept.
        if (color != 0) {
            mBuilder.p = color;
        }

        int iconId = NotificationHelper.getInstance().getSmallIconResId(context);
        Notification notification = mBuilder.y;
        notification.icon = iconId;
        notification.vibrate = new long[0];

        mBuilder.f(16, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.i = 2;
        } else {
            mBuilder.i = 0;
        }

        // largeIconBitmap;
        ConfigUtil.getNotificationChannelName(context);
        b_2.j();
        NotificationHelper.getInstance();
        int largeIconResId = ConfigUtil.getLargeIconResId(context);
        Bitmap largeIconBitmap = null;
        // A resource id of 0 or less means no large icon is configured, so the bitmap stays null.
        if (largeIconResId > 0) {
            largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
        }

        // Broadcast 메시지를 받을 클래스 가져오기
        String className = ConfigUtil.getReceiverClassName(getApplicationContext());
        String action = ConfigUtil.getReceiverAction(getApplicationContext());

        Intent innerIntent = null;
        // An explicit intent to the configured receiver class is used when the class loads;
        // otherwise the code falls back to an implicit broadcast with the configured action.
        if (className != null) {
            Class messageReceiver;
            try {
                messageReceiver = Class.forName(className);

                innerIntent = new Intent(getApplicationContext(), messageReceiver);
                if (extras != null) {
                    innerIntent.putExtras(extras);
                }
                if (action != null) {
                    innerIntent.setAction(action);
                }
            } catch (ClassNotFoundException e) {
                Logger.error(e.getMessage());
            }
        }

        if (innerIntent == null) {
            Logger.debug("innerIntent == null");
            innerIntent = new Intent(action);
            if (extras != null) {
                innerIntent.putExtras(extras);
            }
        }

        // Marks the broadcast as coming from a slide notification.
        innerIntent.putExtra("com.tms.sdk.push", "S");

        int requestCode = 235;
        // FLAG_UPDATE_CURRENT makes the existing PendingIntent take the newest extras, because
        // request code 235 is reused on every repost.
        PendingIntent intent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, innerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.f = intent;

        RemoteViews collapseContentView = new RemoteViews(getPackageName(), R.layout.notification_collapsed);
        // Night layouts are chosen only on API 28, the same version on which onCreate registers
        // the configuration callback.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            if (NotificationHelper.getInstance().isNightMode(getApplicationContext())) {
                collapseContentView = new RemoteViews(getPackageName(), R.layout.notification_collapsed_night);
            }
        }

        NotificationHelper.getInstance().setRemoteViews(context, collapseContentView, payload, iconId, largeIconBitmap, color, false);
        NotificationHelper.getInstance().applyViewStyle(context, collapseContentView);

        RemoteViews expandedContentView = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            if (NotificationHelper.getInstance().isNightMode(getApplicationContext())) {
                expandedContentView = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded_night);
            }
        }

        NotificationHelper.getInstance().setRemoteViews(context, expandedContentView, payload, iconId, largeIconBitmap, color, true);
        NotificationHelper.getInstance().applyViewStyle(context, expandedContentView);


        // Prev Button
        Intent button_intent_back = new Intent(context, NotificationSlideService.class);
        button_intent_back.setAction("NotificationSlideService.ACTION_PREV");
        button_intent_back.putExtras(extra);
        int requestCode_back = 1;
        PendingIntent button_pending_intent_back = PendingIntent.getService(context, requestCode_back, button_intent_back, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedContentView.setOnClickPendingIntent(R.id.notification_relativelayout_back, button_pending_intent_back);

        // Next Button
        Intent button_intent_next = new Intent(context, NotificationSlideService.class);
        button_intent_next.setAction("NotificationSlideService.ACTION_NEXT");
        button_intent_next.putExtras(extra);
        int requestCode_next = 2;
        PendingIntent button_pending_intent_next = PendingIntent.getService(context, requestCode_next, button_intent_next, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedContentView.setOnClickPendingIntent(R.id.notification_imageview_next, button_pending_intent_next);

        // Close Button
        Intent button_intent_close = new Intent(context, NotificationSlideService.class);
        button_intent_close.setAction("NotificationSlideService.ACTION_STOP");
        button_intent_close.putExtras(extra);
        int requestCode_close = 3;
        PendingIntent button_pending_intent_close = PendingIntent.getService(context, requestCode_close, button_intent_close, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedContentView.setOnClickPendingIntent(R.id.notification_relativelayout_close, button_pending_intent_close);

        // Bigpicture
        if (bitmap != null) {
            expandedContentView.setImageViewBitmap(R.id.notification_imageview_bigPicture_centerCrop, bitmap);
        }

        // Below API 24 only the expanded view is set; the collapsed views are assigned only from
        // API 24 on.
        mBuilder.s = expandedContentView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.t = collapseContentView;
            mBuilder.r = collapseContentView;
        }


        // With grouping on, a separate group uses "235" as its key, while a shared group uses one
        // fixed key. With grouping off, the key "235" is still set on API 24 and up.
        if (ConfigUtil.isGroupEnabled(context)) {
            if (NotificationHelper.getInstance().isSeparateGroup(context)) {
                mBuilder.l = String.valueOf(requestCode);
            } else {
                mBuilder.l = "com.tms.sdk.notification_type";
                mBuilder.w = 1;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.l = String.valueOf(requestCode);
        }

        mBuilder.f(Notification.FLAG_ONLY_ALERT_ONCE, true);

        // Only START passes true. PREV and NEXT just repost under the same id, which keeps the
        // foreground notification in place.
        if (isForeground) {
            startForeground(requestCode, mBuilder.a());
        }

        notificationManager.notify(requestCode, mBuilder.a());
    }

    /**
     * Starts a download for every non-empty URL not yet in the map, each with its own ImageLoader.
     * Successes only fill the map and do not repost the notification, so a newly loaded slide
     * appears on the next PREV or NEXT. Failures are only logged.
     */
    public final void preloadImages(List<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            // The loop index is copied into an effectively final local so the callback can log it.
            int index = i;
            if (!TextUtils.isEmpty(url)) {
                if(!bitmaps.containsKey(url)) {
                    ImageLoader.ImageCache imageCache = new NotificationImageCache();
                    ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
                    imageLoader.get(url, new ImageLoader.ImageListener() {
                        /**
                         * 이미지 다운로드 에러
                         */
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            Logger.error("onErrorResponse:"
                                    + VolleyErrorHelper.getInstance(getApplicationContext())
                                            .getErrorMessage(e));
                        }

                        /**
                         * 이미지 다운로드 성공 후 호출
                         */
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response == null) {
                                return;
                            }

                            if (response.getBitmap() == null) {
                                return;
                            }

                            Bitmap bitmap = response.getBitmap();

                            Logger.debug("requestImageList() image "
                                    + index + " loading is complete " + url);

                            bitmaps.put(url, bitmap);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The containers are created only when null, so a new instance builds fresh ones after
        // onDestroy has nulled them.
        currentIndex = 0;

        if (bitmaps == null) {
            bitmaps = new HashMap<>();
        }

        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }

        // NotificationSlides 생성 시 배지 업데이트
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.update");
        intent.putExtra("pushreceiver.badge.update.type", 5);
        sendBroadcast(intent);

        // volley RequestQueue 생성
        NetworkManager networkManager = NetworkManager.Holder.instance;
        // Uses four network threads and no disk cache. Requests are not dispatched until start()
        // is called.
        requestQueue = new RequestQueue(new NoCache(), networkManager.getNetwork(), 4);
        requestQueue.start();

        // Configuration 변경 감지 콜백 등록
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            configurationCallback = new SlideConfigurationCallback(this);
            registerComponentCallbacks(configurationCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.debug("NotificationSlideService onDestroy()");

        // NotificationSlides 서비스 중단 시 배지 업데이트
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.update");
        intent.putExtra("pushreceiver.badge.update.type", 1);
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent);

        // Configuration 변경 감지 콜백 해제
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            // Any exception from unregistering is ignored so the rest of the cleanup still runs.
            try {
                unregisterComponentCallbacks(configurationCallback);
            } catch (Exception e) {

            }
        }

        // Memory Release
        if (imageUrls != null) {
            // Statics are cleared and set to null, and the next onCreate recreates them.
            imageUrls.clear();
            imageUrls = null;
        }

        if (bitmaps != null) {
            bitmaps.clear();
            bitmaps = null;
        }

        if (extras != null) {
            extras.clear();
            extras = null;
        }

        if (requestQueue != null) {
            // The filter accepts every request, so all pending image loads are cancelled before
            // the queue stops.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                // 모든 요청 취소
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }

        // Passing true removes the notification posted through startForeground.
        stopForeground(true);

        // 서비스 종료
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, missing action or missing extras stops the service at once.
        // START_NOT_STICKY keeps the system from restarting it with a null intent.
        if (intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        if (intent.getExtras() == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        extras = intent.getExtras();
        // Cleared before parsing, so each command uses only the URLs carried by its own extras.
        imageUrls.clear();

        String message = "";
        String notiTitle = "";
        String notiMsg = "";
        String notiImg = "";
        String msg = "";
        String soundFlag = "";
        String pushRcvYn = "";
        String dayNightYn = "";
        String category = "";
        String ft = "";
        String c = "";
        int notificationId = 1;  // default value
        Bundle bundle = extras;
        if (bundle != null) {
            message = extras.getString("i");
            notiTitle = extras.getString("notiTitle");
            notiMsg = extras.getString("notiMsg");
            notiImg = extras.getString("notiImg");
            msg = extras.getString("message");
            soundFlag = extras.getString("sound");
            pushRcvYn = extras.getString("t");
            dayNightYn = extras.getString("d");
            category = extras.getString("category");
            c = extras.getString("c");
            ft = extras.getString("ft");
            notificationId = extras.getInt("notificationId");
        }

        // "c" is expected to be a JSON object whose "img" value holds a JSON array of URLs. For
        // example, "img" holding ["u1","","u2"] yields [u1, u2], because empty entries are
        // skipped. A missing "img" key throws, is logged, and leaves the list empty.
        if (TextUtils.isEmpty(c)) {
            // 이미지 정보가 없음.
        } else {
            try {
                JSONObject jo = new JSONObject(c);

                String img = jo.getString("img");
                if (TextUtils.isEmpty(img)) {
                    // 이미지 정보가 없음.
                } else {
                    JSONArray jarray = new JSONArray(img);
                    for (int i = 0; i < jarray.length(); i++) {
                        if (TextUtils.isEmpty(jarray.getString(i))) {
                            continue;
                        }
                        imageUrls.add(jarray.getString(i));
                    }
                }
            } catch (JSONException e) {
                Logger.error("parsed error : " + e.toString());
            }
        }

        // 이미지 개수 확인
        if (imageUrls.size() == 0) {
            // 이미지가 한장도 없을때는 noti slides를 보여주지 않아야 한다.
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        Logger.debug("NotificationSlideService startId : " + startId + " action : " + action);

        // Below API 26 nothing is posted until the first image arrives. On API 26 and up the
        // image-less post comes first and is then replaced by the post that includes the bitmap.
        if ("NotificationSlideService.ACTION_START".equals(action)) {
            currentIndex = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // startForeground 를 위해 bitmap 없이 먼저 Notification 을 노출한다.
                showNotification(null, true, extras);
            }

            final String url = imageUrls.get(currentIndex);
            Bitmap bitmap = getCachedBitmap(url);
            if (bitmap == null) {
                ImageLoader.ImageCache imageCache = new NotificationImageCache();
                ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
                // On success the first image is cached, the notification is reposted with it, and
                // the remaining URLs start preloading. On a download error the whole service
                // stops.
                imageLoader.get(url, new ImageLoader.ImageListener() {
                    /**
                     * 이미지 다운로드 에러
                     */
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Logger.error("onErrorResponse:"
                                + VolleyErrorHelper.getInstance(getApplicationContext())
                                        .getErrorMessage(e));
                        stopSelf();
                    }

                    /**
                     * 이미지 다운로드 성공 후 호출
                     */
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response == null) {
                            return;
                        }

                        if (response.getBitmap() == null) {
                            return;
                        }

                        Bitmap bitmap = response.getBitmap();

                        Logger.debug("action_start image 0 is cashed " + url);

                        bitmaps.put(url, bitmap);
                        showNotification(bitmap, true, extras);
                        preloadImages(imageUrls);
                    }
                });
            } else {
                showNotification(getCachedBitmap(url), true, extras);
            }

        } else if ("NotificationSlideService.ACTION_PREV".equals(action)) {
            // Steps back one slide, then keeps stepping past URLs whose download has not finished,
            // for at most one round. With URLs 0..2 at index 0, where 2 is missing and 1 is cached,
            // PREV lands on 1; with none cached it ends where it started and shows no image.
            // Preloading afterwards retries whatever is still missing.
            currentIndex = previousIndex();

            String url = imageUrls.get(currentIndex);

            Bitmap bitmap = getCachedBitmap(url);
            if (bitmap == null) {
                // 이미지를 찾을때까지 Prev 수행!
                int steps = 1;
                while (bitmap == null && steps++ < imageUrls.size()) {
                    currentIndex = previousIndex();

                    bitmap = getCachedBitmap(imageUrls.get(currentIndex));
                }

                showNotification(bitmap, false, extras);
                preloadImages(imageUrls);
            } else {
                showNotification(getCachedBitmap(url), false, extras);
            }

        } else if ("NotificationSlideService.ACTION_NEXT".equals(action)) {
            // Mirrors PREV in the forward direction. With URLs 0..2 at index 0, where 1 is missing
            // and 2 is cached, NEXT lands on 2. The step counter limits the search to size moves
            // in all, so with nothing cached it returns to the starting index and shows no image.
            currentIndex = nextIndex();

            String url = imageUrls.get(currentIndex);

            Bitmap bitmap = getCachedBitmap(url);
            if (bitmap == null) {
                // 이미지를 찾을때까지 Next 수행!
                int steps = 1;
                while (bitmap == null && steps++ < imageUrls.size()) {
                    currentIndex = nextIndex();

                    bitmap = getCachedBitmap(imageUrls.get(currentIndex));
                }

                showNotification(bitmap, false, extras);
                preloadImages(imageUrls);
            } else {
                showNotification(getCachedBitmap(url), false, extras);
            }

        } else if ("NotificationSlideService.ACTION_STOP".equals(action)) {
            // stopSelf leads to onDestroy, which removes the notification and releases the shared
            // state.
            stopSelf();

        } else {
            stopSelf();
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is refused by returning null.
        return null;
    }
}
