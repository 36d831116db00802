/*
 * Hosts the Unity player as its content view, forwards each life-cycle callback to GameSDK, starts
 * and binds the push service, fetches a GCM token in the background, and runs Google sign-in for
 * Unity. Unity's push requests go through sendToPushService. Before the binding connects, they
 * queue in s_pendingPush. onServiceConnected sends them, in order, under the same lock. onCreate
 * sets up a time-tick receiver and the binding, and onDestroy undoes both. Sign-in results go back
 * to Unity as UnitySendMessage calls to "CoroutineHost".
 */
package com.evrivan.hero;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.evrivan.hero.sdk.GameSDK;
import com.evrivan.hero.util.ChannelUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.ixnovia.forkakao.google.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: shows the Unity player, hands the activity's life cycle to GameSDK, and
 * joins GCM, the push service and Google sign-in.
 */
public class UnityPlayerNativeActivity extends Activity {
    private static final String TAG = "Unity";

    /**
     * Null until the first onCreate, then the most recently created instance; KakaoSDKAdapter
     * takes its application context from here.
     */
    public static Activity m_CurrentActivity = null;

    /** The push service's Messenger, once bound. */
    private static Messenger s_pushMessenger = null;
    /** Unity's push requests made before the service is bound; sent once it is. */
    private static final List<Message> s_pendingPush = new ArrayList<Message>();

    private UnityPlayer mUnityPlayer;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must use this same
     * instance.
     */
    private MyBroadcastReceiver mTimeTickReceiver;

    /**
     * On disconnect the messenger is nulled, so later requests queue again until a new connection
     * arrives.
     */
    private final ServiceConnection mPushConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "ServerPushService connected");
            // Takes the lock that sendToPushService uses, so no request can slip in between
            // setting the messenger and flushing the queue.
            synchronized (s_pendingPush) {
                s_pushMessenger = new Messenger(service);
                for (Message msg : s_pendingPush) {
                    // The lock is reentrant and s_pushMessenger is already set, so each message
                    // goes straight to send. If the messenger were set after the loop, each
                    // message would be added back to the list being iterated.
                    sendToPushService(msg);
                }
                // Cleared after the loop rather than during it, which iterating the list forbids.
                s_pendingPush.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (s_pendingPush) {
                s_pushMessenger = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, before GameSDK or the Kakao adapter can ask for the current activity.
        m_CurrentActivity = this;

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);

        // Hands GameSDK this activity and a ChannelUtils, which carries out Play billing
        // purchases.
        GameSDK.setCurrentActivity(this, new ChannelUtils());

        Intent pushIntent = new Intent(this, ServerPushService.class);
        // Started as well as bound, so unbinding alone in onDestroy does not stop the service.
        startService(pushIntent);
        bindService(pushIntent, mPushConnection, BIND_AUTO_CREATE);

        // Restarts the push service on each minute's tick if it has stopped.
        mTimeTickReceiver = new MyBroadcastReceiver();
        // ACTION_TIME_TICK can only be received by a receiver registered at run time, not through
        // the manifest.
        registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        requestGcmToken();
    }

    /**
     * Gets the GCM token off the main thread, then hands it and GcmPubSub to GameSDK on the main
     * thread.
     */
    private void requestGcmToken() {
        // Read on the main thread, before the task starts.
        final String senderId = getString(R.string.gcm_project_number);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // getToken blocks on the network, which is why it runs in doInBackground.
                return InstanceID.getInstance(getApplicationContext()).getToken(senderId, "GCM");
            }

            @Override
            protected void onPostExecute(String token) {
                Log.d("GCM", "gcmToken:" + token);
                // Assigned on the main thread in onPostExecute; until then GameSDK keeps whatever
                // value it already had.
                GameSDK.gcmToken = token;
                GameSDK.gcmPubsub = GcmPubSub.getInstance(getApplicationContext());
            }
        }.execute();
    }

    /**
     * Called by Unity: schedules a notification, param being "message|delaySeconds|repeatDaily",
     * e.g. "Come back!|3600|true".
     */
    public static void addPushMessage(String param) {
        // The request kind is carried in what: 0 adds a notification here, and 1 clears them in
        // clearPushMessages.
        Message msg = Message.obtain(null, 0);
        Bundle bundle = new Bundle();
        // The string is passed unparsed; splitting it at "|" is up to the service.
        bundle.putString("param", param);
        msg.setData(bundle);
        sendToPushService(msg);
    }

    /** Called by Unity: clears every scheduled notification. */
    public static void clearPushMessages() {
        sendToPushService(Message.obtain(null, 1));
    }

    /** Unity may call before the binding is made: the request then waits for it. */
    private static void sendToPushService(Message msg) {
        synchronized (s_pendingPush) {
            // The message waits in the list, with no size limit, until onServiceConnected flushes
            // it.
            if (s_pushMessenger == null) {
                s_pendingPush.add(msg);
                return;
            }
            try {
                s_pushMessenger.send(msg);
            } catch (RemoteException e) {
                // A failed send is logged and dropped, not queued again.
                Log.e(TAG, "ServerPushService send failed", e);
            }
        }
    }

    /** Google sign-in. nativeGoogleLoginCallback: "0 <id> <email>" when signed in, else "1". */
    public void startLogin() {
        GoogleSignIn.signIn(this, new GoogleSignIn.SignInCallback() {
            @Override
            public void onSignedIn(GoogleSignInAccount account) {
                UnityPlayer.UnitySendMessage("CoroutineHost", "nativeGoogleLoginCallback",
                        "0 " + account.getId() + " " + account.getEmail());
            }

            @Override
            public void onSignInFailed() {
                UnityPlayer.UnitySendMessage("CoroutineHost", "nativeGoogleLoginCallback", "1");
            }
        });
    }

    /** Google sign-out. nativeGoogleLogoutCallback: "0". */
    public void logOut() {
        GoogleSignIn.signOut();
        // Reports "0" right after signOut, without waiting on any result.
        UnityPlayer.UnitySendMessage("CoroutineHost", "nativeGoogleLogoutCallback", "0");
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSDK.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameSDK.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameSDK.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameSDK.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameSDK.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in the reverse order of onCreate: GameSDK, then the receiver, then the
        // binding, with super last.
        GameSDK.onDestroy();
        unregisterReceiver(mTimeTickReceiver);
        // onServiceDisconnected is not called on unbind, so s_pushMessenger stays set; Game.fresh
        // resets it.
        unbindService(mPushConnection);
        super.onDestroy();
    }
}
