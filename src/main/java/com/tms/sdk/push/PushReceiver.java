/*
 * Turns incoming push broadcasts into a status-bar notification and, depending on stored
 * preferences, a toast or popup activity. onReceive copies the fields of an MQTT JSON payload into
 * plain intent extras and passes the intent to handleWithImage. handleWithImage either loads the
 * notiImg picture through Volley, holding the broadcast open with goAsync, or goes straight on;
 * every path ends in handleMessage. handleMessage checks the message, rebroadcasts it to the app,
 * drops duplicates through PushDatabase, applies the screen wake-up and do-not-disturb settings,
 * and then calls showNotification and showPopup. The loaded bitmap reaches the notification code
 * only through the mPushImage and isImageLoadComplete fields, so those must be set before
 * handleMessage runs. On channel-based devices each notification builder first asks prepareChannel
 * for a channel whose sound, vibration, badge and group settings match the preferences.
 */
package com.tms.sdk.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import shared.push.sdk.PushSdk;
import shared.push.sdk.cache.BitmapLruCache;
import shared.push.sdk.common.util.DisplayUtils;
import shared.push.sdk.common.util.LogBridge;
import shared.push.sdk.common.util.PrefReader;
import shared.push.sdk.common.util.PrefWriter;
import shared.push.sdk.common.util.PushUtils;
import shared.push.sdk.common.util.StringUtils;
import shared.push.sdk.db.PushDatabase;
import shared.push.sdk.model.PushMessage;
import shared.push.sdk.model.PushRecord;
import shared.push.sdk.network.PushNetwork;
import com.tms.sdk.push.mqtt.MqttService;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver
{

    /**
     * Kept only so the screen wake-up step in handleMessage can create wakeLock from it.
     */
    private PowerManager powerManager;
    /**
     * Screen wake lock that handleMessage acquires only when the screen is off;
     * releaseWakeLockTask releases it 30 seconds later through the handler.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Static, so all receiver instances draw from the same sequence; nextNotificationId hands out
     * values from here and skips 1, which updateGroupSummary reserves for the group summary.
     */
    private static int notificationIdCounter = 2;
    /**
     * Bitmap delivered by the image loader and read by showBigPictureNotification; the success
     * callback stores it before calling handleMessage.
     */
    private Bitmap mPushImage;
    /**
     * Chooses the big-picture layout over the text layout in showNotification; only the loader's
     * success callback sets it true, and its error callback sets it false.
     */
    private boolean isImageLoadComplete = false;
    /**
     * Bound to the looper of the thread that creates the receiver; used only to run
     * releaseWakeLockTask after a delay.
     */
    private final Handler handler = new Handler();

    /**
     * Checks isHeld first because releasing a wake lock that is no longer held throws.
     */
    private final Runnable releaseWakeLockTask = new Runnable()
    {

        @Override public void run()
        {
            if(wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }
    };

    /**
     * 사용할 Notification Channel ID를 준비하여 반환한다. 설정이 바뀐 경우 새 채널을 생성한다.
     */
    @TargetApi(Build.VERSION_CODES.O) private String prepareChannel(Context context, NotificationManager notificationManager, String pushId)
    {

        // 기본 ID를 생성
        String channelId = pushId;
        // 기존의 채널 정보 가져오기
        NotificationChannel currentChannel = notificationManager.getNotificationChannel(channelId);

        // The badge is shown only for an explicit "Y"; an unset value leaves it off.
        Boolean shouldShowBadge = false;
        if("Y".equals(PrefReader.getString(context, "noti_o_badge")))
            shouldShowBadge = true;

        // Sound and vibration are on when the flag is "Y" or unset, so only an explicit other
        // value turns them off; grouping below, like the badge, needs an explicit "Y".
        Boolean shouldPlaySound = false;
        if("Y".equals(PrefWriter.getString(context, "ring_flag")) || StringUtils.isEmpty(PrefWriter.getString(context, "ring_flag")))
            shouldPlaySound = true;

        Boolean shouldEnableVibe = false;
        if("Y".equals(PrefWriter.getString(context, "vibe_flag")) || StringUtils.isEmpty(PrefWriter.getString(context, "vibe_flag")))
            shouldEnableVibe = true;

        Boolean shouldGroup = false;
        if("Y".equals(PrefReader.getString(context, "noti_group_flag")))
            shouldGroup = true;

        int audioLevel;
        boolean muteMode;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        audioLevel = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        // Muted here means only that the notification stream volume is 0. The ringer mode does
        // not affect this decision.
        if(audioLevel == 0)
            muteMode = true;
        else
            muteMode = false;

        LogBridge.log(
            "AppSetting isShowBadge " + PrefReader.getString(context, "noti_o_badge") + " isPlaySound " + PrefWriter.getString(context, "ring_flag") + " isEnableVibe " + PrefWriter
            .getString(context, "vibe_flag") + " isGroup " + PrefReader.getString(context, "noti_group_flag") + " isAlarmVolume " + audioLevel);

        // No channel exists under this ID yet, so one is built from the preferences and pushId is
        // returned unchanged; noti_channel_id is not written on this path.
        if(currentChannel == null)
        {
            // 기존 채널이 없는 경우
            LogBridge.log("notification initialized");
            NotificationChannel channel = new NotificationChannel(channelId, PushUtils.getAppName(context), NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(shouldShowBadge);
            channel.enableVibration(shouldEnableVibe);
            channel.setLightColor(1);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if(shouldEnableVibe)
            {
                // In an Android vibration pattern the first value is the delay before vibrating
                // and the second the vibration length, so this waits one second and then vibrates
                // for one second.
                channel.setVibrationPattern(new long[]{1000, 1000});
            }

            // Sound is attached only when the preference allows it and the notification stream is
            // above zero; the existing-channel path compares against this same expression.
            if(shouldPlaySound && !muteMode)
            {
                Uri notiSound;
                try
                {
                    // A resource ID of 0 or less means no custom sound; the throw sends that case
                    // into the catch, which picks the default notification sound.
                    int resId = PushUtils.getNotiSoundResId(context);
                    if(resId > 0)
                    {
                        notiSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
                    }
                    else
                    {
                        throw (new Exception("default ringtone is set"));
                    }
                    LogBridge.log("notiSound " + resId + " uri " + notiSound.toString());

                }
                catch(Exception e)
                {
                    notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    LogBridge.error(e.getMessage());
                }
                channel.setSound(notiSound, (new AudioAttributes.Builder()).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                LogBridge.log("setChannelSound ring with initialize notichannel");
            }
            else
            {
                // Clearing the sound is what makes the channel silent, because a new channel
                // otherwise gets the default notification sound.
                channel.setSound(null, null);
                LogBridge.log("setChannelSound muted with initialize notichannel");
            }
            // 그룹 설정이 되어 있는경우 그룹을 생성.
            if(shouldGroup)
            {
                // The group shares the channel's ID, which is what lets the mismatch path below
                // delete it by that same ID.
                NotificationChannelGroup group = new NotificationChannelGroup(channelId, "com.tms.sdk.notification_type");
                notificationManager.createNotificationChannelGroup(group);
                // The group exists and is set before the channel is created, so the channel joins it.
                channel.setGroup(channelId);
            }
            notificationManager.createNotificationChannel(channel);
            channelId = pushId;
        }
        else
        {
            //기존 채널이 있는 경우
            LogBridge.log("notification is exist");
            // The stored channel's current settings are read back so they can be compared with the
            // wanted ones.
            boolean existShowBadge = currentChannel.canShowBadge();
            boolean existPlaySound = false;
            if(currentChannel.getSound() != null)
            {
                Uri notiSound;
                int resId = PushUtils.getNotiSoundResId(context);
                if(resId > 0)
                {
                    notiSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
                }
                else
                {
                    notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                LogBridge.log("channel : " + currentChannel.getSound().toString() + " set : " + notiSound.toString());
                // 채널에 사운드가 있으면 설정된 사운드와 같은지와 관계없이 사운드 사용으로 본다.
                existPlaySound = true;
            }
            boolean existEnableVibe = currentChannel.shouldVibrate();
            boolean existGroup = false;
            // Any channel group of the app counts here, not only the group named after this
            // channel.
            List<NotificationChannelGroup> notificationChannelGroups = notificationManager.getNotificationChannelGroups();
            if(notificationChannelGroups.size() > 0)
                existGroup = true;

            LogBridge
                .log("ChannelSetting isShowBadge " + ((existShowBadge) ? "Y" : "N") + " isPlaySound " + ((existPlaySound) ? "Y" : "N") + " isEnableVibe " + ((existEnableVibe) ? "Y" : "N") +
                     " isGroupOnChannel " + ((existGroup) ? "Y" : "N"));
            // A difference in any of the four settings forces a new channel, because the platform
            // does not let an app change the sound or vibration of a channel that already exists.
            if(!(shouldShowBadge == existShowBadge && (shouldPlaySound && !muteMode) == existPlaySound && shouldEnableVibe == existEnableVibe && shouldGroup == existGroup))
            {
                LogBridge.log("notification setting is not matched");
                // The old channel is removed, and a group with the same ID as well when any group
                // exists, before the replacement is built.
                notificationManager.deleteNotificationChannel(channelId);
                if(existGroup)
                    notificationManager.deleteNotificationChannelGroup(channelId);

                // The new ID is the old one plus one: "0" becomes "1" and "5" becomes "6"; a
                // non-numeric ID fails to parse, leaves 0 and gives "1". A fresh ID is used
                // because a deleted channel recreated under the same ID gets its old settings
                // back.
                int channelNumber = 0;
                try
                {
                    channelNumber = Integer.parseInt(channelId);
                }
                catch(Exception e)
                {
                    LogBridge.log("currentChannel parsing " + e.getMessage());
                }
                channelNumber += 1;
                String newchannelString = channelNumber + "";

                LogBridge.log("newchannelString : " + newchannelString);

                // Built with the same settings and rules as on the first-creation path, under the
                // new ID.
                NotificationChannel newChannel = new NotificationChannel(newchannelString, PushUtils.getAppName(context), NotificationManager.IMPORTANCE_HIGH);
                newChannel.setShowBadge(shouldShowBadge);
                newChannel.enableVibration(shouldEnableVibe);
                newChannel.setLightColor(1);
                newChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                newChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if(shouldEnableVibe)
                {
                    newChannel.setVibrationPattern(new long[]{1000, 1000});
                }
                if(shouldPlaySound && !muteMode)
                {
                    Uri notiShortSound;
                    try
                    {
                        int resId2 = PushUtils.getNotiSoundResId(context);
                        if(resId2 > 0)
                        {
                            notiShortSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId2);
                        }
                        else
                        {
                            throw new Exception("default ringtone is set");
                        }
                        LogBridge.log("notiSound " + resId2 + " uri " + notiShortSound.toString());

                    }
                    catch(Exception e)
                    {
                        notiShortSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        LogBridge.error(e.getMessage());
                    }
                    newChannel.setSound(notiShortSound, (new AudioAttributes.Builder()).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                    LogBridge.log("setChannelSound ring with initialize notichannel");
                }
                else
                {
                    newChannel.setSound(null, null);
                    LogBridge.log("setChannelSound muted with initialize notichannel");
                }
                if(shouldGroup)
                {
                    // As on first creation, the group has the channel's ID, so a later mismatch
                    // deletes it together with the channel.
                    NotificationChannelGroup newgroup = new NotificationChannelGroup(newchannelString, "com.tms.sdk.notification_type");
                    notificationManager.createNotificationChannelGroup(newgroup);
                    newChannel.setGroup(newchannelString);
                }
                notificationManager.createNotificationChannel(newChannel);

                // Saving the new ID makes the next push, and updateGroupSummary for this push,
                // start from this channel rather than the deleted one.
                PrefWriter.putString(context, "noti_channel_id", newchannelString);

                channelId = newchannelString;
            } // else -> 그냥 미리 설정된 채널로 진행.
        }

        // Either pushId unchanged or the newly created ID; callers bind their notification builder
        // to whatever comes back.
        return channelId;
    }

    /**
     * Returns true only when the OS version check passes and notiImg is non-empty and contains
     * "http" anywhere; each failing check throws into the catch, which logs the reason and returns
     * false.
     */
    private boolean isImagePush(Bundle data)
    {
        try
        {
            if(!DisplayUtils.isSupportedOsVersion())
                throw new Exception("wrong os version");
            String notiImg = data.getString("notiImg");
            LogBridge.debug("notiImg:" + notiImg);
            if(notiImg == null || "".equals(notiImg) || notiImg.indexOf("http") == -1)
            {
                throw new Exception("no image type");
            }
            return true;
        }
        catch(Exception e)
        {
            LogBridge.error("isImagePush:" + e.getMessage());
            return false;
        }
    }

    /**
     * Decides whether the popup may start now; it returns false at once while the keyguard is
     * locked, and otherwise judges by the name of the process on top.
     */
    @SuppressLint("DefaultLocale") private boolean isAppOnTop(Context context)
    {
        boolean locked = false;
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // inKeyguardRestrictedInputMode is deprecated from API 28, so newer versions ask
        // isKeyguardLocked instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {

            if(km.isKeyguardLocked())
                locked = true;
            else
                locked = false;
        }
        else
        {

            if(km.inKeyguardRestrictedInputMode())
                locked = true;
            else
                locked = false;
        }
        if(locked)
        {
            LogBridge.log("screen is locked");
            return false;
        }
        else
        {
            LogBridge.log("screen is unlocked");
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            /*
			 * getRunningTasks 함수가 API 21에서 deprecated 되어 추가.
			 * */
        String currentPkgName;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Takes the first process of foreground importance whose processState field, read by
            // reflection, passes the check below; its processName stands in for the package name
            // in the comparisons that follow.
            ActivityManager.RunningAppProcessInfo currentInfo = null;
            Field field = null;
            try
            {
                field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            }
            catch(NoSuchFieldException e)
            {
                LogBridge.error(e.getMessage());
            }
            List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo app : appList)
            {
                if(app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    Integer stateCode = null;

                    try
                    {
                        stateCode = field.getInt(app);
                    }
                    catch(IllegalAccessException e)
                    {
                        LogBridge.error(e.getMessage());
                    }
                    catch(IllegalArgumentException e)
                    {
                        LogBridge.error(e.getMessage());
                    }

                    // 2: 최상위(top) 프로세스 상태
                    if(stateCode != null && stateCode == 2)
                    {
                        currentInfo = app;
                        break;
                    }
                }
            }
            // When no process matches, the name is empty, and an empty name leads to false on both
            // branches below.
            if(currentInfo != null)
                currentPkgName = currentInfo.processName;
            else
                currentPkgName = "";
        }
        else
        {
            // Before Lollipop the first of up to ten running tasks is the top one, and its top
            // activity's package is used.
            currentPkgName = am.getRunningTasks(10).get(0).topActivity.getPackageName();
        }
        LogBridge.error("TOP Activity : " + currentPkgName);

        // With this flag "Y", names containing "launcher" or "locker", three fixed package names
        // and this app all count as on top; otherwise only this app does. Example: a process named
        // with "launcher" gives true with the flag set and false without it.
        if("Y".equals(PrefReader.getString(context, "push_popup_showing_flag")))
        {
            if(currentPkgName.toLowerCase().indexOf("launcher") == -1 && currentPkgName.toLowerCase().indexOf("locker") == -1)
            {
                if(currentPkgName.equals("com.google.android.googlequicksearchbox") ||
                   currentPkgName.equals("com.cashslide") ||
                   currentPkgName.equals("com.kakao.home"))
                    return true;
            }
            else
                return true;
            if(currentPkgName.equals(context.getPackageName()))
                return true;
        }
        else
        {
            if(currentPkgName.equals(context.getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * Builds the broadcast PendingIntent fired when the notification is tapped; the intent carries
     * every extra of the push.
     */
    private PendingIntent createContentIntent(Context context, Bundle pushData, int notificationId)
    {
        // 리시버 설정
        String innerAction = PrefReader.getString(context, "noti_receiver");
        // An unset noti_receiver falls back to the default action.
        if(innerAction == null)
            innerAction = "com.tms.sdk.notification";

        // 리시버 클래스 설정
        Intent notiIntent = null;
        String receiverClass = PrefReader.getString(context, "noti_receiver_class");
        // An explicit receiver class from preferences is used when it loads;
        // ClassNotFoundException leaves notiIntent null so the implicit intent below is built
        // instead.
        if(receiverClass != null)
        {
            Class<?> receiverCls = null;
            try
            {
                receiverCls = Class.forName(receiverClass);
                notiIntent = new Intent(context, receiverCls).putExtras(pushData);
                if(innerAction != null)
                {
                    notiIntent.setAction(innerAction);
                }
            }
            catch(ClassNotFoundException e)
            {
                LogBridge.error(e.getMessage());
            }
        }

        if(notiIntent == null)
        {
            LogBridge.log("innerIntent == null");

            String action;
            if(innerAction != null)
                action = innerAction;
            else
                action = "com.tms.sdk.notification";
            // The implicit intent is limited to this app's package, so only the app's own
            // receivers get it.
            notiIntent = new Intent(action).putExtras(pushData);
            notiIntent.setPackage(context.getPackageName());
        }
        if(notiIntent == null)
            return null;

        PendingIntent pendingIntent;

        // With grouping on N and later the notification ID is the request code, so each grouped
        // notification keeps its own PendingIntent and extras. Otherwise all use request code 0,
        // share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with each new push.
        // FLAG_IMMUTABLE is set everywhere, which API 31 and later require.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if("Y".equals(PrefReader.getString(context, "noti_group_flag")))
                pendingIntent = PendingIntent.getBroadcast(context, notificationId, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else
                pendingIntent = PendingIntent.getBroadcast(context, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
            pendingIntent = PendingIntent.getBroadcast(context, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * Runs once per push, after any image load. It is synchronized on the receiver like the other
     * handlers, so an image-loader callback cannot run it alongside another handler call on the
     * same instance.
     */
    private synchronized void handleMessage(Context context, Intent intent)
    {

        Bundle pushData = intent.getExtras();

        PushSdk.init(context);

        PushMessage data = new PushMessage(pushData);
        LogBridge.debug(data.toString());
        // A push missing its id, title, message or type is never shown; if the SDK's force-start
        // option is "Y", the MQTT service is started with the force action instead.
        if(StringUtils.isEmpty(data.msgId) || StringUtils.isEmpty(data.title) || StringUtils.isEmpty(data.message) || StringUtils.isEmpty(data.type))
        {
            String logMsg = "msgId or notiTitle or notiMsg or msgType is null";
            LogBridge.debug(logMsg);
            String mqttRestartOption = PushUtils.isForceMqttStart(context);
            if(mqttRestartOption.equals("Y"))
            {
                Intent mqttIntent = new Intent(context, MqttService.class);
                mqttIntent.setAction("MQTT.FORCE_START");
                context.startService(mqttIntent);
            }
            return;
        }

        //푸시 클래스 설정.
        Intent innerIntent = null;
        // The app's own push receiver class, if one is set and loads, gets the push as an explicit
        // broadcast; otherwise an implicit broadcast with the push action is built.
        String receiverClass = PrefReader.getString(context, "push_receiver_class");
        if(receiverClass != null)
        {
            Class<?> receiverCls = null;
            try
            {
                receiverCls = Class.forName(receiverClass);
                innerIntent = new Intent(context, receiverCls).putExtras(pushData);
                innerIntent.setAction("com.tms.sdk.push");
            }
            catch(ClassNotFoundException e)
            {
                LogBridge.error(e.getMessage());
            }
        }

        if(innerIntent == null)
        {
            innerIntent = new Intent("com.tms.sdk.push").putExtras(pushData);
        }
        if(innerIntent != null)
        {
            // Category and package both limit the broadcast to this app. It is sent before the
            // duplicate check, so the app also gets repeated deliveries.
            innerIntent.addCategory(context.getPackageName());
            innerIntent.setPackage(context.getPackageName());
            context.sendBroadcast(innerIntent);
        }

        /** --------------------------- 푸시 메세지 처리 --------------------------- **/

        // 1. 푸시 중복 체크
        PushDatabase pushDbHelper = PushDatabase.getInstance(context);
        // Duplicates are found by msgId in the local database; a stored record means the push was
        // already handled, and nothing more is shown.
        PushRecord model = pushDbHelper.getPushRecord(data.msgId);
        if(model != null && model.msgId.equals(data.msgId))
        { // 이미 받음.
            LogBridge.debug("already exist msg");
            return;
        }

        // 2. DB 저장
        model = new PushRecord();
        // The record is saved before any display step, so a push held back below by noti_flag or
        // do-not-disturb still counts as received and a later redelivery is ignored.
        model.notiFlag = "N";
        model.popupFlag = "N";
        model.expireTime = "999999";
        model.retryCount = "0";
        model.msgId = data.msgId;
        pushDbHelper.insertPushRecord(model);

        LogBridge.debug("NOTI FLAG : " + PrefWriter.getString(context, "noti_flag"));

        // Notifications are on when noti_flag is "Y" or unset; any other value skips both the
        // notification and the popup, though the push is already stored and rebroadcast.
        if("Y".equals(PrefWriter.getString(context, "noti_flag")) || StringUtils.isEmpty(PrefWriter.getString(context, "noti_flag")))
        {
            // 화면깨우기 wakelock +
            // ----------------------Screen Wake Setting----------------------//
            if("Y".equals(PrefReader.getString(context, "screen_wakeup_flag")))
            {
                // A new lock is made for each push but acquired only when the screen is off;
                // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken.
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                int flags = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
                wakeLock = powerManager.newWakeLock(flags, "Tag");
                if(!powerManager.isScreenOn())
                {
                    wakeLock.acquire();
                    handler.postDelayed(releaseWakeLockTask, 30000);
                }
            }
            // 화면깨우기 wakelock -
            // ----------------------Screen Wake Setting----------------------//

            LogBridge.debug("version code :" + Build.VERSION.SDK_INT);

            // DoNotDisturb 설정 -
            if(PrefWriter.getString(context, "do_not_disturb_flag").equals("Y"))
            { // 방해금지시간(Alarm)이 설정되었을 때.
                boolean isTimeBlocked = false;
                // The value is read as four two-digit fields, HHmmHHmm: start hour, start minute,
                // end hour and end minute. A short or non-numeric value throws, the catch leaves
                // isTimeBlocked false, and the push is shown.
                String alarmTimeString = PrefWriter.getString(context, "do_not_disturb_time");
                try
                {
                    int startHour = Integer.parseInt(alarmTimeString.substring(0, 2));
                    int startMinute = Integer.parseInt(alarmTimeString.substring(2, 4));
                    int endHour = Integer.parseInt(alarmTimeString.substring(4, 6));
                    int endMinute = Integer.parseInt(alarmTimeString.substring(6, 8));

                    Date now = new Date();
                    Calendar cal = GregorianCalendar.getInstance();
                    cal.setTime(now);
                    int nowHour = cal.get(Calendar.HOUR_OF_DAY);
                    int nowMinute = cal.get(Calendar.MINUTE);

                    int startTime = startHour * 60 + startMinute;
                    int nowTime = nowHour * 60 + nowMinute;
                    int endTime;

                    // An end hour before the start hour marks a window past midnight, so the end
                    // moves into the next day. Example "22000700": start 1320, end 31*60 = 1860.
                    // At 23:30 now is 1410, inside. At 06:00 now is 360, below the start, so it
                    // becomes 30*60 = 1800, inside. At 08:00 it becomes 1920, outside.
                    if(startHour > endHour)
                    {
                        endHour += 24;
                    }
                    // In an overnight window a time before the start is moved into the next day.
                    if(nowTime < startTime && endHour >= 24)
                    {
                        nowHour += 24;
                    }
                    endTime = endHour * 60 + endMinute;
                    nowTime = nowHour * 60 + nowMinute;
                    // Both ends are inclusive, so a push in the exact end minute is still blocked.
                    if(nowTime >= startTime && nowTime <= endTime)
                    {
                        isTimeBlocked = true;
                    }
                    else
                    {
                        isTimeBlocked = false;
                    }

                    LogBridge.debug(
                        "doNotDisturbTime = " + alarmTimeString + " parsed->" + startHour + ":" + startMinute + "~" + endHour + ":" + endMinute + " currentTime" + nowHour + ":" + nowMinute);

                }
                catch(Exception e)
                {
                    LogBridge.error(e.getMessage());
                }
                LogBridge.debug((isTimeBlocked) ? "DoNotDisturbTime Y" : "DoNotDisturbTime N");
                // A blocked push gets neither notification nor popup but stays recorded, so it
                // will not be shown on redelivery either.
                if(isTimeBlocked)
                    return;
            }
            // 방해금지 시간 처리 종료.

            showNotification(context, pushData);
            LogBridge.debug("ALERT FLAG : " + PrefWriter.getString(context, "alert_flag"));
            // The popup needs alert_flag "Y" or unset; any other value stops after the
            // notification.
            if(!("Y".equals(PrefWriter.getString(context, "alert_flag"))) && !StringUtils.isEmpty(PrefWriter.getString(context, "alert_flag")))
                return;

            showPopup(context, pushData);
        }
    }

    /**
     * Reads the image state that handleWithImage left for this push, so it must run after the
     * loader callback has set it.
     */
    private synchronized void showNotification(Context context, Bundle pushData)
    {
        LogBridge.debug("showNotification");
        LogBridge.debug("Push Image State ->" + isImageLoadComplete);
        if(isImageLoadComplete)
            showBigPictureNotification(context, pushData);
        else
            showTextNotification(context, pushData);
    }

    /**
     * Posts the notification with mPushImage as a big picture. It follows the same channel, sound,
     * icon, vibration and posting steps as showTextNotification, except that a configured default
     * message replaces the body text.
     */
    @SuppressLint("NewApi") private synchronized void showBigPictureNotification(final Context context, final Bundle pushData)
    {
        // 기기의 사운드 설정
        AudioManager am;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();

        LogBridge.debug("showNotificationImageStyle");

        PushMessage data = new PushMessage(pushData);

        // 기본 Notification Id 생성
        int NOTIFICATION_ID = nextNotificationId();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel ID defaults to "0" when none is saved; prepareChannel may return a new one
        // instead.
        String channelId = PrefWriter.getString(context, "noti_channel_id");
        if(StringUtils.isEmpty(channelId))
            channelId = "0";

        Notification.Builder builder;
        // Channels are used only when both the device and the app's target SDK are above API 25;
        // otherwise the older builder is used, and the badge number comes from the database count.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && PushUtils.getTargetSdkVersion(context) > Build.VERSION_CODES.N_MR1)
        {
            String nChannelId = prepareChannel(context, mNotificationManager, channelId);
            builder = new Notification.Builder(context, nChannelId);
            builder.setNumber(0);
        }
        else
        {
            builder = new Notification.Builder(context);
            builder.setNumber(PushDatabase.getInstance(context).getBadgeCount());
        }
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int notiInitialLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        final int ringInitialLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);

        LogBridge.debug("noti => " + notiInitialLevel);

        // Sound is set only in normal ringer mode, with ring_flag "Y" or unset, and with a
        // notification volume above zero.
        if(ringerMode == AudioManager.RINGER_MODE_NORMAL) // 기기 사운드 설정이 소리모드이면
        {
            if("Y".equals(PrefWriter.getString(context, "ring_flag")) || StringUtils.isEmpty(PrefWriter.getString(context, "ring_flag")))
            {
                if(notiInitialLevel == 0)
                { // 무음일 경우 소리를 설정하지 않음.
                }
                else
                { // 알림 볼륨이 1이라도 있을경우.
                    try
                    {
                        if(notiInitialLevel == 0)
                        {
                            notiInitialLevel = 1;
                        }

                        // The ring stream is raised to the notification volume and restored by a
                        // Timer thread 3000 ms later. Example: notification volume 5 and ring
                        // volume 2 give ring 5, then ring 2 again after three seconds.
                        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, notiInitialLevel, 0); // 벨 볼륨적용.

                        // A positive resource ID selects the app's sound as an android.resource
                        // URI, and anything else the default notification sound. On a
                        // channel-based build the channel's own sound applies instead.
                        int notiSound = PushUtils.getNotiSoundResId(context);
                        LogBridge.log("notiSound : " + notiSound);

                        if(notiSound > 0)
                            builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + notiSound));
                        else
                            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                        final Timer restoreTimer = new Timer();
                        TimerTask task = new TimerTask()
                        {
                            @Override public void run()
                            {
                                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, ringInitialLevel, 0); // 원래 벨 볼륨으로 복구하기 위해서.
                                restoreTimer.cancel();
                            }
                        };
                        restoreTimer.schedule(task, 3000);
                    }
                    catch(Exception e)
                    {
                        LogBridge.error(e.getMessage());
                    }
                }
            }
            else
                LogBridge.log("ring flag N");
        }

        String mMessage;
        // A non-empty default message from PushUtils replaces the push text in the body, while the
        // ticker and summary still carry the real message.
        if(StringUtils.isEmpty(PushUtils.getDefaultMsg(context)))
        { // 기본 문자열이 설정되지 않았는가?
            // 기본문자열이 없을 경우... 실제 푸시 메시지를 붙입니다.
            mMessage = data.message;
        }
        else
        {
            mMessage = PushUtils.getDefaultMsg(context);
        }

        // The notification ID is passed so that grouped notifications get their own PendingIntent.
        builder.setContentIntent(createContentIntent(context, pushData, NOTIFICATION_ID));
        builder.setAutoCancel(true);
        builder.setContentText(mMessage);

        builder.setContentTitle(data.title);
        builder.setTicker(data.message);
        builder.setLights(0xFF00FF00, 1000, 2000);
        builder.setPriority(Notification.PRIORITY_MAX);
        int icon;
        int largeIconRId = 0;
        // From Lollipop a separate small icon, a large icon and an optional accent color are used;
        // before it a single icon serves as the small icon.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            icon = PushUtils.getNotiSmallIconId(context);
            largeIconRId = PushUtils.getNotiIconId(context);
            String colorString = PushUtils.getNotiColor(context);
            if(colorString != null)
                builder.setColor(Color.parseColor(colorString));
        }
        else
        {
            icon = PushUtils.getNotiIconId(context);
        }
        LogBridge.debug("small icon :" + icon);
        // A resource ID of 0 or less leaves that icon unset.
        if(icon > 0)
            builder.setSmallIcon(icon);

        LogBridge.debug("large icon :" + largeIconRId);
        if(largeIconRId > 0)
        {
            Resources res = context.getResources();
            builder.setLargeIcon(BitmapFactory.decodeResource(res, largeIconRId));
        }

        // Vibration follows the same "Y"-or-unset rule as sound; on a channel-based build the
        // channel's vibration setting applies instead of DEFAULT_VIBRATE.
        if("Y".equals(PrefWriter.getString(context, "vibe_flag")) || StringUtils.isEmpty(PrefWriter.getString(context, "vibe_flag")))
        {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            LogBridge.log("vibe flag Y");
        }
        else
        {
            LogBridge.log("vibe flag N");
        }

        // A null image is only logged, and the style is still built with it.
        if(mPushImage == null)
            LogBridge.error("mPushImage is null");

        // The expanded view shows the image with the title, and the message as summary text.
        Notification.BigPictureStyle bigPicture = new Notification.BigPictureStyle(builder);
        bigPicture.bigPicture(mPushImage);
        bigPicture.setBigContentTitle(data.title);
        bigPicture.setSummaryText(data.message);
        builder.setStyle(bigPicture);

        // On O and later, grouping joins the notification to the shared group and refreshes the
        // summary before posting; without grouping every earlier notification of the app is
        // cancelled, so only the newest push stays.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // 그룹 설정
            if("Y".equals(PrefReader.getString(context, "noti_group_flag")))
            {
                builder.setGroup("com.tms.sdk.notification_type");
                updateGroupSummary(context, mNotificationManager);

            }
            else
            {
                mNotificationManager.cancelAll();
            }
            mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        }
        else
        {
            // Before O, grouping is used only from N; otherwise every push is posted under one
            // fixed ID and replaces the previous one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "Y".equals(PrefReader.getString(context, "noti_group_flag")))
            {
                // 그룹 설정
                builder.setGroup("com.tms.sdk.notification_type");
                updateGroupSummary(context, mNotificationManager);
                mNotificationManager.notify(NOTIFICATION_ID, builder.build());
            }
            else
            {
                mNotificationManager.notify(2438256, builder.build());
            }
        }
    }

    // Notification generation
    @SuppressLint("InlinedApi") private synchronized void showTextNotification(Context context, Bundle pushData)
    {
        LogBridge.debug("showNotificationTextStyle");

        // Same flow as showBigPictureNotification, but built with NotificationCompat and always
        // showing the push message as body text.
        PushMessage data = new PushMessage(pushData);

        // 기본 Notification Id 생성
        int NOTIFICATION_ID = nextNotificationId();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 채널 ID 받아오기
        String channelId = PrefWriter.getString(context, "noti_channel_id");
        if(StringUtils.isEmpty(channelId))
            channelId = "0";

        NotificationCompat.Builder builder;
        // prepareChannel runs before the builder exists because the builder is bound to the
        // channel ID it returns.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && PushUtils.getTargetSdkVersion(context) > Build.VERSION_CODES.N_MR1)
        {
            String nChannelId = prepareChannel(context, mNotificationManager, channelId);
            builder = new NotificationCompat.Builder(context, nChannelId);
            builder.setNumber(0);
        }
        else
        {
            builder = new NotificationCompat.Builder(context);
            builder.setNumber(PushDatabase.getInstance(context).getBadgeCount());
        }

        // 기기의 사운드 설정
        AudioManager am;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();

        // 현재 알림, 벨 볼륨을 얻어옴.
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int notiInitialLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        final int ringInitialLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);

        LogBridge.debug("noti => " + notiInitialLevel);

        if(ringerMode == AudioManager.RINGER_MODE_NORMAL) // 기기 사운드 설정이 소리모드이면
        {
            if("Y".equals(PrefWriter.getString(context, "ring_flag")) || StringUtils.isEmpty(PrefWriter.getString(context, "ring_flag")))
            {

                if(notiInitialLevel == 0)
                { // 무음일 경우 소리를 설정하지 않음.
                }
                else
                { // 알림 볼륨이 1이라도 있을경우.
                    try
                    {
                        if(notiInitialLevel == 0)
                        {
                            notiInitialLevel = 1;
                        }

                        // The raised ring volume is put back 3000 ms later by the timer task, as
                        // on the big-picture path.
                        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, notiInitialLevel, 0); // 벨 볼륨적용.

                        int notiSound = PushUtils.getNotiSoundResId(context);
                        LogBridge.log("notiSound : " + notiSound);

                        if(notiSound > 0)
                            builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + notiSound));
                        else
                            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                        final Timer restoreTimer = new Timer();
                        TimerTask task = new TimerTask()
                        {
                            @Override public void run()
                            {
                                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, ringInitialLevel, 0); // 원래 벨 볼륨으로 복구하기 위해서.
                                restoreTimer.cancel();
                            }
                        };
                        restoreTimer.schedule(task, 3000);
                    }
                    catch(Exception e)
                    {
                        LogBridge.error(e.getMessage());
                    }
                }
            }
            else
                LogBridge.log("ring flag N");
        }

        builder.setContentIntent(createContentIntent(context, pushData, NOTIFICATION_ID));
        builder.setAutoCancel(true);
        builder.setContentText(data.message);

        builder.setContentTitle(data.title);
        builder.setTicker(data.message);
        builder.setLights(1, 1000, 2000);
        builder.setPriority(Notification.PRIORITY_MAX);
        int icon, largeIconRId = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            icon = PushUtils.getNotiSmallIconId(context);
            largeIconRId = PushUtils.getNotiIconId(context);
            String colorString = PushUtils.getNotiColor(context);
            if(colorString != null)
                builder.setColor(Color.parseColor(colorString));

        }
        else
        {
            icon = PushUtils.getNotiIconId(context);
        }
        LogBridge.debug("small icon :" + icon);
        if(icon > 0)
            builder.setSmallIcon(icon);

        LogBridge.debug("large icon :" + largeIconRId);
        if(largeIconRId > 0)
        {
            Resources res = context.getResources();
            builder.setLargeIcon(BitmapFactory.decodeResource(res, largeIconRId));
        }

        if("Y".equals(PrefWriter.getString(context, "vibe_flag")) || StringUtils.isEmpty(PrefWriter.getString(context, "vibe_flag")))
        {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            LogBridge.log("vibe flag Y");
        }
        else
        {
            LogBridge.log("vibe flag N");
        }

        LogBridge.debug("BIG_TEXT MODE : " + PrefReader.getString(context, "big_text_mode"));

        // With big_text_mode "Y" the expanded view shows the whole message instead of a single
        // truncated line.
        if("Y".equals(PrefReader.getString(context, "big_text_mode")))
        {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            bigTextStyle.setBigContentTitle(data.title);
            bigTextStyle.bigText(data.message);

            builder.setStyle(bigTextStyle);
        }
        // Posting follows the big-picture rules: group plus summary, or cancelAll, on O and later,
        // and a single fixed ID before N or without grouping.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // 그룹 설정
            if("Y".equals(PrefReader.getString(context, "noti_group_flag")))
            {
                builder.setGroup("com.tms.sdk.notification_type");
                updateGroupSummary(context, mNotificationManager);

            }
            else
            {
                mNotificationManager.cancelAll();
            }
            mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        }
        else
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "Y".equals(PrefReader.getString(context, "noti_group_flag")))
            {
                // 그룹 설정
                builder.setGroup("com.tms.sdk.notification_type");
                updateGroupSummary(context, mNotificationManager);
                mNotificationManager.notify(NOTIFICATION_ID, builder.build());
            }
            else
            {
                mNotificationManager.notify(2438256, builder.build());
            }
        }
    }

    /**
     * Shows either a toast or a popup activity after the notification; any exception is only
     * logged.
     */
    private synchronized void showPopup(Context context, Bundle pushData)
    {

        String popupActivityName;
        try
        {
            PushMessage data = new PushMessage(pushData);
            // Type "T" with popups enabled gives a short toast of the message instead of an
            // activity.
            if(PushUtils.isPopupEnabled(context) && data.type.equals("T"))
            {
                Toast.makeText(context, data.message, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // No configured activity name means no popup; a name that fails to load falls back
                // to PushPopupActivity.
                popupActivityName = PrefReader.getString(context, "push_popup_activity");
                if(StringUtils.isEmpty(popupActivityName))
                    return;
                Class<?> popupActivityClass = PushPopupActivity.class;
                try
                {
                    popupActivityClass = Class.forName(popupActivityName);
                }
                catch(ClassNotFoundException e)
                {
                    LogBridge.error(e.getMessage());
                }

                LogBridge.debug("pushPopupActivity :" + popupActivityName);
                Intent popupIntent = new Intent(context, popupActivityClass);
                // NEW_TASK is needed to start an activity from a receiver context, and NO_HISTORY
                // keeps the popup out of the back stack once the user leaves it.
                popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                popupIntent.putExtras(pushData);

                // With this option the popup starts only when isAppOnTop allows it; without it the
                // popup always starts.
                if(PushUtils.isPopupOnAllScreens(context))
                {
                    if(isAppOnTop(context))
                        context.startActivity(popupIntent);
                }
                else
                {
                    context.startActivity(popupIntent);
                }
            }
        }
        catch(Exception e)
        {
            LogBridge.error(e.getMessage());
        }
    }

    /**
     * getActiveNotifications needs API 23, and callers reach this method only on N and later.
     */
    @TargetApi(Build.VERSION_CODES.M) protected void updateGroupSummary(Context context, NotificationManager manager)
    {
        StatusBarNotification[] activeNotis = manager.getActiveNotifications();
        // The child about to be posted by the caller counts too.
        int activeNotiCount = activeNotis.length + 1;
        for(int i = 0; i < activeNotis.length; i++)
        {
            // The summary itself is excluded from the count.
            if(activeNotis[i].getId() == 1)
            {
                activeNotiCount--;
                break;
            }
        }
        // Examples: no active notifications gives 1, so the summary is cancelled; one child
        // without a summary gives 2; a summary plus one child gives 2+1-1 = 2, so the summary is
        // posted again.
        if(activeNotiCount > 1)
        { // groupSummary를 update
            String channelId = PrefWriter.getString(context, "noti_channel_id");
            // Uses the saved channel ID, which prepareChannel has already updated for this push,
            // or "0" when none is saved.
            NotificationCompat.Builder summary = new NotificationCompat.Builder(context, StringUtils.isEmpty(channelId) ? "0" : channelId);
            summary.setStyle(new NotificationCompat.BigTextStyle());
            summary.setGroup("com.tms.sdk.notification_type");
            summary.setGroupSummary(true);
            summary.setAutoCancel(true);
            int icon = PushUtils.getNotiSmallIconId(context);
            if(icon > 0)
                summary.setSmallIcon(icon);
            // ID 1 is reserved for the summary, so nextNotificationId never gives it to a child
            // notification.
            manager.notify(1, summary.build());
        }
        else
        {
            // summary를 cancel
            manager.cancel(1);
        }
    }

    /**
     * Returns the counter and advances it, skipping 1. The counter starts at 2, so 1 comes up only
     * after the int wraps from MAX_VALUE through the negatives, and the caller then gets 2.
     */
    public int nextNotificationId()
    {
        int next = notificationIdCounter++;
        if(next == 1)
            next = notificationIdCounter++;
        return next;
    }

    /**
     * Brings both delivery paths into one form: when the intent carries a JSON payload in the MQTT
     * message extra, its known keys are copied into plain string extras so that later code reads
     * only the extras.
     */
    @Override public synchronized void onReceive(final Context context, final Intent intent)
    {
        LogBridge.debug("onReceive() -> " + intent.toString());
        try
        {
            // When that extra is absent the parse throws and the catch only logs it, so the intent
            // goes on with its extras as delivered.
            JSONObject json = new JSONObject(intent.getStringExtra("org.mosquitto.android.mqtt.MSG"));
            if(json.has("i"))
                intent.putExtra("i", json.getString("i"));
            if(json.has("notiTitle"))
                intent.putExtra("notiTitle", json.getString("notiTitle"));
            if(json.has("t"))
                intent.putExtra("t", json.getString("t"));
            if(json.has("notiMsg"))
                intent.putExtra("notiMsg", json.getString("notiMsg"));
            if(json.has("message"))
                intent.putExtra("message", json.getString("message"));
            if(json.has("sound"))
                intent.putExtra("sound", json.getString("sound"));
            if(json.has("notiImg"))
                intent.putExtra("notiImg", json.getString("notiImg"));
            if(json.has("d"))
                intent.putExtra("d", json.getString("d"));

        }
        catch(Exception e)
        {
            LogBridge.error(e.getMessage());
        }

        // The action only chooses a log line; both sources, and any other action, go on to
        // handleWithImage.
        if(intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD"))
        {
            String logMsg = "onReceive:receive from private server";
            LogBridge.debug(logMsg);
        }
        else if(intent.getAction().equals("com.google.android.fcm.intent.RECEIVE"))
        {
            String logMsg = "onReceive:receive from GCM";
            LogBridge.debug(logMsg);
        }
        handleWithImage(context, intent);
    }

    /**
     * Image pushes finish asynchronously: handleMessage runs in a loader callback, and each path
     * that handles the push calls pendingResult.finish after it. Other pushes are handled at once
     * inside onReceive.
     */
    private synchronized void handleWithImage(final Context context, final Intent intent)
    {
        Bundle pushData = intent.getExtras();

        if(isImagePush(pushData))
        {
            // The push is handled after onReceive returns, when the image has loaded or failed.
            final PendingResult pendingResult = goAsync();
            try
            {
                // 이미지 요청을 큐에 넣는다.
                RequestQueue mRequestQueue = PushNetwork.getInstance().getQueue();
                // Clearing the queue's cache makes the image load anew for this push. PushNetwork's
                // queue keeps no cache, so this clears nothing there.
                mRequestQueue.getCache().clear();
                // A new BitmapLruCache is made for each push, so no bitmap is reused from an
                // earlier loader.
                ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
                String notiImgUrl = intent.getStringExtra("notiImg");
                mImageLoader.get(notiImgUrl, new ImageLoader.ImageListener()
                {
                    // On a load error the push is still shown, using the text layout.
                    @Override public void onErrorResponse(VolleyError error)
                    {
                        LogBridge.error("onErrorResponse:" + error.getMessage());
                        isImageLoadComplete = false;
                        handleMessage(context, intent);
                        pendingResult.finish();
                    }

                    @Override public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                    {

                        if(response == null)
                        {
                            LogBridge.error("response is null");
                            return;
                        }
                        // The loader answers at once without a bitmap while it fetches the image;
                        // the push waits for the answer that holds it.
                        if(response.getBitmap() == null)
                        {
                            LogBridge.error("bitmap is null");
                            return;
                        }
                        // The flag and the bitmap must both be set before handleMessage, which
                        // reads them through showNotification.
                        isImageLoadComplete = true;
                        mPushImage = response.getBitmap();
                        LogBridge.debug("imageWidth:" + mPushImage.getWidth());
                        handleMessage(context, intent);
                        pendingResult.finish();
                    }
                });
            }
            catch(Exception e)
            {
                // If building or queuing the request throws, the push is handled without an image
                // and the broadcast is finished here.
                LogBridge.error(e.getMessage());
                handleMessage(context, intent);
                pendingResult.finish();
            }
        }
        else
        {
            handleMessage(context, intent);
        }
    }
}
