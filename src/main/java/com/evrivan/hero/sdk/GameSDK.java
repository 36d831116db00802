/*
 * Connects a Unity game to the Kakao SDK for login, friend lists, KakaoTalk messages and invites,
 * and also forwards purchases, GCM topic subscription and analytics calls. Unity calls the public
 * static methods, and most of them only post a Message with a numeric code to the Handler built in
 * setCurrentActivity. That Handler's handleMessage makes the Kakao call and reports back to Unity
 * through UnityPlayer.UnitySendMessage on the CoroutineHost object. setCurrentActivity must run
 * before any posting method, because handler stays null until then. Static fields keep the
 * activity, the last friend lists and the last profile nickname, which later message sends read.
 */
package com.evrivan.hero.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixnovia.forkakao.google.R;
import com.google.android.gms.gcm.GcmPubSub;
import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthType;
import com.kakao.auth.ErrorCode;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.InvitableFriendContext;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.StoryProtocol;
import com.kakao.util.helper.TalkProtocol;
import com.kakao.util.helper.log.Logger;
import com.evrivan.hero.UnityPlayerNativeActivity;
import com.evrivan.hero.common.KakaoSDKAdapter;
import com.evrivan.hero.util.ChannelUtils;
import com.evrivan.hero.util.KFWebView;
import com.valtaren.platform.android.apis.RKPlatformManager;
import com.valtaren.tsdk.analytics.ValtarenMobclickEvent;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameSDK {
	/**
	 * Assigned from outside this class; OnGcmShow does nothing while gcmPubsub is null, and both
	 * topic tasks pass gcmToken as it stands at the moment they run.
	 */
	public static GcmPubSub gcmPubsub = null;
	public static String gcmToken = "";
	/**
	 * Unity GameObject that receives every UnitySendMessage here; each native method name sent
	 * alongside it must exist on that object for the call to land.
	 */
	private static final String UnityObject = "CoroutineHost";

	private static UnityPlayerNativeActivity _gameActivity = null;
	private static ChannelUtils _ChannelUtils = null;
	private static final String topName = "/topics/ixnovia";
	/**
	 * Created in setCurrentActivity with the no-argument constructor, so it binds to the looper of
	 * the thread that called setCurrentActivity and every case in handleMessage runs on that
	 * thread.
	 */
	private static Handler handler;
	private static String TAG = "GCM";
	/**
	 * Created on the first registered-friends request with offset 0 and limit Integer.MAX_VALUE,
	 * then passed unchanged to every later request.
	 */
	private static RegisteredFriendContext registeredFriendContext = null;
    //친구 불러올 때 next를 관리해주는 config
    private static InvitableFriendContext invitableFriendContext = null;
    /**
     * Filled by the last successful friend query (case 3 and case 5). Cases 4 and 8 search
     * registeredFriendList and case 9 searches invitableFriendList; while a list is still null the
     * matching send is skipped without any reply to Unity.
     */
    private static List<FriendInfo> registeredFriendList = null;
    private static List<FriendInfo> invitableFriendList = null;

    /**
     * Non-null only after case 6 has initialised the SDK, so it both blocks a second init and
     * gates onActivityResult.
     */
    private static SessionCallback callback = null;
    /**
     * Holds the logged-in user id as text after requestMe succeeds; logout and unlink reset it to
     * null.
     */
    private static String uuid = null;
	/**
	 * Set by a successful case 10 profile query and sent as sender_name in every message; it stays
	 * null until getSelfProfile has succeeded.
	 */
	private static String KakaoNickName = null;


    /**
     * Turned on by initRK; onResume and onPause forward to analytics only while it is true.
     */
    private static boolean rkInit = false; //sdk 초기화 여부
    static boolean aa = false;

	/**
	 * Escapes backslash and quote so the value stays one JSON string. A null value gives "null".
	 */
	private static String jsonEscape(Object value) {
		// Backslashes are doubled before quotes are escaped: the input a"b becomes a\"b, while the
		// reverse order would double the new backslash and give a\\"b, which closes the string
		// early.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Builds the nativeTalkProfile payload as an object with nickName, thumbnailUrl and
	 * countryISO, all written as quoted strings.
	 */
	private static String myProfileToJson(KakaoTalkProfile profile) {
		final StringBuilder json = new StringBuilder();
		// Each field is written as a quoted, escaped string. A null value is written as "null",
		// inside quotes.
		json.append("{ \"nickName\" : \"").append(jsonEscape(profile.getNickName())).append(
				"\", \"thumbnailUrl\" : \"").append(jsonEscape(profile.getThumbnailUrl()))
				.append("\", \"countryISO\" : \"").append(
						jsonEscape(profile.getCountryISO())).append("\"}");
		return json.toString();
	}

	/**
	 * Every value is written as a quoted string; the two booleans become "1" or "0", and userId
	 * and serviceUserId are appended in their plain string form without going through jsonEscape.
	 */
	private static String friendInfoToJson(FriendInfo info) {
		final StringBuilder json = new StringBuilder();
		json.append("{ \"uuid\" : \"").append(jsonEscape(info.getUUID()))
				.append("\", \"userId\" : \"").append(info.getId()).append(
						"\", \"serviceUserId\" : \"").append(
						info.getServiceUserId()).append(
						"\", \"isAppRegistered\" : \"").append(
						info.isAppRegistered() ? "1" : "0").append(
						"\", \"profileNickname\" : \"").append(
						jsonEscape(info.getProfileNickname())).append(
						"\", \"profileThumbnailImage\" : \"").append(
						jsonEscape(info.getProfileThumbnailImage())).append(
						"\", \"talkOs\" : \"").append(jsonEscape(info.getTalkOs())).append(
						"\", \"isAllowedMsg\" : \"").append(
						info.isAllowedMsg() ? "1" : "0").append("\"}");
		return json.toString();
	}

	/**
	 * Wraps the friends as {"AllFriend" :[...]}; a comma goes only between elements, so three
	 * friends get commas after index 0 and 1, and an empty list gives an empty array.
	 */
	private static String friendsResponseToString(FriendsResponse result) {
		final StringBuilder json = new StringBuilder();
		final List<FriendInfo> friendList = result.getFriendInfoList();
		json.append("{\"AllFriend\" :[");
		for (int i = 0; i < friendList.size(); i++) {
			json.append(friendInfoToJson(friendList.get(i)));
			if (i < friendList.size() - 1) {
				json.append(",");
			}
		}
		json.append("]}");
		return json.toString();
	}

	/**
	 * Stores the activity and purchase helper and builds the Handler that runs every Kakao
	 * request. Calling it again replaces the Handler, but messages already queued on the old one
	 * still run there.
	 */
	public static void setCurrentActivity(final UnityPlayerNativeActivity activity,
			ChannelUtils util) {
		android.util.Log.d("Unity", "setCurrentActivity");
		_gameActivity = activity;
		_ChannelUtils = util;
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Codes come from the posting methods: 1 login, 2 logout, 3 registered friends, 4
				// image share, 5 invitable friends, 6 SDK init, 7 unlink, 8 game message, 9
				// invite, 10 own profile, 11 message-block dialog. Any other code is ignored.
				switch (msg.what) {
				case 1:
					android.util.Log.d("Unity", "rkLogin2");
					List<AuthType> availableAuthTypes = getAuthTypes();
					// getAuthTypes never returns an empty list. With exactly one type the session
					// opens directly with it, and with more the user picks from a dialog.
					if (availableAuthTypes.size() == 1) {
						android.util.Log.d("Unity", "rkLogin4");
						Session.getCurrentSession().open(
								availableAuthTypes.get(0), _gameActivity);
					} else {
						android.util.Log.d("Unity", "rkLogin3");
						onClickLoginButton(availableAuthTypes);
					}
					break;
				case 2:
					// Unity gets nativeLogoutCallback "0" and uuid is cleared only when the logout
					// completes, so a logout that never completes sends no reply.
					GameAPI.requestLogout(new LogoutResponseCallback() {
						@Override
						public void onCompleteLogout() {

							UnityPlayer.UnitySendMessage(UnityObject,
									"nativeLogoutCallback", "0");
							uuid = null;
						}
					});
					break;
				case 3:
					if (registeredFriendContext == null) {
						registeredFriendContext = RegisteredFriendContext
								.createContext(0, Integer.MAX_VALUE);
					}
					GameAPI.requestRegisteredFriends(
							new FriendsResponseCallback() {
								@Override
								public void onSuccess(FriendsResponse result) {
									
									android.util.Log.d("Unity",
											"onSuccess FriendsResponse: "
													+ friendsResponseToString(result));
									// The list is saved before Unity is told, so a share or game
									// message sent in reply to this callback can already match
									// against it.
									registeredFriendList = result
											.getFriendInfoList();
									UnityPlayer
											.UnitySendMessage(
													UnityObject,
													"nativeGetRegisteredFriendCallback",
													friendsResponseToString(result));
								}

								@Override
								public void onNotSignedUp() {
									android.util.Log.d("Unity",
											"onNotSignedUp");
								}
							}, registeredFriendContext);
					break;
				case 4:
					Bundle bundlepic = msg.getData();
					// Both values come from shareToFriends: the raw image bytes and the friend ids
					// to match.
					byte[] barray = bundlepic.getByteArray("pic");
					String[] slist = bundlepic.getStringArray("friends");
					// The bitmap sent to friends is decoded from the picture passed in.
					Bitmap bmppic = BitmapFactory.decodeByteArray(
					barray, 0, barray.length);
					android.util.Log.d("Unity",
							"pic length" + String.valueOf(barray.length));
					android.util.Log.d("Unity", "pic " + barray.toString());
					android.util.Log.d("Unity", "bitmap " + bmppic.toString());
					android.util.Log.d("Unity",
							"friends " + String.valueOf(slist.length));
					if (registeredFriendList != null){

                        android.util.Log.d("Unity", "registeredFriendList "+String.valueOf(registeredFriendList.size()));
                    }
					// Each requested id is compared with every registered friend's getId, as text
					// and ignoring case. Every match sends its own image message, so an id
					// repeated in the request is sent twice. Each success sends Unity
					// nativeSendImageMessageCallback "0"; failures are only logged.
					if (registeredFriendList != null) {
						for (int i = 0; i < slist.length; i++) {
							android.util.Log.d("Unity",
									"friends: " + String.valueOf(slist[i]));
							for (int j = 0; j < registeredFriendList.size(); j++) {
								android.util.Log.d(
										"Unity",
										"requestSendImageMessage getUserId: "
												+ String.valueOf(registeredFriendList
														.get(j).getId()));
								if (String.valueOf(registeredFriendList.get(j).getId())
										.equalsIgnoreCase(slist[i])) {
									KakaoTalkMessageBuilder builder = new KakaoTalkMessageBuilder();
									builder.addParam("sender_name",
											KakaoNickName);
								
									GameAPI.requestSendImageMessage(
											new KakaoTalkChatListResponseCallback<Boolean>() {
												@Override
												public void onSuccess(
														Boolean result) {
													android.util.Log
															.d("Unity",
																	"requestSendImageMessage onSuccess ");
													UnityPlayer
															.UnitySendMessage(
																	UnityObject,
																	"nativeSendImageMessageCallback",
																	"0");
												}

												@Override
												public void onFailure(
														ErrorResult errorResult) {
													android.util.Log
															.d("Unity",
																	"KakaoTalkChatListResponseCallback onFailure:"
																			+ errorResult
																					.toString());
												}
											},
											registeredFriendList.get(j),
											"461", builder.build(), bmppic);
								}
							}
						}
					}
					break;
                case 5:
                    android.util.Log.d("Unity", "requestInvitableFriends");
                    // Same lazy, create-once context as case 3, but for invitable friends.
                    if (invitableFriendContext == null) {
                        invitableFriendContext = InvitableFriendContext
                                .createContext(0, Integer.MAX_VALUE);
                    }
                    GameAPI.requestInvitableFriends(new FriendsResponseCallback() {
                        @Override
                        public void onSuccess(FriendsResponse result) {
                            android.util.Log.d("Unity",
                                    "onSuccess requestInvitableFriends FriendsResponse: "
                                            + friendsResponseToString(result)+"size "+String.valueOf(result.getFriendInfoList().size()));
                            invitableFriendList = result.getFriendInfoList();
                            UnityPlayer
                                    .UnitySendMessage(
                                            UnityObject,
                                            "nativeInvitableFriendsCallback",
                                            friendsResponseToString(result));
                        }

                        @Override
                        public void onNotSignedUp() {
                            android.util.Log.d("Unity","onNotSignedUp requestInvitableFriends ");
                        }
                    }, invitableFriendContext);
                    break;
                case 6:
                    // Runs only once. The session callback is added before checkAndImplicitOpen,
                    // so a session opened by that call already reaches SessionCallback and from
                    // there requestMe.
                    if (callback == null){
                        android.util.Log.d("Unity","init handler");
                        KakaoSDK.init(new KakaoSDKAdapter());
                        callback = new SessionCallback();
                        Session.getCurrentSession().addCallback(callback);
                        Session.getCurrentSession().checkAndImplicitOpen();
                    }
                    break;
				case 7:
					// No SDK call is made here: Unity is told "0" and uuid is cleared at once.
					UnityPlayer.UnitySendMessage(UnityObject,
							"nativeUnlinkCallback", "0");
					uuid = null;
					break;
				case 8:
					Bundle notibundle = msg.getData();
					String[] notislist = notibundle.getStringArray("friends");
					// Unlike case 4, this case matches on getUUID rather than getId.
					if (registeredFriendList != null) {
						for (int i = 0; i < notislist.length; i++) {
							android.util.Log.d("Unity",
									"friends: " + String.valueOf(notislist[i]));
							for (int j = 0; j < registeredFriendList.size(); j++) {
								android.util.Log.d(
										"Unity",
										"requestSendGameMessage getId: "
												+ String.valueOf(registeredFriendList
														.get(j).getId()));
								android.util.Log.d(
										"Unity",
										"requestSendGameMessage getUUID: "
												+ String.valueOf(registeredFriendList
														.get(j).getUUID()));
                                android.util.Log.d(
                                        "Unity",
                                        "requestSendGameMessage getServiceUserId: "
                                                + String.valueOf(registeredFriendList
                                                .get(j).getServiceUserId()));
								// On the first match the message is sent and return leaves
								// handleMessage, so only the first matching friend, in request
								// order, gets a message and the rest of the request is ignored.
								if (String.valueOf(registeredFriendList.get(j).getUUID())
										.equalsIgnoreCase(notislist[i])) {
									KakaoTalkMessageBuilder builder = new KakaoTalkMessageBuilder();
									builder.addParam("sender_name",
											KakaoNickName);
									GameAPI.requestSendGameMessage(
											new KakaoTalkChatListResponseCallback<Boolean>() {
												@Override
												public void onSuccess(
														Boolean result) {
													android.util.Log.d("Unity",
															"onSuccess requestSendGameMessage");
												}

												@Override
												public void onFailure(
														ErrorResult errorResult) {
													android.util.Log
															.d("Unity",
																	"KakaoTalkChatListResponseCallback onFailure:"
																			+ errorResult
																					.toString());
												}
											},
											registeredFriendList.get(j),
											"458", builder.build());
									return;
								}
							}
						}
					}
					break;
                case 9:
                    Bundle ibundle = msg.getData();
                    String friend = ibundle.getString("friend");
                    if (invitableFriendList != null) {
                            // Matches the single requested UUID, ignoring case; the break at the
                            // end of the match leaves only this for loop, so at most one invite is
                            // sent.
                            for (int j = 0; j < invitableFriendList.size(); j++) {
                                android.util.Log.d(
                                        "Unity",
                                        "requestSendGameMessage getId: "
                                                + String.valueOf(invitableFriendList
                                                .get(j).getId()));
                                android.util.Log.d(
                                        "Unity",
                                        "requestSendGameMessage getUUID: "
                                                + String.valueOf(invitableFriendList
                                                .get(j).getUUID()));
                                android.util.Log.d(
                                        "Unity",
                                        "requestSendGameMessage getServiceUserId: "
                                                + String.valueOf(invitableFriendList
                                                .get(j).getServiceUserId()));
                                android.util.Log.d(
                                        "Unity",
                                        "requestSendGameMessage friend: "
                                                + friend);
                                if (String.valueOf(invitableFriendList
                                        .get(j).getUUID()).equalsIgnoreCase(friend)) {
                                    KakaoTalkMessageBuilder builder = new KakaoTalkMessageBuilder();
                                    builder.addParam("sender_name", KakaoNickName);
                                    GameAPI.requestSendInviteMessage(
                                            new KakaoTalkChatListResponseCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(
                                                        Boolean result) {
                                                    android.util.Log.d("Unity",
                                                            "onSuccess requestSendGameMessage");
                                                    // The SDK's Boolean result becomes "0" for true and
                                                    // "1" for false in nativeInviteFriend.
                                                    if (result){

                                                        UnityPlayer.UnitySendMessage(
                                                                UnityObject,
                                                                "nativeInviteFriend",
                                                                "0");
                                                    }
                                                    else {
                                                        UnityPlayer.UnitySendMessage(
                                                                UnityObject,
                                                                "nativeInviteFriend",
                                                                "1");
                                                    }
                                                }

                                                @Override
                                                public void onFailure(
                                                        ErrorResult errorResult) {
                                                    android.util.Log
                                                            .d("Unity",
                                                                    "requestSendInviteMessage onFailure:"
                                                                            + errorResult
                                                                            .toString());
                                                    // Failure codes go to Unity as nativeInviteFriend
                                                    // values: -531 gives "1" (the same value as a false
                                                    // result), -530 gives "2", -504 gives "4", -532
                                                    // gives "5", and any other code gives "3".
                                                    if (errorResult.getErrorCode() == -531){
                                                        UnityPlayer.UnitySendMessage(
                                                                UnityObject,
                                                                "nativeInviteFriend",
                                                                "1");
                                                    }else if (errorResult.getErrorCode() == -530){
                                                        UnityPlayer.UnitySendMessage(
                                                                UnityObject,
                                                                "nativeInviteFriend",
                                                                "2");
                                                    }else if (errorResult.getErrorCode() == -504){
                                                        UnityPlayer.UnitySendMessage(
                                                                UnityObject,
                                                                "nativeInviteFriend",
                                                                "4");
                                                    }else if (errorResult.getErrorCode() == -532){
                                                        UnityPlayer.UnitySendMessage(
                                                                UnityObject,
                                                                "nativeInviteFriend",
                                                                "5");
                                                    }else{
                                                        UnityPlayer.UnitySendMessage(
                                                                UnityObject,
                                                                "nativeInviteFriend",
                                                                "3");
                                                    }
                                                }
                                            },
                                            invitableFriendList.get(j),
                                            "459", builder.build());
                                    break;
                                }
                        }
                    }
                    break;
				case 10:
					GameAPI.requestTalkProfile(new KakaoTalkChatListResponseCallback<KakaoTalkProfile>() {
						@Override
						public void onSuccess(KakaoTalkProfile result) {
							android.util.Log.d("Unity",
									"onSuccess requestTalkProfile : "
											+ myProfileToJson(result));
							// The profile JSON goes to Unity first, then the nickname is stored
							// for later sender_name parameters.
							UnityPlayer.UnitySendMessage(UnityObject,
									"nativeTalkProfile",
									myProfileToJson(result));
							KakaoNickName = result.getNickName();
						}

						@Override
						public void onFailure(ErrorResult errorResult) {
							android.util.Log
									.d("Unity",
											"KakaoTalkChatListResponseCallback onFailure:"
													+ errorResult.toString());
						}
					});
					break;

                case 11:
                    // A successful close runs requestMe again, so Unity receives fresh
                    // nativeMessageBlock and nativeLoginCallback values that show the new block
                    // setting.
                    GameAPI.showMessageBlockDialog(_gameActivity, new ApiResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            android.util.Log.d("Unity",
                                    "onSuccess showMessageBlockDialog:" + String.valueOf(result));
                            requestMe();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            android.util.Log.d("Unity",
                                    "onSessionClosed showMessageBlockDialog");
                        }

                        @Override
                        public void onNotSignedUp() {
                            android.util.Log.d("Unity",
                                    "onNotSignedUp showMessageBlockDialog");
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            super.onFailure(errorResult);
                            android.util.Log.d("Unity",
                                    "onFailure showMessageBlockDialog");
                        }
                    });
                    break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * One row of the login chooser: a string resource for the label, a drawable for the icon (0
	 * means none) and the auth type to open (null for the cancel row).
	 */
	private static class Item {
		public final int textId;
		public final int icon;
		public final AuthType authType;

		public Item(final int textId, final Integer icon,
				final AuthType authType) {
			this.textId = textId;
			this.icon = icon;
			this.authType = authType;
		}
	}

	/**
	 * Builds the chooser rows in a fixed order, KakaoTalk, KakaoStory then Kakao account, keeping
	 * only the types offered, and always adds Cancel as the last row.
	 */
	private static void onClickLoginButton(
			final List<AuthType> availableAuthTypes) {
		final List<Item> itemList = new ArrayList<Item>();
		if (availableAuthTypes.contains(AuthType.KAKAO_TALK)) {
			itemList.add(new Item(R.string.com_kakao_kakaotalk_account,
					R.drawable.kakaotalk_icon, AuthType.KAKAO_TALK));
		}

		if (availableAuthTypes.contains(AuthType.KAKAO_STORY)) {
			itemList.add(new Item(R.string.com_kakao_kakaostory_account,
					R.drawable.kakaostory_icon, AuthType.KAKAO_STORY));
		}

		if (availableAuthTypes.contains(AuthType.KAKAO_ACCOUNT)) {
			itemList.add(new Item(R.string.com_kakao_other_kakaoaccount,
					R.drawable.kakaoaccount_icon, AuthType.KAKAO_ACCOUNT));
		}

		// Cancel must stay last: getView gives the last position the cancel background, and
		// onClick's null authType only dismisses the dialog.
		itemList.add(new Item(R.string.com_kakao_account_cancel, 0, null));

		final Item[] items = itemList.toArray(new Item[itemList.size()]);

		ListAdapter adapter = new ArrayAdapter<Item>(
				_gameActivity.getBaseContext(),
				android.R.layout.select_dialog_item, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setText(items[position].textId);
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(15);
				tv.setGravity(Gravity.CENTER);
				if (position == itemList.size() - 1) {
					tv.setBackgroundResource(R.drawable.kakao_cancel_button_background);
				} else {
					tv.setBackgroundResource(R.drawable.kakao_account_button_background);
				}
				tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon,
						0, 0, 0);
				// Converts 5 dp to pixels, rounded: a density of 2.0 gives 10.5, which truncates
				// to 10 px, and 3.0 gives 15.
				final int dp5 = (int) (5 * _gameActivity.getResources()
						.getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp5);
				return v;
			}
		};
		new AlertDialog.Builder(_gameActivity).setAdapter(
				adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						AuthType authType = items[position].authType;
						if (authType != null) {
							Session.getCurrentSession().open(authType,
									_gameActivity);
						}
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Lists the login types this device can use, narrowed to those the session allows.
	 */
	private static List<AuthType> getAuthTypes() {
		final List<AuthType> availableAuthTypes = new ArrayList<AuthType>();
		final boolean isCapriAvailable = Session.getCurrentSession()
				.isProjectLogin();

		if (TalkProtocol
				.existCapriLoginActivityInTalk(_gameActivity, isCapriAvailable)) {
			// KAKAO_TALK_EXCLUDE_NATIVE_LOGIN has no chooser row, so it takes effect only when it
			// is the single type left and case 1 opens it directly.
			availableAuthTypes.add(AuthType.KAKAO_TALK);
			availableAuthTypes.add(AuthType.KAKAO_TALK_EXCLUDE_NATIVE_LOGIN);
		}

		if (StoryProtocol.existCapriLoginActivityInStory(_gameActivity,
				isCapriAvailable)) {
			availableAuthTypes.add(AuthType.KAKAO_STORY);
		}

		availableAuthTypes.add(AuthType.KAKAO_ACCOUNT);

		final AuthType[] selectedAuthTypes = Session.getCurrentSession()
				.getAuthTypes();
		// retainAll keeps only the types the session allows and leaves the device order as it was.
		// If nothing is left, for example when only KAKAO_STORY is allowed but KakaoStory is not
		// installed, KAKAO_ACCOUNT is added so the list is never empty.
		availableAuthTypes.retainAll(Arrays.asList(selectedAuthTypes));
		if (availableAuthTypes.size() == 0) {
			availableAuthTypes.add(AuthType.KAKAO_ACCOUNT);
		}
		return availableAuthTypes;
	}

	/**
	 * Does nothing when no activity is set; otherwise it finishes the activity, drops the
	 * reference, then kills its own process.
	 */
	public static void killApp() {
		if (_gameActivity != null) {
			_gameActivity.finish();
			_gameActivity = null;
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public static void init() {
		android.util.Log.d("Unity", "init");
		Message msg = new Message();
		msg.what = 6;
		handler.sendMessage(msg);
	}

	/**
	 * rkInit is set only after the platform init call has returned, and from then on onResume and
	 * onPause forward to analytics.
	 */
	public static void initRK() {
		ValtarenMobclickEvent.onEvent(_gameActivity, "VALTAREN_SDK_INIT_SUCCESS");
		RKPlatformManager.getInstance().rkInit(_gameActivity,
				"30014", 2);
		rkInit = true;
	}

	public static void login() {
		android.util.Log.d("Unity", "login");
		rkLogin();
	}

	public static void logingp() {
		gPlusLogin();
	}

	public static void OnGcmShow(String pars) {
		// Only the exact value "close" unsubscribes; any other value subscribes to the fixed
		// topic.
		if (pars.equals("close")) {
			if (gcmPubsub != null) {
				Log.d(TAG, "unsubscribe,gcmToken:" + gcmToken);
				unsubscribeTopic();
			}
		} else {
			if (gcmPubsub != null) {
				Log.d(TAG, "subscribe,gcmToken:" + gcmToken);
				subscribeTopic();
			}
		}
	}

	/**
	 * Hands the login to the activity's own startLogin and does nothing when no activity is set.
	 */
	private static void gPlusLogin() {
		if (_gameActivity != null) {
			_gameActivity.startLogin();

		}
	}

	private static void rkLogin() {
        android.util.Log.d("Unity", "rkLogin");
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	public static void logout() {
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	public static void unlink() {
		Message msg = new Message();
		msg.what = 7;
		handler.sendMessage(msg);
	}

    public static void getInvitableFriends() {
        Message msg = new Message();
        msg.what = 5;
        handler.sendMessage(msg);
    }

	public static void getRegisteredFriend() {
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessage(msg);
	}

	/**
	 * The bytes and ids travel in the Message bundle under "pic" and "friends", the keys case 4
	 * reads.
	 */
	public static void shareToFriends(byte[] pic, String[] friends) {
		Message msg = new Message();
		msg.what = 4;
		Bundle bundle = new Bundle();
		bundle.putStringArray("friends", friends);
		bundle.putByteArray("pic", pic);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public static void sendMsgToFriends(String str) {
		android.util.Log.d("Unity", "sendMsgToFriends str: " + str);
		// Splits on commas without trimming, so "a, b" yields " b", and the leading space stays
		// part of the UUID compared in case 8.
		String[] slist = str.split(",");
		Message msg = new Message();
		msg.what = 8;
		Bundle bundle = new Bundle();
		bundle.putStringArray("friends", slist);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

    public static void inviteFriend(String str) {
        Message msg = new Message();
        msg.what = 9;
        Bundle bundle = new Bundle();
        bundle.putString("friend", str);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

	public static void getSelfProfile() {
        Message msg = new Message();
        msg.what = 10;
        handler.sendMessage(msg);
	}

    //메시지 차단 설정 창 띄우기
    public static void msgBlock() {
        Message msg = new Message();
        msg.what = 11;
        handler.sendMessage(msg);
    }

	public static void clearlogin() {
		if (_gameActivity != null) {
			_gameActivity.logOut();
		}
	}

	public static void exit() {

	}

	/**
	 * Stores the price in the static ChannelUtils.curPrice before onPurchase runs, then passes
	 * only pname and pid on; nothing happens before setCurrentActivity has supplied a
	 * ChannelUtils.
	 */
	public static void pay(int price, float unitPrice,String pid, String pname, String uname, String pdesc,String ext,String signData) {
		Log.d(TAG, "Pay Pid:" + pid);
		Log.d(TAG, "Pay Pid:" + pname);
		if (_ChannelUtils != null) {
			ChannelUtils.curPrice = price;
			_ChannelUtils.onPurchase(pname, pid, _gameActivity);
		}
	}

	public static void OnConsume(String str) {
		if (_ChannelUtils != null) {
			_ChannelUtils.onConsume(_gameActivity);
		}
	}

	public static void OnCheckPurchase(String str) {
		if (_ChannelUtils != null) {
			_ChannelUtils.onCheckPurchase(_gameActivity);
		}
	}

	public static void openUserCenter() {

	}

	public static void openBBS() {

	}

	public static void createRoleStat(String roleid, String name, String level,
			String partyname, String vip) {

	}

	public static void enterGameStat(String roleid, String name, String level,
			String partyname, String vip) {

	}

    /**
     * Registered once in case 6; an opened session leads straight to requestMe, while a failed
     * open is only logged and Unity gets no reply.
     */
    public static class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            // 로그인 세션이 열렸음.
            android.util.Log.d("Unity", "SessionCallback onSessionOpened");
            requestMe();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            android.util.Log.d("Unity", "SessionCallback onSessionOpenFailed");
        }
    }
    // message builder
    public static class KakaoTalkMessageBuilder {
        public Map<String,String> messageParams;
		public KakaoTalkMessageBuilder() {
            messageParams = new HashMap<>();
        }

        public KakaoTalkMessageBuilder addParam(String key, String value) {
            messageParams.put("${" + key + "}" , value);
            return this;
        }

        public Map<String, String> build() {
            return messageParams;
        }
    }
    // 콜백 선언
    public static abstract class KakaoTalkChatListResponseCallback<T> extends TalkResponseCallback<T>{
        @Override
        public void onNotKakaoTalkUser() {
			android.util.Log.d("Unity", "KakaoTalkChatListResponseCallback onNotKakaoTalkUser");
			UnityPlayer.UnitySendMessage(UnityObject,"nativeTalkProfile", "1");

		}

        @Override
        public void onSessionClosed(ErrorResult errorResult) {
			android.util.Log.d("Unity", "KakaoTalkChatListResponseCallback onSessionClosed:"+ errorResult.toString());
		}

        @Override
        public void onNotSignedUp() {
			android.util.Log.d("Unity", "KakaoTalkChatListResponseCallback onNotSignedUp");
		}

        @Override
        public void onDidStart() {
			android.util.Log.d("Unity", "KakaoTalkChatListResponseCallback onDidStart");
		}

        @Override
        public void onDidEnd() {
			android.util.Log.d("Unity", "KakaoTalkChatListResponseCallback onDidEnd");
		}
    }
    // 콜백 선언
    private static abstract class FriendsResponseCallback extends ApiResponseCallback<FriendsResponse> {
        @Override
        public void onSessionClosed(ErrorResult errorResult) {
			android.util.Log.d("Unity", "FriendsResponseCallback onSessionClosed");
		}

        @Override
        public void onFailure(ErrorResult errorResult) {
			android.util.Log.d("Unity", "FriendsResponseCallback onFailure:"+ errorResult.toString());
		}

        @Override
        public void onDidStart() {
			android.util.Log.d("Unity", "FriendsResponseCallback onDidStart");
		}

        @Override
        public void onDidEnd() {
			android.util.Log.d("Unity", "FriendsResponseCallback onDidEnd");
		}
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the session only after case 6 has run, because callback is still null
        // before that.
        if (callback != null && Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data) ){
        }
    }

    /**
     * Success goes to Unity, and so does failure, as nativeLoginCallback "1". A closed session is
     * logged only.
     */
    public static void requestMe() {
        android.util.Log.d("Unity", "requestMe");
        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                String message = "failed to get user info. msg=" + errorResult;
                android.util.Log.d("Unity", "onFailure");
                Logger.d(message);
                UnityPlayer.UnitySendMessage(UnityObject, "nativeLoginCallback", "1");
                ErrorCode result = ErrorCode.valueOf(errorResult.getErrorCode());
                if (result == ErrorCode.CLIENT_ERROR_CODE) {
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                android.util.Log.d("Unity", "onSessionClosed");
            }

            @Override
            public void onNotSignedUp() {
                android.util.Log.d("Unity", "onNotSignedUp");
                // A user who is not yet signed up is registered, then requestMe runs again on
                // success, so the login reply arrives only after sign-up.
                GameAPI.requestSignUp(new ApiResponseCallback<Long>(){
                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        android.util.Log.d("Unity", "onNotSignedUp onSessionClosed");
                    }

                    @Override
                    public void onNotSignedUp() {
                        android.util.Log.d("Unity", "onNotSignedUp onNotSignedUp");
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        android.util.Log.d("Unity", "onNotSignedUp onFailure");
                    }

                    @Override
                    public void onSuccess(Long result) {
                        android.util.Log.d("Unity", "onNotSignedUp onSuccess");
                        requestMe();
                    }
                }, null);
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                //로그인 성공시
                android.util.Log.d("Unity", "onSuccess");
                android.util.Log.d("Unity", userProfile.toString());
                String msg_blocked = "false";
                // getProperty is read only when the profile text mentions msg_blocked; otherwise
                // the value sent stays "false".
                if (userProfile.toString().contains("msg_blocked")){
                    android.util.Log.d("Unity", userProfile.getProperty("msg_blocked"));
                    msg_blocked = userProfile.getProperty("msg_blocked");
                }
                UnityPlayer.UnitySendMessage(UnityObject, "nativeMessageBlock", msg_blocked);
				// Space-separated payload: "0", the user id, msg_blocked, the user id again, the
				// access token, the refresh token and the app key, all in one string.
				UnityPlayer.UnitySendMessage(UnityObject, "nativeLoginCallback",
											 "0 "+String.valueOf(userProfile.getId())+" "+msg_blocked+" "+userProfile.getId()+" "+Session.getCurrentSession().getAccessToken()+" "+Session.getCurrentSession().getRefreshToken()+" "+Session.getCurrentSession().getAppKey());
				uuid = String.valueOf(userProfile.getId());
            }
        });
    }

	public static void onNewIntent(Intent intent) {
	}

	public static void onResume() {
        // Skipped until initRK has run.
        if(rkInit) {
            ValtarenMobclickEvent.onResume(_gameActivity);
        }
	}

	public static void onPause() {
        if(rkInit) {
            ValtarenMobclickEvent.onPause(_gameActivity);
        }
	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	public static void onRestart() {
	}

	public static void onDestroy() {
        // Removes the callback added in case 6.
        Session.getCurrentSession().removeCallback(callback);
	}

	private static void subscribeTopic() {

		// Runs the topic subscription in an AsyncTask so its network I/O stays off the calling
		// thread; an IOException is caught and dropped, so the caller never learns of it.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					android.util.Log.d("Unity", "subscribe gcm");
					gcmPubsub.subscribe(gcmToken, topName, null);
				} catch (IOException e) {
				}
				return null;
			}

		}.execute();
	}

	/**
	 * Same background pattern as subscribeTopic, using the same token and topic.
	 */
	private static void unsubscribeTopic() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				try {
					gcmPubsub.unsubscribe(gcmToken, topName);
				} catch (IOException e) {
				}
				return null;
			}
		}.execute();
	}

	public static void ClientService(String partyID, String roleID,
			String roleName) {
		// The parameters are stored statically on KFWebView before the activity is started. Unlike
		// the rest of the class, it starts from UnityPlayerNativeActivity.m_CurrentActivity, not
		// _gameActivity.
		KFWebView.SetParam(partyID, roleID, roleName);
		Intent intent = new Intent();
		intent.setClass(UnityPlayerNativeActivity.m_CurrentActivity,
				KFWebView.class);
		UnityPlayerNativeActivity.m_CurrentActivity.startActivity(intent);
	}
}
