/*
 * Schedules and posts local notifications. Bound clients send Messages through the Messenger: what
 * 0 adds a "text|delaySeconds|repeat" entry, and what 1 clears all entries. On its first start
 * command the service registers a minute-tick receiver that restarts it if it stops, then launches
 * MessageThread. Once a second, that thread posts a notification for each due entry, then moves
 * the entry a day later or drops it. The entry list is shared between the handler and the thread,
 * and both touch it only while holding its lock.
 */
package com.evrivan.hero;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.ixnovia.forkakao.google.R;

import java.util.ArrayList;

public class ServerPushService extends Service {

    public static ServerPushService s_self = null;
    private MessageThread messageThread = null;
    private MyBroadcastReceiver timeTickReceiver = null;
    private Intent messageIntent = null;
    private PendingIntent messagePendingIntent = null;
    /**
     * Each post gets its own ID starting at 1000, so a later notification does not replace an
     * earlier one.
     */
    private int messageNotificationID = 1000;
    private Notification messageNotification = null;
    private NotificationManager messageNotificationManager = null;

    /**
     * Written by IncomingHandler and read by MessageThread; every access synchronizes on the list
     * itself.
     */
    private ArrayList<PushMsgData> m_PushMsgDataList = new ArrayList<PushMsgData>();

    /**
     * The handler is built while the service is constructed, on the main thread, so client
     * messages are handled there.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    class IncomingHandler extends Handler{
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case 0://添加消息定时处理
                    String param = msg.getData().getString("param");
                    // The pipe is escaped because split takes a regex; for example "Come
                    // back|3600|true" fires an hour from now and then daily.
                    String[] pushMsgArr = param.split("\\|");
                    Log.i("Unity", "param: " + param);
                    for(int i=0;i<pushMsgArr.length;i++){
                        Log.i("Unity", "pushMsgArr: " + String.valueOf(i)+" "+pushMsgArr[i]);
                    }

                    PushMsgData pushMsgData = new PushMsgData();
                    pushMsgData.message = pushMsgArr[0];
                    // The due time is stored as absolute epoch seconds, that is, now plus the
                    // delay.
                    pushMsgData.secondsLater = System.currentTimeMillis() / 1000
                            +Double.parseDouble(pushMsgArr[1]);
                    // A due time already in the past moves one day ahead; with now 1000000 and
                    // delay -600, 999400 becomes 1085800.
                    if (pushMsgData.secondsLater < System.currentTimeMillis() / 1000)
                        pushMsgData.secondsLater += (24*3600);
                    // parseBoolean yields true only for "true" in any letter case; anything else
                    // means a one-off entry.
                    pushMsgData.isRepeatDay = Boolean.parseBoolean(pushMsgArr[2]);
                    synchronized (m_PushMsgDataList) {
                        m_PushMsgDataList.add(pushMsgData);
                    }
                    break;
                case 1://清空消息定时
                    synchronized (m_PushMsgDataList) {
                        m_PushMsgDataList.clear();
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }

        }

    }
    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only by sending Messages to IncomingHandler through this
        // binder.
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags,int startId){
        Log.d("Unity", "ServerPushService onStartCommand");
        // A repeated start command keeps the receiver and polling thread of the first.
        if (messageThread != null)
            return super.onStartCommand(intent,flags,startId);
        //动态注册一个广播接收器
        IntentFilter timerChange = new IntentFilter(Intent.ACTION_TIME_TICK  );
        timeTickReceiver = new MyBroadcastReceiver();
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, so it cannot be
        // declared statically.
        registerReceiver(timeTickReceiver, timerChange);

        messageThread = new MessageThread();
        // isRunning is volatile, so the false written by onDestroy is seen by the polling thread,
        // which then ends its loop.
        messageThread.isRunning = true;
        messageThread.start();

        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public void onDestroy() {
        if (messageThread != null) {
            messageThread.isRunning = false;
            // The receiver is unregistered only when the thread exists, which is exactly when
            // onStartCommand registered it.
            unregisterReceiver(timeTickReceiver);
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void notification(String title, String content) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification.Builder nb = new Notification.Builder(this);

        nb.setSmallIcon(R.drawable.app_icon);
        nb.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon));
        nb.setTicker(title);
        nb.setWhen(System.currentTimeMillis());
        nb.setAutoCancel(true);
        nb.setContentText(content);
        nb.setContentTitle(title);

        Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher category plus these flags make a tap on the notification behave like
        // opening the app from the launcher.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pd = PendingIntent.getActivity(this, 0, intent, 0);
        nb.setContentIntent(pd);

        Notification noti = nb.build();

        nm.notify(messageNotificationID, noti);
        // Incremented after each post so that the next notification uses a fresh ID.
        messageNotificationID++;
        Log.d("ChannelUtils","notificationTest");

    }

    public  String getServerMessage(){
        return "yes";
    }

    class MessageThread extends Thread {
        public volatile boolean isRunning = true;

        public void run() {
            while (isRunning) {
                try {
                    synchronized (m_PushMsgDataList) {//处理消息多线程
                        PushMsgData pushMsg;
                        //遍历数据
                        for (int i=0;i < m_PushMsgDataList.size();i++){
                            pushMsg = m_PushMsgDataList.get(i);
                            if(pushMsg.secondsLater < (System.currentTimeMillis() / 1000))
                            {
                                notification(getResources().getString(R.string.NewMsg), pushMsg.message);
                                if (pushMsg.isRepeatDay)
                                    pushMsg.secondsLater += 24*3600;//加一天
                                else
                                    m_PushMsgDataList.remove(i--);//删除
                            }
                        }
                    }
                    // Sleeping outside the lock lets the handler add or clear entries between
                    // passes, so a notification can fire up to about a second late.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // A failure is printed and the loop goes on to the next pass.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * secondsLater holds an absolute epoch-second due time, not a delay, despite its name.
     */
    class PushMsgData{
        String message;
        double secondsLater;
        boolean isRepeatDay;
    }
}
