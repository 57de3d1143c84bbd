/*
 * Runs a started service that shows one notification, id 235, whose expanded view steps through
 * images listed as a JSON array under "img" in the "c" extra of each command intent.
 * onStartCommand rebuilds the static URL list from that intent's extras and moves currentIndex for
 * start, previous or next. It then takes the bitmap from the static cache or loads it with Glide,
 * and hands it to showNotification. showNotification builds the channel, texts and layouts, and
 * wires the previous, next and close buttons back to this service with the same extras, so each
 * tap enters onStartCommand again. The first display goes through startForeground, and onDestroy
 * clears the shared static state and removes the notification.
 */
package app.gcm.token;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSlideService extends Service {

    /**
     * Position in imageUrls of the image being shown. It is an instance field, so it survives
     * between commands only while the same service instance runs. A new instance starts at 0,
     * where a PREV tap wraps to the last image.
     */
    public int currentIndex = 0;
    /**
     * URLs of the current slide, shared statically with the Glide callbacks. It becomes null when
     * "img" is empty or fails to parse, and onDestroy nulls it, which is why onCreate and
     * onStartCommand recreate it before use.
     */
    public static List<String> imageUrls;
    /**
     * Decoded bitmaps keyed by URL. Every Glide load here skips Glide's memory cache, so this map
     * is what lets a revisited image show without a new load. Entries are only added while the
     * service lives, and the map is emptied only in onDestroy.
     */
    public static HashMap<String, Bitmap> bitmapCache;
    /**
     * Extras of the latest command intent. buildContentIntent reads this field rather than a
     * parameter, so the notification's tap intent carries the payload of whichever command arrived
     * last.
     */
    public static Bundle extras;

    public NotificationSlideService() {
    }

    /**
     * Returning null means the service can't be bound; it is driven only by intents delivered to
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onDestroy leaves the static fields null, so each new instance creates them again here.
        if(bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }

        if(imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debug("NotificationSlideService onDestroy()");

        // Clears the shared state so the next instance starts empty. Glide callbacks still running
        // afterwards check bitmapCache for null before putting into it, except the preload
        // callback, which creates a new map.
        if(imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }

        if(bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }

        if(extras != null) {
            extras.clear();
            extras = null;
        }

        // Removes the foreground notification, id 235, together with the foreground state. A STOP
        // tap reaches here through stopSelf, so closing the slide also takes it out of the shade.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // Repeated here because an earlier command of this same instance can have set imageUrls to
        // null after an empty or unparsable "img".
        if(bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }

        if(imageUrls == null) {
            imageUrls = new ArrayList<>();
        }

        if(startIntent != null) {
            String action = startIntent.getAction();
            DebugLog.debug("NotificationSlideService startId : " + startId + " action : " + action);

            // Each command replaces the static extras. The button intents built in
            // showNotification copy these extras, so a PREV or NEXT tap brings the same payload
            // back and the list below is rebuilt from it.
            extras = startIntent.getExtras();
            // Stays empty when the intent has no extras; the JSONObject parse below then throws,
            // imageUrls becomes null and the service stops.
            String content = "";
            if(extras != null) {
                String i = extras.getString("i");
                String notiTitle = extras.getString("notiTitle");
                String notiMsg = extras.getString("notiMsg");
                String notiImg = extras.getString("notiImg");
                String message = extras.getString("message");
                String sound = extras.getString("sound");
                String t = extras.getString("t");
                String d = extras.getString("d");
                String category = extras.getString("category");
                content = extras.getString("c");
                String ft = extras.getString("ft");
            }


            if (imageUrls == null) {
                imageUrls = new ArrayList<>();
            }
            // Rebuilt on every command, so the slide always follows the payload of the intent just
            // received, not a list kept from an earlier push.
            imageUrls.clear();

            try {
                // Expects "c" to be a JSON object whose "img" value is read as a string and parsed
                // again as a JSON array. For example, an "img" whose text is ["a.jpg","b.jpg"]
                // yields a list of two URLs. A missing "img" throws JSONException and ends in the
                // same stop as an empty one.
                JSONObject contentJson = new JSONObject(content);
                String forceImages = contentJson.getString("img");
                if(forceImages.length() > 0) {
                    JSONArray images = new JSONArray(forceImages);
                    for (int i = 0; i < images.length(); i++) {
                        imageUrls.add(images.getString(i));
                    }
                } else {
                    // No list means the size check below fails and the service stops.
                    imageUrls = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                imageUrls = null;
            }

            if (imageUrls != null && imageUrls.size() > 0) {

                // ACTION_START (a new push) goes back to the first image, as the new list may be
                // shorter than the index reached. Any action other than start, previous or next
                // stops the service.
                if (NotificationSlideService.ACTION_START.equals(action)) {
                    currentIndex = 0;
                    final String imageUrl = imageUrls.get(currentIndex);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // A URL already cached from an earlier command shows at once; isFirst true
                        // makes showNotification call startForeground.
                        if (bitmapCache != null && bitmapCache.containsKey(imageUrl)) {
                            showNotification(bitmapCache.get(imageUrl), true, extras);
                        } else {
                            // With no bitmap yet, the notification first appears without a
                            // picture, so the service becomes foreground straight away. The
                            // picture is filled in when Glide delivers it.
                            showNotification(null, true, extras);

                            //이미지 프리로딩 시작
                            preloadImages(imageUrls);

                            // Same URL as imageUrl, since currentIndex was just set to 0.
                            final String firstUrl = imageUrls.get(0);
                            if (!TextUtils.isEmpty(firstUrl)) {
                                // Glide keeps its disk cache but skips its memory cache; the
                                // decoded bitmap is kept in bitmapCache instead.
                                RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext()).asBitmap();
                                requestBuilder.load(firstUrl);
                                requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                        .apply(RequestOptions.skipMemoryCacheOf(true))
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onLoadFailed(Drawable errorDrawable) {
                                                // When the first image fails, the slide notification
                                                // is swapped for the plain one built by
                                                // onLoadFailed, under the same id 235.
                                                NotificationSlideService.this.onLoadFailed(extras);
                                            }

                                            @Override
                                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> imageTransition) {
                                                if (firstUrl != null) {
                                                    DebugLog.debug("getImageListByAsync() image 0 is cashed" + firstUrl);
                                                    if (bitmapCache != null && bitmap != null) {
                                                        bitmapCache.put(firstUrl, bitmap);
                                                    }
                                                }

                                                // isFirst is false because the service already went
                                                // foreground above; this call only replaces the
                                                // posted notification.
                                                showNotification(bitmap, false, extras);
                                            }

                                            // Left empty: the bitmap lives on in bitmapCache, not
                                            // in this target.
                                            @Override
                                            public void onLoadCleared(Drawable placeholder) {
                                            }
                                        });

                            } else {
                                DebugLog.info("imageUrl is not loaded / " + currentIndex);
                            }
                        }
                    } else {
                        DebugLog.info("imageUrl is not loaded / " + currentIndex);
                    }
                } else if (NotificationSlideService.ACTION_PREV.equals(action)) {

                    // Steps back with wrap-around; with three URLs, index 0 goes to 2.
                    currentIndex--;
                    if (currentIndex < 0) {
                        currentIndex = imageUrls.size() - 1;
                    }

                    final String imageUrl = imageUrls.get(currentIndex);
                    DebugLog.info("notifyNotificationWithImage " + imageUrl + "(" + currentIndex + ")");

                    if (!TextUtils.isEmpty(imageUrl)) {
                        // A cached bitmap shows at once; otherwise Glide loads it, and the
                        // notification updates when the load ends.
                        if (bitmapCache != null && bitmapCache.containsKey(imageUrl)) {
                            showNotification(bitmapCache.get(imageUrl), false, extras);
                        } else {
                            RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext()).asBitmap();
                            requestBuilder.load(imageUrl);
                            requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            // A failed load still rebuilds the notification, so
                                            // the new RemoteViews gets no bitmap and the image
                                            // view shows whatever the layout defines.
                                            showNotification(null, false, extras);
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> imageTransition) {
                                            if (imageUrl != null) {
                                                DebugLog.debug("getImageListByAsync() image " + currentIndex + " is cashed" + imageUrl);
                                                if (bitmapCache != null && bitmap != null) {
                                                    bitmapCache.put(imageUrl, bitmap);
                                                }
                                            }

                                            showNotification(bitmap, false, extras);
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }
                                    });
                        }
                    } else {
                        DebugLog.info("imageUrl is not loaded / " + currentIndex);
                    }
                } else if (NotificationSlideService.ACTION_NEXT.equals(action)) {

                    // Steps forward with wrap-around; with three URLs, index 2 goes back to 0.
                    currentIndex++;
                    if (currentIndex >= imageUrls.size()) {
                        currentIndex = 0;
                    }

                    final String imageUrl = imageUrls.get(currentIndex);
                    DebugLog.info("notifyNotificationWithImage " + imageUrl + "(" + currentIndex + ")");
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (bitmapCache != null && bitmapCache.containsKey(imageUrl)) {
                            showNotification(bitmapCache.get(imageUrl), false, extras);
                        } else {
                            RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext()).asBitmap();
                            requestBuilder.load(imageUrl);
                            requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            // Same handling as a failed PREV load: the index has
                                            // moved, and the picture falls back to the layout's
                                            // default.
                                            showNotification(null, false, extras);
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> imageTransition) {
                                            if (imageUrl != null) {
                                                DebugLog.debug("getImageListByAsync() image " + currentIndex + " is cashed" + imageUrl);
                                                if (bitmapCache != null && bitmap != null) {
                                                    bitmapCache.put(imageUrl, bitmap);
                                                }
                                            }

                                            showNotification(bitmap, false, extras);
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }
                                    });
                        }
                    } else {
                        DebugLog.info("imageUrl is not loaded / " + currentIndex);
                    }
                } else if (NotificationSlideService.ACTION_STOP.equals(action)) {

                    // stopSelf leads to onDestroy, which removes the notification and clears the
                    // static state.
                    stopSelf();

                } else {
                    stopSelf();
                }
            } else {
                // No usable image list, so the service stops and onDestroy takes its notification
                // with it.
                stopSelf();
            }
        } else {
            // Without an intent there is nothing to parse or show, so the service stops.
            DebugLog.info("intent is null");
            stopSelf();
        }
        // START_NOT_STICKY: if the process is killed, the system doesn't recreate the service
        // until a new command intent arrives.
        return START_NOT_STICKY;
    }

    // Shows a plain notification without the slide layout when the first image can't be loaded.
    @SuppressWarnings("deprecation")
    private void onLoadFailed(Bundle extras) {
        boolean isOBadge = "Y".equals(PropertiesLoader.loadProperty(getApplicationContext(), "noti_o_badge"));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = null;

        //channel setting
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates the channel only once, with high importance and no lights, vibration or
            // sound. An existing channel keeps the settings it was created with, so a later change
            // of noti_o_badge doesn't reach it.
            if (notificationManager.getNotificationChannel(NotificationSlideService.ID) == null) {
                NotificationChannel mChannel = new NotificationChannel(NotificationSlideService.ID, getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                mChannel.setShowBadge(isOBadge);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mChannel.setSound(null, null);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NotificationSlideService.ID);
        } else {
            // Before Android O there are no channels, so the builder gets no channel id.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), (String) null);
        }

        if(extras != null) {
            String i = extras.getString("i");
            String notiTitle = extras.getString("notiTitle");
            String notiMsg = extras.getString("notiMsg");
            String notiImg = extras.getString("notiImg");
            String message = extras.getString("message");
            String sound = extras.getString("sound");
            String t = extras.getString("t");
            String d = extras.getString("d");
            String category = extras.getString("category");
            String content = extras.getString("c");
            String ft = extras.getString("ft");

            // An HTML title is shown as styled text; the two-argument fromHtml is used only above
            // API level N.
            if(StringUtils.isHtml(notiTitle)){
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    notificationBuilder.setContentTitle(Html.fromHtml(notiTitle, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    notificationBuilder.setContentTitle(Html.fromHtml(notiTitle));
                }
            } else {
                notificationBuilder.setContentTitle(notiTitle);
            }

            if(StringUtils.isHtml(notiMsg)){
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    notificationBuilder.setContentText(Html.fromHtml(notiMsg, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    notificationBuilder.setContentText(Html.fromHtml(notiMsg));
                }
            } else {
                notificationBuilder.setContentText(notiMsg);
            }

            notificationBuilder.setTicker(notiMsg);//상태바에 표시될 한줄 메시지, 생략가능

            // Color.parseColor throws on a string it can't parse, so the configured back color has
            // to be a valid color string such as "#336699".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                String colorStr = TmsSettings.getNotiBackColor(getApplicationContext());
                if(!TextUtils.isEmpty(colorStr)) {
                    notificationBuilder.setColor(Color.parseColor(colorStr));
                }
            }

            int smallIconRes;
            // Below Lollipop the large icon resource serves as the small icon.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                smallIconRes = TmsSettings.getSmallIconRes(getApplicationContext());
                TmsSettings.getLargeIconRes(getApplicationContext());
            } else {
                smallIconRes = TmsSettings.getLargeIconRes(getApplicationContext());
            }

            // Without a small icon resource nothing is posted, since the builder needs a small
            // icon.
            if(smallIconRes > 0) {
                notificationBuilder.setSmallIcon(smallIconRes);
                notificationBuilder.setVibrate(new long[0]);

                notificationBuilder.setAutoCancel(true);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Priority only takes effect before Android O; from O on, the channel
                    // importance decides.
                    notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                } else {
                    notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                }
                notificationBuilder.setContentIntent(buildContentIntent());

                // Id 235 is the id given to startForeground, so this replaces the slide
                // notification in place.
                notificationManager.notify(235, notificationBuilder.build());
            }
        } else {
            // There is no payload to show, so the service stops.
            DebugLog.info("payload is null");
            stopSelf();
        }
    }

    /**
     * Loads images from index 2 onward into bitmapCache in the background. Index 0 is loaded by
     * the caller, and index 1 isn't preloaded, so it loads when a NEXT tap first reaches it. With
     * one or two URLs the loop does nothing.
     */
    public final void preloadImages(List<String> urls) {
        for(int i = 2; i < urls.size(); i++) {
            // Final copies, so each callback logs its own position and stores its bitmap under its
            // own URL.
            final int position = i;
            final String currentUrl = urls.get(i);
            if(!TextUtils.isEmpty(currentUrl)) {

                RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext()).asBitmap();
                requestBuilder.load(currentUrl);
                requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .into(new CustomTarget<Bitmap>() {

                            // A failed preload is ignored; the image is tried again when a PREV or
                            // NEXT tap reaches it.
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> imageTransition) {
                                DebugLog.debug("getImageListByAsync() image " + position + " loading is complete " + currentUrl);

                                // A load can finish after onDestroy set the map to null, so a new
                                // map is created here rather than skipping the put.
                                if(bitmapCache == null) {
                                    bitmapCache = new HashMap<>();
                                }

                                if(bitmap != null) {
                                    bitmapCache.put(currentUrl, bitmap);
                                }

                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            } else {
                DebugLog.info("imageUrl is not loaded / " + currentIndex);
            }
        }
    }

    /**
     * Builds the broadcast sent when the notification body is tapped. The action comes from the
     * noti_receiver property or a default. If noti_receiver_class names a loadable class, the
     * intent is explicit to it; otherwise it is an implicit broadcast with that action.
     */
    public final PendingIntent buildContentIntent(){
        Intent result = null;
        String action = null;

        String noti_receiver = PropertiesLoader.loadProperty(getApplicationContext(), "noti_receiver");
        if(noti_receiver != null) {
            action = noti_receiver;
        } else {
            action = "com.tms.sdk.notification";
        }

        String noti_receiver_class = PropertiesLoader.loadProperty(getApplicationContext(), "noti_receiver_class");
        if(noti_receiver_class != null) {
            try {
                // A class that can't be loaded is logged, result stays null, and the implicit
                // intent below is used instead.
                Class<?> clazz = Class.forName(noti_receiver_class);
                result = new Intent(getApplicationContext(), clazz);
                if (extras != null) {
                    result.putExtras(extras);
                }
                // The explicit intent also carries the action.
                result.setAction(action);

            } catch (ClassNotFoundException e) {
                DebugLog.error(e.getMessage());
            }
        }

        if(result == null) {
            DebugLog.debug("innerIntent == null");
            result = new Intent(action);
            if (extras != null) {
                result.putExtras(extras);
            }
        }

        // Request code 235 gives one PendingIntent that every rebuild reuses, tagged with
        // "com.tms.sdk.push" = "S" on top of the static extras.
        result.putExtra("com.tms.sdk.push", "S");

        //PendingIntent.FLAG_UPDATE_CURRENT => 새로 생성된 인텐트의 엑스트라 데이터로 업데이트
        return PendingIntent.getBroadcast(getApplicationContext(), 235, result, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds and posts the slide notification showing the given bitmap, or no picture when it is
     * null; isFirst true makes the service foreground first. On Lollipop and later, custom small
     * and big layouts carry the texts, the image and the previous, next and close buttons. Below
     * Lollipop a big-picture style shows the picture with no buttons.
     */
    @SuppressWarnings("deprecation")
    public final void showNotification(Bitmap bitmap, boolean isFirst, Bundle extras){
        boolean isOBadge = "Y".equals(PropertiesLoader.loadProperty(getApplicationContext(), "noti_o_badge"));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        int largeIconRes = 0;
        int smallIconRes = 0;

        NotificationCompat.Builder notificationBuilder = null;

        //channel setting
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same channel rules as in onLoadFailed: created once, then reused unchanged.
            NotificationChannel mChannel = notificationManager.getNotificationChannel(NotificationSlideService.ID);
            if (mChannel == null) {
                mChannel = new NotificationChannel(NotificationSlideService.ID, getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                mChannel.setShowBadge(isOBadge);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mChannel.setSound(null, null);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NotificationSlideService.ID);
        }else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), (String) null);
        }

        if(extras != null){
            String i = extras.getString("i");
            String notiTitle = extras.getString("notiTitle");
            String notiMsg = extras.getString("notiMsg");
            String notiImg = extras.getString("notiImg");
            String message = extras.getString("message");
            String sound = extras.getString("sound");
            String t = extras.getString("t");
            String d = extras.getString("d");
            String category = extras.getString("category");
            String content = extras.getString("c");
            String ft = extras.getString("ft");

            if(StringUtils.isHtml(notiTitle)){
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    notificationBuilder.setContentTitle(Html.fromHtml(notiTitle, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    notificationBuilder.setContentTitle(Html.fromHtml(notiTitle));
                }
            } else {
                notificationBuilder.setContentTitle(notiTitle);
            }

            // Text of the collapsed view: the configured content if set, else the message
            String contentText;
            if(!StringUtils.isEmpty(TmsSettings.getNotiContent(getApplicationContext()))){
                contentText = TmsSettings.getNotiContent(getApplicationContext());
                notificationBuilder.setContentText(contentText);
            } else {
                if(StringUtils.isHtml(notiMsg)){
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        notificationBuilder.setContentText(Html.fromHtml(notiMsg, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        notificationBuilder.setContentText(Html.fromHtml(notiMsg));
                    }
                } else {
                    notificationBuilder.setContentText(notiMsg);
                }
                contentText = notiMsg;
            }

            notificationBuilder.setTicker(notiMsg);//상태바에 표시될 한줄 메시지, 생략가능

            // Fallback color. fillHeader needs a string that parses, so an empty setting becomes
            // "#999999" instead of passing an empty string on.
            String colorStr = "#999999";
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                colorStr = TmsSettings.getNotiBackColor(getApplicationContext());
                if(!TextUtils.isEmpty(colorStr)) {
                    notificationBuilder.setColor(Color.parseColor(colorStr));
                } else {
                    colorStr = "#999999";
                }
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                smallIconRes = TmsSettings.getSmallIconRes(getApplicationContext());
                largeIconRes = TmsSettings.getLargeIconRes(getApplicationContext());
            } else {
                // Below Lollipop, largeIconRes stays 0 and the large icon resource stands in as
                // the small icon.
                smallIconRes = TmsSettings.getLargeIconRes(getApplicationContext());
            }

            // When no small icon resource is set, nothing is posted and the service is not made
            // foreground.
            if(smallIconRes > 0) {
                notificationBuilder.setSmallIcon(smallIconRes);
                notificationBuilder.setVibrate(new long[0]);

                notificationBuilder.setAutoCancel(true);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                } else {
                    notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                }
                notificationBuilder.setContentIntent(buildContentIntent());


                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    RemoteViews bigRevmoteViews = null;
                    RemoteViews smallRemoteViews = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NotificationCompat.DecoratedCustomViewStyle nStyle = new NotificationCompat.DecoratedCustomViewStyle();
                        notificationBuilder.setStyle(nStyle);

                        // API 24 and up use the _v24 layouts and skip fillHeader, so this code fills no
                        // app name, time or icon tint there.
                        smallRemoteViews = new RemoteViews(getPackageName(), LayoutIds.notification_slide_v24);
                        smallRemoteViews.setTextViewText(ViewIds.notification_textview_title, notiTitle);
                        // The collapsed view shows contentText while the expanded one shows
                        // notiMsg, so a configured content text replaces the message only in the
                        // collapsed view.
                        smallRemoteViews.setTextViewText(ViewIds.notification_textview_description, contentText);

                        bigRevmoteViews = new RemoteViews(getPackageName(), LayoutIds.notification_slide_expanded_v24);
                        bigRevmoteViews.setTextViewText(ViewIds.notification_textview_title, notiTitle);
                        bigRevmoteViews.setTextViewText(ViewIds.notification_textview_description, notiMsg);

                    } else {
                        smallRemoteViews = new RemoteViews(getPackageName(), LayoutIds.notification_slide);
                        smallRemoteViews.setTextViewText(ViewIds.notification_textview_title, notiTitle);
                        smallRemoteViews.setTextViewText(ViewIds.notification_textview_description, contentText);

                        fillHeader(smallRemoteViews, smallIconRes, colorStr);

                        bigRevmoteViews = new RemoteViews(getPackageName(), LayoutIds.notification_slide_expanded);
                        bigRevmoteViews.setTextViewText(ViewIds.notification_textview_title, notiTitle);
                        bigRevmoteViews.setTextViewText(ViewIds.notification_textview_description, notiMsg);
                        fillHeader(bigRevmoteViews, smallIconRes, colorStr);

                        // A large icon is set only on this pre-N path, and only when its resource
                        // id is positive.
                        if(largeIconRes > 0) {
                            Bitmap largeBitmap = BitmapFactory.decodeResource(getResources(), largeIconRes);
                            notificationBuilder.setLargeIcon(largeBitmap);
                        }
                    }

                    // Each button starts this service again with the payload, so onStartCommand
                    // can rebuild the URL list. Request codes 1, 2 and 3 keep the three
                    // PendingIntents apart, and FLAG_UPDATE_CURRENT refreshes their extras on
                    // every rebuild.
                    Intent previousIntent = new Intent(getApplicationContext(), NotificationSlideService.class);
                    previousIntent.setAction(ACTION_PREV);
                    previousIntent.putExtras(extras);
                    PendingIntent ppreviousIntent = PendingIntent.getService(getApplicationContext(), 1, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Only the expanded view gets click targets: back on a layout, next on an
                    // image view, close on a layout.
                    bigRevmoteViews.setOnClickPendingIntent(ViewIds.notification_relativelayout_back, ppreviousIntent);

                    Intent nextIntent = new Intent(getApplicationContext(), NotificationSlideService.class);
                    nextIntent.setAction(ACTION_NEXT);
                    nextIntent.putExtras(extras);
                    PendingIntent pnextIntent = PendingIntent.getService(getApplicationContext(), 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    bigRevmoteViews.setOnClickPendingIntent(ViewIds.notification_imageview_next, pnextIntent);

                    Intent stopIntent = new Intent(getApplicationContext(), NotificationSlideService.class);
                    stopIntent.setAction(ACTION_STOP);
                    stopIntent.putExtras(extras);
                    PendingIntent pstopIntent = PendingIntent.getService(getApplicationContext(), 3, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    bigRevmoteViews.setOnClickPendingIntent(ViewIds.notification_relativelayout_close, pstopIntent);


                    // With a null bitmap, the image view keeps whatever the layout defines.
                    if(bitmap != null) {
                        bigRevmoteViews.setImageViewBitmap(ViewIds.notification_imageview, bitmap);
                    }

                    notificationBuilder.setCustomBigContentView(bigRevmoteViews);
                    notificationBuilder.setCustomContentView(smallRemoteViews);

                    // From N on, the heads-up popup reuses the collapsed layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        notificationBuilder.setCustomHeadsUpContentView(smallRemoteViews);
                    }
                } else {
                    NotificationCompat.BigPictureStyle nStyle = new NotificationCompat.BigPictureStyle(notificationBuilder);

                    if(StringUtils.isHtml(notiTitle)){
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                            nStyle.setBigContentTitle(Html.fromHtml(notiTitle, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            nStyle.setBigContentTitle(Html.fromHtml(notiTitle));
                        }
                    } else {
                        nStyle.setBigContentTitle(notiTitle);
                    }

                    // When a notification content setting exists, the summary is the raw message;
                    // otherwise HTML in the message is rendered first.
                    if(!StringUtils.isEmpty(TmsSettings.getNotiContent(getApplicationContext()))){
                        nStyle.setSummaryText(notiMsg);
                    } else {
                        if(StringUtils.isHtml(notiMsg)){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                                nStyle.setSummaryText(Html.fromHtml(notiMsg, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                nStyle.setSummaryText(Html.fromHtml(notiMsg));
                            }
                        } else {
                            nStyle.setSummaryText(notiMsg);
                        }
                    }

                    if(bitmap != null) {
                        nStyle.bigPicture(bitmap);
                    }

                    notificationBuilder.setStyle(nStyle);
                }

                // startForeground posts the notification and makes the service foreground; the
                // notify after it posts a freshly built copy under the same id 235.
                if(isFirst) {
                    startForeground(235, notificationBuilder.build());
                }
                notificationManager.notify(235, notificationBuilder.build());
            }

        }else{
            DebugLog.info("payload is null");
            stopSelf();
        }
    }

    /**
     * PREV, NEXT and STOP are set on the button intents built in showNotification; START selects
     * the first image and resets the index.
     */
    private static final String ACTION_START = "NotificationSlideService.ACTION_START";
    private static final String ACTION_PREV = "NotificationSlideService.ACTION_PREV";
    private static final String ACTION_NEXT = "NotificationSlideService.ACTION_NEXT";
    private static final String ACTION_STOP = "NotificationSlideService.ACTION_STOP";

    /**
     * Serves as the notification channel id, while the channel's visible name is the package name.
     */
    private static final String ID = "NotificationSlideService.ID";

    // Fills the app name, time and tinted icons of a pre-N custom notification layout.
    private void fillHeader(RemoteViews remoteViews, int smallIconRes, String colorStr){
        remoteViews.setTextViewText(ViewIds.notification_textview_appName, TmsSettings.getAppLabel(getApplicationContext()));
        // 12-hour time without AM or PM, so 14:05 shows as "2:05".
        remoteViews.setTextViewText(ViewIds.notification_textview_time, new SimpleDateFormat("h:mm").format(new Date()));
        if(smallIconRes > 0) {
            remoteViews.setImageViewResource(ViewIds.notification_imageview_smallIcon, smallIconRes);
        }

        // One color tints the app name, the small icon and the expand image. colorStr must parse,
        // hence the fallback in showNotification.
        remoteViews.setTextColor(ViewIds.notification_textview_appName, Color.parseColor(colorStr));
        remoteViews.setInt(ViewIds.notification_imageview_smallIcon, "setColorFilter", Color.parseColor(colorStr));
        remoteViews.setInt(ViewIds.notification_imageview_expand, "setColorFilter", Color.parseColor(colorStr));
    }
}
