/*
 * Keeps saved login accounts in the SQLite table tbl_userconfig, matched by uid, through one
 * shared instance that holds an open writable database. saveOrUpdateUser asks existUser whether
 * the uid has a row, then calls updateUser or saveUser. Each insert or update stamps time with the
 * current milliseconds as text. The readers sort by "time desc", so currentUser returns the most
 * recently written row and findAll lists accounts newest first. Most failures are caught and
 * printed, so callers get false or null instead of an exception.
 */
package com.zaldelio.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldelio.sdk.models.TBLUserModel;
import com.zaldelio.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDBManager{
	
	/**
	 * Created on the first getInstance call and then handed to every caller.
	 */
	private static UserDBManager mManager;
	
	private SQLiteDatabase db;

	/**
	 * The database is opened once here and stays open for the life of the instance; nothing in
	 * this class closes it.
	 */
	private UserDBManager(Context context) {
		db = (new UserDataBaseHelper(context)).getWritableDatabase();
	}
	
	/**
	 * Synchronized so two threads cannot each build a manager; only the first caller's context is
	 * used, and contexts passed later are ignored.
	 */
	public synchronized static UserDBManager getInstance(Context context) {
		if (mManager == null) {
			mManager = new UserDBManager(context);
		}
		return mManager;
	}

	/**
	 * 插入或更新用户
	 */
	public boolean saveOrUpdateUser(TBLUserModel user) {
		boolean flag ;
		if(existUser(user)){
			flag = updateUser(user);
		}else {
			flag = saveUser(user);
		}
		return flag;
	}

	/**
	 * 保存用户账号/手机
	 */
	public boolean saveUser(TBLUserModel user){
		try {
			ContentValues cv = new ContentValues();
			cv.put("uid", user.uid);
			cv.put("mutk", user.mutk);
			cv.put("access_token", user.access_token);
			cv.put("pp",user.pp);
			cv.put("type", user.type);
			// This stamp is the sort key that currentUser and findAll read, so the row just saved
			// becomes the current user.
			cv.put("time", System.currentTimeMillis()+"");
			long id = db.insert("tbl_userconfig", null, cv);
			// insert returns the new row id, or -1 on failure; only a positive id counts as
			// success, and any other id is logged.
			if(id>0){
				return true;
			}else{
				LogUtils.d("插入数据库"+id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新信息
	 */
	public boolean updateUser(TBLUserModel user){
		try {
			// uid is left out because it is the match key in the where clause. time is refreshed,
			// so the updated account becomes currentUser.
			ContentValues cv = new ContentValues();
			cv.put("mutk", user.mutk);
			cv.put("access_token", user.access_token);
			cv.put("pp", user.pp);
			cv.put("type", user.type);
			cv.put("time", System.currentTimeMillis()+"");
			
			String whereClause = "uid=?";
			String[] whereArgs = new String[] { user.uid };
			int id = db.update("tbl_userconfig", cv, whereClause, whereArgs);
			// update returns the number of rows changed; when no row has this uid it returns 0,
			// and the method returns false.
			if(id>0){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 查询用户是否存在
	 */
	public boolean existUser(TBLUserModel user){
		Cursor c = null;
		boolean flag = false;
		try {
			c = db.rawQuery("select * from tbl_userconfig where uid = ?", new String[]{user.uid});
			// moveToFirst is true only if at least one row matched the uid.
			flag = c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
		}
		return flag;
	}

	/**
	 * 查找所有用户
	 */
	public List<TBLUserModel> findAll(){
		Cursor c = null;
		List<TBLUserModel> users = null;
		try {
			users = new ArrayList<TBLUserModel>();
			c = db.query("tbl_userconfig", null, null, null, null, null, "time desc");
			if(c.moveToFirst()){
				// Reads the row under the cursor and then advances, for getCount rows; this works
				// because moveToFirst already placed the cursor on row 0.
				for(int i = 0; i < c.getCount(); i++){
					TBLUserModel loginUser = new TBLUserModel();
					loginUser.uid = c.getString(c.getColumnIndex("uid"));
					loginUser.access_token = c.getString(c.getColumnIndex("access_token"));
					loginUser.mutk = c.getString(c.getColumnIndex("mutk"));
					loginUser.pp = c.getString(c.getColumnIndex("pp"));
					loginUser.type = c.getString(c.getColumnIndex("type"));
					loginUser.time = c.getString(c.getColumnIndex("time"));
					users.add(loginUser);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			c.close();
		}
		
		return users;
	}

	/**
	 * 删除用户
	 */
	public boolean deleteUser(TBLUserModel user){
		int flag = 0;
		try {
			String whereClause = "uid=?";
			String[] whereArgs = new String[] { user.uid };
			flag = db.delete("tbl_userconfig", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag > 0;
	}
	
	/**
	 * 删除当前登录用户（一般是使用用户）
	 */
	public boolean deleteCurrentUser(){
		int flag = 0;
		try {
			String whereClause = "uid=?";
			// Looks up the newest row first. With an empty table currentUser() returns null,
			// reading uid throws, the catch handles it, and the method returns false. After a
			// delete, the next newest row becomes current.
			String[] whereArgs = new String[] { currentUser().uid };
			flag = db.delete("tbl_userconfig", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag > 0;
	}

	/**
	 * 根据用户ID查找
	 */
	public TBLUserModel findUserByUid(String userId){
		Cursor c = null;
		TBLUserModel loginUser = null;
		try {
			c = db.rawQuery("select * from tbl_userconfig " +
					"where uid = ?", new String[]{userId});
			// Only the first matching row is read; the method returns null when the uid has no
			// row.
			if(c.moveToFirst()){
				loginUser = new TBLUserModel();
				loginUser.uid = c.getString(c.getColumnIndex("uid"));
				loginUser.access_token = c.getString(c.getColumnIndex("access_token"));
				loginUser.mutk = c.getString(c.getColumnIndex("mutk"));
				loginUser.pp = c.getString(c.getColumnIndex("pp"));
				loginUser.type = c.getString(c.getColumnIndex("type"));
				loginUser.time = c.getString(c.getColumnIndex("time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			c.close();
		}
		return loginUser;
	}

	/**
	 * 获取最后登录用户
	 */
	public TBLUserModel currentUser(){
		Cursor c = null;
		TBLUserModel loginUser = null;
		try {
			// Rows sorted newest first, so moveToFirst lands on the last saved or updated account;
			// the method returns null when the table is empty.
			c = db.query("tbl_userconfig", null, null, null, null, null, "time desc");
			if(c.moveToFirst()){
					loginUser = new TBLUserModel();
					loginUser.uid = c.getString(c.getColumnIndex("uid"));
					loginUser.access_token = c.getString(c.getColumnIndex("access_token"));
					loginUser.mutk = c.getString(c.getColumnIndex("mutk"));
					loginUser.pp = c.getString(c.getColumnIndex("pp"));
					loginUser.type = c.getString(c.getColumnIndex("type"));
					loginUser.time = c.getString(c.getColumnIndex("time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			c.close();
		}
		return loginUser;
	}
}
