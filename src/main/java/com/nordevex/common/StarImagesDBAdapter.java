/*
 * Stores downloaded image records (reg id, name, file name) in one SQLite table and queries them
 * in two reg id ranges: below 1000000 for star images by name, and above 1000000 for frame images,
 * where the name '액자' marks shared frames. Callers must call open before any insert or query,
 * because every method uses the mDb it sets, and call close when finished. InsertData consults
 * isExsist so that a reg id is stored only once. The getMaxRegId methods return the highest id in
 * a range, or 0 when nothing matches. The two list methods return null rather than an empty list
 * when nothing matches.
 */
package com.nordevex.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordevex.handler.StarPhotoDownItem;

import java.util.ArrayList;

public class StarImagesDBAdapter {
	public final String KEY_ROWID = "regID";
	public final String KEY_NAME = "name";
	public final String KEY_FNAME = "fname";
	
	
	public final String TABLE_NAME = "StarImages";	
	/**
	 * regID carries no primary key or unique constraint; InsertData's existence check is the only
	 * thing that keeps ids distinct.
	 */
	public final String CREATE_USER_TABLE = "CREATE TABLE StarImages(regID INTEGER, name TEXT, fname TEXT);";
	
	public final String DATABASE_NAME = "NordeVex";
	public final String DATABASE_TABLE = "StarImages";
	public final int DATABASE_VERSION = 1;	
	
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	/**
	 * Creates the table the first time the database is opened; at version 1, onUpgrade does
	 * nothing.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_USER_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		}
	}
	
	public StarImagesDBAdapter(Context ctx) {		
		mDbHelper = new DatabaseHelper(ctx);
	}
	
	/**
	 * If opening fails, the exception is only printed and mDb keeps its previous value, which is
	 * null on a first open.
	 */
	public StarImagesDBAdapter open() throws SQLException {
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return this;
	}
	
	public void close() {
		 try {			
			// Closes both the database handle and the helper; any exception, such as one from
			// calling close before open, is printed.
			mDb.close();
			mDbHelper.close();			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Insert image data (skipped if regId already exists)
	 * 
	 * @param regId
	 * @param name
	 * @param fname
	 * @param simd
	 * @return inserted row id, or 0 if regId already exists
	 */
	public long InsertData(String regId, String name, String fname, String simd) {
		// The method returns the row id from mDb.insert (-1 if the insert fails), or 0 when the
		// reg id is already stored.
		long result = 0;
		
		boolean isExsist = isExsist(regId);
		
		if(isExsist == false) {
			// regId must parse as an int, or NumberFormatException reaches the caller; for
			// example, "1000005" is stored as 1000005 and falls in the frame range.
			int insertRegId = Integer.parseInt(regId);
			
			ContentValues initialValues = new ContentValues();   
			initialValues.put(KEY_ROWID, insertRegId);
			initialValues.put(KEY_NAME, name.toString());
			initialValues.put(KEY_FNAME, fname.toString());
			
			return mDb.insert(DATABASE_TABLE, null, initialValues);
		} else {
			return result;
		}
	}

	/**
	 * Select max regId by name
	 * 
	 * @param name_
	 * @return
	 * @throws SQLException
	 */
	public int getMaxRegId(String name_) throws SQLException{
		
		// regId 가 1000000 미만인 이미지
		Cursor mCursor = mDb.rawQuery(
				"select * from StarImages where regID <  1000000 and name = ?"
						+ " order by " + KEY_ROWID
						+ " desc limit 1 offset 0", new String[] { String.valueOf(name_) });
		
		// The query sorts by regID descending with limit 1, so at most one row comes back: the
		// largest id below 1000000 for the name, e.g. 999999 out of 5, 12 and 999999.
		ContentValues values = new ContentValues();
		
		if (mCursor != null && mCursor.moveToFirst()) {
			// Column 0 is regID because select * follows the table's column order; only that value
			// is copied.
			values.put(mCursor.getColumnName(0),mCursor.getInt(0));			
		}
		
		int result = 0;
		// A count of 0 means no row matched, so the result stays 0.
		if (mCursor.getCount() != 0) {
			result = values.getAsInteger(KEY_ROWID);
		}
		mCursor.close();
		
		return result;
	}
	
	
	/**
	 * Select max regId by frame
	 * 
	 * @return
	 * @throws SQLException
	 */
	public int getMaxRegIdFrame() throws SQLException{
		
		// regId > 1000000 액자기능 
		Cursor mCursor = mDb.rawQuery(
				"select * from StarImages where regID > 1000000 and name = '액자' order by " + KEY_ROWID
						+ " desc limit 1 offset 0", null);
		
		// The name is fixed to 'AW' frame rows, so no argument is needed; with ids 1000002 and
		// 1000007 stored, this returns 1000007.
		ContentValues values = new ContentValues();
		
		if (mCursor != null && mCursor.moveToFirst()) {
			values.put(mCursor.getColumnName(0),mCursor.getInt(0));			
		}
		
		int result = 0;
		if (mCursor.getCount() != 0) {
			result = values.getAsInteger(KEY_ROWID);
		}
		mCursor.close();
		
		return result;
	}
	
	
	/**
	 * Select max regId by frame star name
	 * 
	 * @return
	 * @throws SQLException
	 */
	public int getMaxRegIdFrameStar(String title_) throws SQLException{
		
		// regId > 1000000 액자기능 
		Cursor mCursor = mDb.rawQuery(
				"select * from StarImages where regID > 1000000 and name = ?"
						+ " order by " + KEY_ROWID
						+ " desc limit 1 offset 0", new String[] { String.valueOf(title_) });
		
		// Same as getMaxRegIdFrame, but for the given name only; '액자' rows are not included unless
		// title_ is '액자'.
		ContentValues values = new ContentValues();
		
		if (mCursor != null && mCursor.moveToFirst()) {
			values.put(mCursor.getColumnName(0),mCursor.getInt(0));			
		}
		
		int result = 0;
		if (mCursor.getCount() != 0) {
			result = values.getAsInteger(KEY_ROWID);
		}
		mCursor.close();
		
		return result;
	}
	
	/**
	 * 해당하는 이미지가 DB에 있는지 검사한다
	 * 
	 * @param regId
	 * @return
	 */
	private boolean isExsist (String regId) {
		
		// Only the row count matters here; the selected column and the ordering do not affect the
		// result.
		Cursor mCursor = mDb.rawQuery(
				"select name from StarImages where regID = ?"
						+ "  order by " + KEY_ROWID
						+ " desc limit 1 offset 0", new String[] { String.valueOf(regId) });
		
		boolean isExsist;
		if (mCursor.getCount() == 0) {
			isExsist = false;
		} else {
			isExsist = true;
		}
		mCursor.close();
		
		return isExsist;
	}
	
	/**
	 * 연예인 이미지들을 불러오는 기능
	 * @param name
	 * @return
	 */
	public ArrayList<StarPhotoDownItem>  getStarImages(String name) {
		// Each matching row becomes one item, in descending regID order.
		ArrayList<StarPhotoDownItem> array = new ArrayList<StarPhotoDownItem>();
		
		Cursor mCursor = mDb.rawQuery(
				"select regID, name, fname from StarImages where name = ?"
						+ " and regID < 1000000 order by " + KEY_ROWID
						+ " desc", new String[] { String.valueOf(name) });
		
		ContentValues values = new ContentValues();		

		// When nothing matches, the method returns null instead of the empty list, so callers must
		// check for null.
		if (mCursor.getCount()>0 && mCursor.moveToFirst() && mCursor != null) {
			for (int i = 0; i < mCursor.getCount(); i++) { 
				// values is reused across rows, but all three keys are overwritten each time;
				// regID is read as an int and returned as a string, e.g. 42 becomes "42".
				values.put(mCursor.getColumnName(0),mCursor.getInt(0));
				values.put(mCursor.getColumnName(1),mCursor.getString(1));
				values.put(mCursor.getColumnName(2),mCursor.getString(2));
				
				StarPhotoDownItem item = new StarPhotoDownItem();
				item.setRegId(values.getAsString("regID"));
				item.setStarName(values.getAsString("name"));
				item.setFname(values.getAsString("fname"));
	
				array.add(item);
	
				mCursor.moveToNext();
			}
		} else {
			array = null;
		}
		mCursor.close();
		return array;
	}
	
	/**
	 * 액자 이미지들을 불러오는 기능 : '액자' 이미지를 먼저, 그 다음 해당 이름의 이미지
	 * @param name
	 * @return
	 */
	public ArrayList<StarPhotoDownItem> getFrameImages(String name) {
		ArrayList<StarPhotoDownItem> array = new ArrayList<StarPhotoDownItem>();
		
		// Rows named '액자' sort first, then rows for the given name, each group by regID
		// descending; for example, frames 1000003 and 1000009 plus a named row 1000005 come back
		// as 1000009, 1000003, 1000005.
		Cursor mCursor = mDb.rawQuery(
				"select regID, name, fname from StarImages where regID > 1000000 and (name = '액자' or name = ?"
						+ ") order by case when name = '액자' then 1 else 2 end, regID desc", new String[] { String.valueOf(name) });
		
		ContentValues values = new ContentValues();		

		if (mCursor.getCount()>0 && mCursor.moveToFirst() && mCursor != null) {
			for (int i = 0; i < mCursor.getCount(); i++) { 
				values.put(mCursor.getColumnName(0),mCursor.getInt(0));
				values.put(mCursor.getColumnName(1),mCursor.getString(1));
				values.put(mCursor.getColumnName(2),mCursor.getString(2));
				
				StarPhotoDownItem item = new StarPhotoDownItem();
				item.setRegId(values.getAsString("regID"));
				item.setStarName(values.getAsString("name"));
				item.setFname(values.getAsString("fname"));
	
				array.add(item);
	
				mCursor.moveToNext();
			}
		} else {
			// As in getStarImages, no match yields null rather than an empty list.
			array = null;
		}
		mCursor.close();
		return array;
	}
}
