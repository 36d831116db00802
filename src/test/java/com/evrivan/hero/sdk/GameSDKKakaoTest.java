/*
 * Exercises the Kakao side of GameSDK the way Unity scripts call it, always after Game.start. Each
 * call's work is drained with idle(), and results are read back as the strings GameSDK sent to
 * named Unity callbacks through Game.unity, which returns every string sent to that callback so
 * far, in order. KakaoServiceState holds what the Kakao calls answer: tests set the account,
 * friend lists, profile and failure codes on it beforehand, then read back the messages sent.
 * signedIn and friendsFetched build the two shared starting states.
 */
package com.evrivan.hero.sdk;

import static com.evrivan.hero.Game.idle;
import static com.evrivan.hero.Game.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrivan.hero.Game;
import com.kakao.auth.KakaoServiceState;
import com.kakao.auth.KakaoServiceState.Account;
import com.kakao.auth.KakaoServiceState.SentMessage;
import com.kakao.auth.Session;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.response.KakaoTalkProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The Kakao half of GameSDK, called as the Unity scripts call it after the game started. */
@RunWith(RobolectricTestRunner.class)
public class GameSDKKakaoTest {
    /**
     * Fields map in order onto the JSON keys checked later: uuid, user id, service user id, app
     * registration, nickname, thumbnail, talk OS and message permission; the first friend is
     * registered and allowed, the second neither.
     */
    private static final FriendInfo ANN =
            new FriendInfo("u1", 11, 111, true, "Ann", "http://t/1.png", "android", true);
    private static final FriendInfo BO =
            new FriendInfo("u2", 12, 112, false, "Bo", "http://t/2.png", "ios", false);

    /** Starts the game with a signed-up account 42 and calls init(), which opens the session. */
    private static void signedIn() throws Exception {
        Game.start();
        KakaoServiceState.setAccount(new Account(42, true));
        // The account is set before init, so init finds it and opens the session without login
        // being called.
        GameSDK.init();
        idle();
    }

    /** Signed in, with Ann and Bo playing and Bo invitable; GameSDK has fetched both lists. */
    private static void friendsFetched() throws Exception {
        signedIn();
        KakaoServiceState.setRegisteredFriends(Arrays.asList(ANN, BO));
        KakaoServiceState.setInvitableFriends(Arrays.asList(BO));
        // Both requests are made before idling, so both callbacks are queued by the single idle.
        GameSDK.getRegisteredFriend();
        GameSDK.getInvitableFriends();
        idle();
    }

    @Test
    public void initOpensTheSessionImplicitly() throws Exception {
        signedIn();
        assertTrue(Session.getCurrentSession().isOpened());
        List<String> login = unity("nativeLoginCallback");
        assertEquals(1, login.size());
        // The line is space-separated: result 0, the user id, the message-block flag, the id
        // again, the access and refresh tokens, then the app key.
        assertEquals("0 42 false 42 " + Session.getCurrentSession().getAccessToken() + " "
                + Session.getCurrentSession().getRefreshToken() + " kakao-app-key-placeholder",
                login.get(0));

        Session.getCurrentSession().close();
        // With the session closed and the profile lookup failing with -1, login reports 1 as the
        // second login line.
        KakaoServiceState.setMeFailure(-1);
        GameSDK.login();
        idle();
        assertEquals("1", unity("nativeLoginCallback").get(1));
    }

    @Test
    public void loginSignsUpThenOpensDirectlyOrThroughTheChooser() throws Exception {
        Game.start();
        GameSDK.init();
        idle();
        // Account 7 is not yet signed up; login must sign it up, report a message block of false
        // and log in, and with no Kakao app installed no chooser dialog appears.
        KakaoServiceState.setAccount(new Account(7, false));
        GameSDK.login();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(KakaoServiceState.getAccount().signedUp);
        assertEquals(Arrays.asList("false"), unity("nativeMessageBlock"));
        assertTrue(unity("nativeLoginCallback").get(0).startsWith("0 7 false 7 "));

        // Installing both apps makes the next login show a chooser: one entry per app, another
        // account, then Cancel.
        for (String app : new String[] {"com.kakao.talk", "com.kakao.story"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Session.getCurrentSession().close();
        GameSDK.login();
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // A device shows the dialog only with its activity's window token.
        assertNotNull(chooser.getWindow().getAttributes().token);
        ListAdapter items = chooser.getListView().getAdapter();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++) {
            labels.add(((TextView) items.getView(i, null, chooser.getListView())).getText()
                    .toString());
        }
        assertEquals(Arrays.asList("Log in with KakaoTalk", "Log in with KakaoStory",
                "Log in with another Kakao account", "Cancel"), labels);
        assertFalse(Session.getCurrentSession().isOpened());
        // Picking item 0 logs in; the session opens only after the click, which adds the second
        // login line.
        shadowOf(chooser).clickOnItem(0);
        idle();
        assertTrue(Session.getCurrentSession().isOpened());
        assertEquals(2, unity("nativeLoginCallback").size());
    }

    @Test
    public void logoutAndUnlinkAnswerZero() throws Exception {
        signedIn();
        // Logout closes the session, and unlink afterwards is still answered with 0.
        GameSDK.logout();
        idle();
        assertFalse(Session.getCurrentSession().isOpened());
        GameSDK.unlink();
        idle();
        assertEquals(Arrays.asList("0"), unity("nativeLogoutCallback"));
        assertEquals(Arrays.asList("0"), unity("nativeUnlinkCallback"));
    }

    @Test
    public void friendListsGoToUnityAsJson() throws Exception {
        friendsFetched();
        // All values are strings, booleans written as "1" or "0", and the comparison is exact, so
        // spacing and key order matter.
        String ann = "{ \"uuid\" : \"u1\", \"userId\" : \"11\", \"serviceUserId\" : \"111\","
                + " \"isAppRegistered\" : \"1\", \"profileNickname\" : \"Ann\","
                + " \"profileThumbnailImage\" : \"http://t/1.png\", \"talkOs\" : \"android\","
                + " \"isAllowedMsg\" : \"1\"}";
        String bo = "{ \"uuid\" : \"u2\", \"userId\" : \"12\", \"serviceUserId\" : \"112\","
                + " \"isAppRegistered\" : \"0\", \"profileNickname\" : \"Bo\","
                + " \"profileThumbnailImage\" : \"http://t/2.png\", \"talkOs\" : \"ios\","
                + " \"isAllowedMsg\" : \"0\"}";
        // Registered friends keep the order they were set in, wrapped in an AllFriend array; the
        // invitable list holds only the second friend.
        assertEquals(Arrays.asList("{\"AllFriend\" :[" + ann + "," + bo + "]}"),
                unity("nativeGetRegisteredFriendCallback"));
        assertEquals(Arrays.asList("{\"AllFriend\" :[" + bo + "]}"),
                unity("nativeInvitableFriendsCallback"));
    }

    @Test
    public void shareSendsThePictureOnlyToMatchingIds() throws Exception {
        signedIn();
        // Only the registered list is set here; "12" matches the second friend's user id and "99"
        // matches nobody, so one message goes out.
        KakaoServiceState.setRegisteredFriends(Arrays.asList(ANN, BO));
        GameSDK.getRegisteredFriend();
        idle();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 PNG; the sent image must decode back to the same size.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        GameSDK.shareToFriends(png.toByteArray(), new String[] {"12", "99"});
        idle();
        List<SentMessage> sent = KakaoServiceState.getSentMessages();
        assertEquals(1, sent.size());
        assertEquals("image", sent.get(0).kind);
        assertEquals(BO, sent.get(0).friend);
        assertEquals("461", sent.get(0).templateId);
        assertEquals(3, sent.get(0).image.getWidth());
        assertEquals(2, sent.get(0).image.getHeight());
        assertEquals(Arrays.asList("0"), unity("nativeSendImageMessageCallback"));
    }

    @Test
    public void gameMessageAndInviteResultCodes() throws Exception {
        friendsFetched();
        // Both uuids are listed, yet only one game message goes out, to u2, with a null sender
        // name.
        GameSDK.sendMsgToFriends("u2,u1");
        idle();
        List<SentMessage> sent = KakaoServiceState.getSentMessages();
        assertEquals(1, sent.size());
        assertEquals("game to u2 template 458 {${sender_name}=null}", sent.get(0).toString());

        // The first invite has no failure and reports 0; each pass idles the previous invite
        // before setting the next code, so -531, -530, -504, -532 and -1 map in turn to 1, 2, 4, 5
        // and 3.
        GameSDK.inviteFriend("u2");
        for (int code : new int[] {-531, -530, -504, -532, -1}) {
            idle();
            KakaoServiceState.setSendFailure(code);
            GameSDK.inviteFriend("u2");
        }
        idle();
        // Index 0 is the game message, so index 1 is the first, successful invite.
        assertEquals("invite", KakaoServiceState.getSentMessages().get(1).kind);
        assertEquals(Arrays.asList("0", "1", "2", "4", "5", "3"), unity("nativeInviteFriend"));
    }

    @Test
    public void selfProfileAndMessageBlock() throws Exception {
        signedIn();
        KakaoServiceState.setTalkProfile(new KakaoTalkProfile("Ann", "http://t/a.png", "KR"));
        GameSDK.getSelfProfile();
        idle();
        assertEquals(Arrays.asList("{ \"nickName\" : \"Ann\", \"thumbnailUrl\" : \"http://t/a.png\","
                + " \"countryISO\" : \"KR\"}"), unity("nativeTalkProfile"));
        // Quotes and backslashes in names must still yield valid JSON, so the callbacks are parsed
        // back rather than compared as text.
        String odd = "A \"quote\" and \\ backslash";
        KakaoServiceState.setTalkProfile(new KakaoTalkProfile(odd, "http://t/a.png", "KR"));
        KakaoServiceState.setRegisteredFriends(Arrays.asList(
                new FriendInfo("u3", 13, 113, true, odd, "http://t/3.png", "android", true)));
        GameSDK.getSelfProfile();
        GameSDK.getRegisteredFriend();
        idle();
        assertEquals(odd, new JSONObject(unity("nativeTalkProfile").get(1)).getString("nickName"));
        assertEquals(odd, new JSONObject(unity("nativeGetRegisteredFriendCallback").get(0))
                .getJSONArray("AllFriend").getJSONObject(0).getString("profileNickname"));

        // Confirming the dialog sets the block and logs in again, so true shows both in the block
        // callback and in the second login line.
        GameSDK.msgBlock();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle();
        assertEquals(Arrays.asList("false", "true"), unity("nativeMessageBlock"));
        assertTrue(unity("nativeLoginCallback").get(1).startsWith("0 42 true 42 "));
    }
}
