/*
 * Unity player activity that shows download progress as a custom notification and tells platform
 * code about window size changes. onCreate loads the title and the message format from resources
 * and installs a layout listener. DownloadingProgressSyncer then drives sendCustomNotification and
 * updateDownloadingProcess from a background thread. Every post reuses one notification id, so
 * each new post replaces the last one in place, and currentRemoteViews records that a post has
 * been made. The helper passed to setGameHelper is cleaned up and dropped in onDestroy.
 */
package com.solravik.igame;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.solravik.igame.platform.Platform;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

@SuppressLint("NewApi")
public class DownloadingNotificationActivity extends UnityPlayerActivity {

    private IGameHelper gameHelper;
    /**
     * Static, so the value that initRes loads from app_name is shared by all instances; the
     * literal only holds until the first onCreate.
     */
    private static String notify_title = "AFK Journey";
    private final int mSmallIconId = R.mipmap.action;
    private final int mLargeIconId = R.mipmap.notifi_icon;

    /**
     * The channel id and notification id stay fixed, so repeated posts use the same channel and
     * replace the same notification.
     */
    private String channelID = "0x000236";
    private int  notifyID = 566;
    private String channelName = "afk_notify";
    public RemoteViews currentRemoteViews = null;
    /**
     * Format string that updateDownloadingProcess fills with the progress and the speed as two
     * float arguments.
     */
    private String  downloading_message = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are loaded before any notification is built, because both fields are read
        // whenever a post is formatted.
        initRes();
        initMultiWindowSupport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(gameHelper != null)
        {
            gameHelper.cleanup();
            gameHelper = null;
        }
    }

    public void setGameHelper(IGameHelper helper)
    {
        this.gameHelper = helper;
    }

    public void initRes(){
        Resources resources = getApplicationContext().getResources();
        notify_title        = resources.getString(R.string.app_name);
        downloading_message = resources.getString(R.string.downloading_message);
    }

    /**
     * From Android 12 (Build.VERSION_CODES.S) a PendingIntent must declare its mutability, so
     * FLAG_IMMUTABLE is added to the caller's flags there. Older versions get the flags unchanged.
     */
    public static PendingIntent createPendingIntentGetActivity(Context context, int requestCode,
                                                               Intent intent, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent
                    .getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, requestCode, intent, flags);
        }
    }
    public void  sendCustomNotification(String message,int process)
    {
        // 点击通知栏消息，返回当前启动页面
        Intent nfIntent = new Intent(getBaseContext(), SplashActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing SplashActivity forward and clears the
        // activities above it, instead of stacking a new copy.
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent =createPendingIntentGetActivity(getBaseContext(), 0, nfIntent, 0);

        // 创建渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 every notification needs a channel. Registering the same id again on
            // later calls does not change its importance, and low importance keeps progress
            // updates silent.
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, android.app.NotificationManager.IMPORTANCE_LOW);
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            //配置通知渠道的属性
            notificationChannel.enableVibration(true);
            //向系统注册通知渠道，注册后不能改变重要性以及其他通知行为
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(this);
            //通知标题
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout_withbutton);
            builder.setCustomContentView(remoteViews);
            // The title and text colours are applied to the views before the text is filled in.
            NotificationCompatColor.AutomationUse(this)
                    .setContentTitleColor(remoteViews,R.id.notification_content_title)
                    .setContentTextColor(remoteViews,R.id.notification_content_text);

            remoteViews.setTextViewText(R.id.notification_content_title,notify_title);
            // 内容
            remoteViews.setTextViewText(R.id.notification_content_text, message);
            //设置进度条
            remoteViews.setProgressBar(R.id.downloading_process,100,process,false);
            //通知大图标
            remoteViews.setImageViewResource(R.id.notification_large_icon,  mLargeIconId);
            //缓存通知栏视图
            this.currentRemoteViews = remoteViews;

            builder
                    .setTicker("Custom Ticker O")
                    .setCustomContentView(remoteViews)
                    .setSmallIcon(R.mipmap.action)
                    .setAutoCancel(true)
                    .setChannelId(channelID)
                    .setContentIntent(pendingIntent);

            // The fixed notifyID makes this post replace the earlier one instead of adding
            // another.
            notificationManager.notify(notifyID, builder.build());
        }else {

            // Before Android 8 there are no channels; the builder gets the large icon as a decoded
            // bitmap and the custom view through setContent.
            Notification.Builder builder = new Notification.Builder(this);
            builder
                    .setTicker("Custom Ticker")
                    .setSmallIcon(mSmallIconId)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(this.getLargeIcon());

            //view的设置需要在后面
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout_withbutton);
            this.currentRemoteViews = remoteViews;

            builder.setContent(remoteViews);
            //字体自动变换色
            NotificationCompatColor.AutomationUse(this)
                    .setContentTitleColor(remoteViews,R.id.notification_content_title)
                    .setContentTextColor(remoteViews,R.id.notification_content_text);

            remoteViews.setTextViewText(R.id.notification_content_title,notify_title);
            // 内容
            remoteViews.setTextViewText(R.id.notification_content_text, message);
            //进度条
            remoteViews.setProgressBar(R.id.downloading_process,100,process,false);
            //通知大图标
            remoteViews.setImageViewResource(R.id.notification_large_icon,  mLargeIconId);

            Notification notification = builder.getNotification();
            getNotificationManager().notify(notifyID, notification);
        }

    }
    public void removeCustomNotification() {
        // Cancels the single notification id that every post uses.
        getNotificationManager().cancel(notifyID);
    }

    protected void onPause() {
        super.onPause();

    }

    protected void onResume() {

        super.onResume();
    }
    public boolean updateDownloadingProcess(float process,float speed){
        boolean isFinished = false;
        // Formatted with the default locale, so the decimal separator follows the device settings.
        String downloading_content = String.format(Locale.getDefault(), downloading_message, process, speed);
        // Nothing is posted until a first notification has set currentRemoteViews, and in that
        // case false is returned.
        if(this.currentRemoteViews !=null) {

            // Progress above 99.9 is rounded up to exactly 100 and marks the download as finished.
            // Example: 99.95 becomes 100, the text is formatted again with 100, the bar shows 100
            // and true is returned. By contrast, 57.8 stays unfinished and the bar shows 57 after
            // the int cast.
            if(process > 99.9) {
                process = 100.0f;
                isFinished = true;
                downloading_content = String.format(Locale.getDefault(), downloading_message, process, speed);
            }
            sendCustomNotification(downloading_content,(int)process);
        }
        return isFinished ;
    }


    private Bitmap getLargeIcon() {
        Resources res = getResources();
        return BitmapFactory.decodeResource(res,mLargeIconId);
    }
    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }
    public boolean isMultiWindow(){
        return isInMultiWindowMode();
    }

    private void initMultiWindowSupport() {

        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Width and height are taken from the decor view's new bounds.
                int width = right - left;
                int height = bottom - top;

                if(isMultiWindow()) {
                    WindowManager.LayoutParams param = getWindow().getAttributes();
                }
                else { // fix layout
                    // Outside multi-window mode, the window is forced back to full screen on every
                    // layout change.
                    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }

                // Platform code receives the new size and whether the window is full screen.
                Platform.getInstance().onLayoutChange(DownloadingNotificationActivity.this, width, height, !isMultiWindow());
            }
        });
    }

}
