/*
 * Keeps a local SQLite table named user of saved accounts behind a process-wide singleton that
 * owns one DBHelper. Writes go through insertUser, updateUser(ContentValues, ...) and
 * deleteUser(where, ...), and reads go through the private getUser query. All of these check
 * mDbHelper first, so after destory an old reference gets null or 0 instead of touching the
 * database. Passwords are stored through DES.encode and read back through DES.decode, both keyed
 * with UriHelper.appId. saveUser is the usual entry point: it inserts when the MID is new and
 * updates otherwise.
 */
package com.valtaren.platform.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valtaren.platform.android.apis.UriHelper;
import com.valtaren.platform.android.database.DBHelper;
import com.valtaren.platform.android.database.DES;

public class DatabaseUtil
{
  /**
   * Cleared by onDestory, so the next getInstance builds a fresh DBHelper.
   */
  private static DatabaseUtil instance;
  private DBHelper mDbHelper;

  /**
   * Synchronized so that concurrent first calls share one instance; the context is used only by
   * the call that creates it.
   */
  public static synchronized DatabaseUtil getInstance(Context context)
  {
    if (instance == null)
      instance = new DatabaseUtil(context);
    return instance;
  }

  private DatabaseUtil(Context context)
  {
    mDbHelper = new DBHelper(context);
  }

  /**
   * Closes the helper and drops the singleton; this method does not synchronize with getInstance.
   */
  public static void destory()
  {
    if (instance != null) {
        instance.onDestory();
    }
  }

  private void onDestory()
  {
    instance = null;
    if (mDbHelper != null) {
      mDbHelper.close();
      mDbHelper = null;
    }
  }

  /**
   * insertUserIfAbsent returns false both when the MID already exists and when the insert fails,
   * and either case falls through to updateUser; a null user does nothing.
   */
  public void saveUser(User user) {
    if (user != null && !insertUserIfAbsent(user)) {
      updateUser(user);
    }
  }

  /**
   * Returns true only when a new row was inserted.
   */
  public boolean insertUserIfAbsent(User user)
  {
    boolean result = false;
    if (user != null)
    {
      boolean has = false;
      String where = "MID=?";
      String[] whereArgs = { user.mid };
      Cursor cursor = null;
      try
      {
          // Only the existence of a row with this MID matters, so only the MID column is
          // projected.
          cursor = getUser(new String[]{ UserColumns.MID }, where, whereArgs, null);
          if (cursor != null && cursor.getCount() > 0) {
              has = true;
          }
          else {
              has = false;
          }
      }
      catch (Exception e) {
        // If the lookup throws, any row with this MID is deleted and has stays false, so a fresh
        // row is inserted below.
        deleteUser(user.mid);
      }
      finally {
        if (cursor != null) {
            cursor.close();
        }
      }
      if (!has) {
        ContentValues values = new ContentValues();
        values.put("MID", user.mid);
        values.put("TOKEN", user.token);
        values.put("USERNAME", user.userName);
        values.put("NICKNAME", user.nickName);
        try
        {
          // If encoding fails, the PASSWORD column is left out of the row and the insert still
          // goes ahead.
          values.put("PASSWORD", DES.encode(user.password, UriHelper.appId));
        } catch (Exception e) {
        }
        values.put("LAST_LOGIN_TIME", user.lastLoginTime);
        values.put("IS_FAST", user.isFast ? 1 : 0);
        values.put("LOGIN_STR", user.loginStr);

        long id = insertUser(values);
        // SQLiteDatabase.insert returns the new row id or -1 on error, and insertUser returns 0
        // when it catches an exception, so both count as not inserted.
        result = id > 0L;
      }
    }
    return result;
  }

  public User[] getAllUser()
  {
    return getAllUser(-1);
  }

  /**
   * Rows come newest login first, and a max below zero means all rows. For example, 5 rows with
   * max 3 give an array of 3 and the loop stops when i reaches 3, while 2 rows with max 3 give 2
   * and the loop ends at the cursor's end. A missing helper, a failed query or any exception
   * yields null.
   */
  public User[] getAllUser(int max) {
    Cursor cursor = null;
    try{
        cursor = getUser(UserColumns.getAll(), null, null, "LAST_LOGIN_TIME desc");
        if (cursor != null)
        {
          int count = max;
          if (max < 0 || cursor.getCount() < count){
              count = cursor.getCount();
          }
          User[] users = new User[count];
          cursor.moveToFirst();

          int i = 0;
          while (!cursor.isAfterLast()) {
            User user = new User();
            user.mid = cursor.getString(cursor.getColumnIndex("MID"));
            user.token = cursor.getString(cursor.getColumnIndex("TOKEN"));
            user.userName = cursor.getString(cursor.getColumnIndex("USERNAME"));
            user.nickName = cursor.getString(cursor.getColumnIndex("NICKNAME"));
            try
            {
              // A decode failure leaves password null while the other fields are still filled.
              user.password = DES.decode(cursor.getString(cursor.getColumnIndex("PASSWORD")), UriHelper.appId);
            }catch (Exception e){
            }
            user.lastLoginTime = cursor.getLong(cursor.getColumnIndex("LAST_LOGIN_TIME"));
            user.isFast = (cursor.getInt(cursor.getColumnIndex("IS_FAST")) == 1);
            user.loginStr = cursor.getString(cursor.getColumnIndex("LOGIN_STR"));
            users[i] = user;

            if (++i == max) {//下标
              break;
            }
            cursor.moveToNext();
          }
          return users;
        }
    }catch(Exception e){
        return null;
    }finally{
        if (cursor != null)
            cursor.close();
    }
    return null;

  }

  /**
   * Returns null when the helper is gone or the query throws; the caller owns the cursor and must
   * close it.
   */
  private Cursor getUser(String[] projection, String where, String[] whereArgs, String orderBy) {
    Cursor cursor = null;
    if (mDbHelper == null)
      return cursor;

    try
    {
      SQLiteDatabase db = mDbHelper.getReadableDatabase();
      cursor = db.query("user", projection, where, whereArgs, null, null, orderBy);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cursor;
  }

  public long insertUser(ContentValues values)
  {
    long result = 0;
    if (mDbHelper != null){
        try{
            result = mDbHelper.getWritableDatabase().insert("user", null, values);
        }catch(Exception e){
        }
    }
    return result;
  }

  /**
   * Matches on MID and always writes TOKEN, USERNAME and NICKNAME. PASSWORD is written only when
   * non-empty, LAST_LOGIN_TIME only when positive and LOGIN_STR only when non-null, so a partly
   * filled User keeps the stored values; User's default lastLoginTime of -1 is skipped this way.
   * IS_FAST is never changed here.
   */
  public int updateUser(User user)
  {
    String where = "MID=?";
    String[] whereArgs = { user.mid };

    ContentValues values = new ContentValues();

    values.put("TOKEN", user.token);
    values.put("USERNAME", user.userName);
    values.put("NICKNAME", user.nickName);
    if (!TextUtils.isEmpty(user.password)) {
      try
      {
        values.put("PASSWORD", DES.encode(user.password, UriHelper.appId));
      }catch (Exception e){
      }
    }

    if (user.lastLoginTime > 0L) {
      values.put("LAST_LOGIN_TIME", user.lastLoginTime);
    }
    if (user.loginStr != null) {
      values.put("LOGIN_STR", user.loginStr);
    }

    return updateUser(values, where, whereArgs);
  }

  /**
   * Exceptions are swallowed, and the row count from update is not passed back, so this method
   * returns 0.
   */
  public int updateUser(ContentValues values, String where, String[] whereArgs)
  {
    if (mDbHelper != null){
        try{
            mDbHelper.getWritableDatabase().update("user", values, where, whereArgs);
        }catch(Exception e){
        }
    }
    return 0;
  }

  public void updateUserPassword(long mid, String password) {
    String where = "MID=?";
    // The numeric mid becomes its decimal string to match the MID column; if encoding fails, the
    // update runs with empty values and any failure is swallowed by updateUser.
    String[] whereArgs = { Long.toString(mid) };

    ContentValues values = new ContentValues();
    try
    {
      values.put("PASSWORD", DES.encode(password, UriHelper.appId));
    }
    catch (Exception e) {
    }

    updateUser(values, where, whereArgs);
  }

  /**
   * Returns the number of deleted rows, or 0 when nothing matched, the helper is gone or the
   * delete failed.
   */
  public int deleteUser(String mid) {
      int result = 0;
      try{
          String where = "MID=?";
          String[] whereArgs = { mid };

          result = deleteUser(where, whereArgs);
      }catch (Exception e){
      }
      return result;
  }

  public int deleteUser(String where, String[] whereArgs) {
    int result = 0;
    if (mDbHelper != null){
        try{
            result = mDbHelper.getWritableDatabase().delete("user", where, whereArgs);
        }catch(Exception e){
        }
    }
    return result;
  }
  
  /**
   * Clears the whole table; unlike the other writers it neither checks mDbHelper nor catches
   * exceptions, so failures reach the caller.
   */
  public int deleteAllUser(){
      return mDbHelper.getWritableDatabase().delete("user", null, null);
  }
}
