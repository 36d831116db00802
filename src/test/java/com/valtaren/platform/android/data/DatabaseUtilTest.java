/*
 * Checks DatabaseUtil's user table on its own, under the plain Robolectric runner without the
 * platform server. Users come back newest login first, and saving a known MID updates that row. A
 * changed password is stored DES-encoded with the app id as key and read back decoded. Deleting a
 * user removes only that row.
 */
package com.valtaren.platform.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.database.Cursor;

import com.valtaren.platform.android.apis.RKPlatformManager;
import com.valtaren.platform.android.database.DBHelper;
import com.valtaren.platform.android.database.DES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

	private static User user(String mid, String name, String password, long time) {
		User u = new User();
		u.mid = mid;
		u.userName = name;
		u.password = password;
		u.lastLoginTime = time;
		return u;
	}

	/** Save, newest first, update on a known MID, change password (stored DES-encoded), delete. */
	@Test
	public void saveListUpdateAndDelete() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// rkInit is needed first: the stored password is DES-encoded with the app id as key, as
		// the decode with "30014" below shows.
		RKPlatformManager.getInstance().rkInit(game, "30014", 2);
		// Dropping any earlier instance makes getInstance open the database for this activity.
		DatabaseUtil.destory();
		DatabaseUtil db = DatabaseUtil.getInstance(game);
		db.saveUser(user("101", "older1", "pw-older", 1000));
		db.saveUser(user("102", "newer1", "pw-newer", 2000));
		User[] all = db.getAllUser();
		assertEquals(2, all.length);
		// The list is ordered by lastLoginTime, descending, so 2000 ("newer1") precedes 1000.
		assertEquals("newer1", all[0].userName);
		assertEquals("pw-newer", all[0].password);
		assertEquals("older1", all[1].userName);
		// The argument caps how many users are returned.
		assertEquals(1, db.getAllUser(1).length);

		User again = user("101", "older1", "pw-again", 3000);
		again.token = "t2";
		// MID 101 already exists, so its row is updated rather than added, and the newer time of
		// 3000 moves it to the front.
		db.saveUser(again);
		all = db.getAllUser();
		assertEquals(2, all.length);
		assertEquals("t2", all[0].token);
		assertEquals("pw-again", all[0].password);

		db.updateUserPassword(102, "비밀번호9");
		// The column is read raw to prove that the stored value is the encoded one.
		Cursor c = new DBHelper(game).getReadableDatabase().rawQuery("SELECT PASSWORD FROM user WHERE MID=?", new String[] { "102" });
		c.moveToFirst();
		String stored = c.getString(0);
		c.close();
		assertNotEquals("비밀번호9", stored);
		assertEquals("비밀번호9", DES.decode(stored, "30014"));
		// Index 1 now holds MID 102, since MID 101's time of 3000 is newer than 2000.
		assertEquals("비밀번호9", db.getAllUser()[1].password);

		db.deleteUser("101");
		all = db.getAllUser();
		assertEquals(1, all.length);
		assertEquals("102", all[0].mid);
	}
}
