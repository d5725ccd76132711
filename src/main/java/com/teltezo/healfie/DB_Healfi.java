/*
 * Wraps the SQLite database "Healfi", which holds one table, healfi_user, with one row per logged
 * entry. open() must run before insert_data, because insert_data writes through the static db
 * field that open() sets. Other classes, such as HmLogin, also query DB_Healfi.db directly between
 * open and close. Databasehelper creates the table on first use and rebuilds it on upgrade.
 */
package com.teltezo.healfie;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class DB_Healfi {

	/**
	 * Static and shared: the latest open() sets it for every user of the class, and it is only
	 * valid until close().
	 */
	public static SQLiteDatabase db;

	public static String DATA_ID = "data_id";
	public static String DATETIME = "date_time"; 
	public static String WEEK_NO = "week_no"; 
	public static String WEIGHT_KG = "weight_kg"; 
	public static String FITNESS_TYPE = "fitness_type";
	public static String FITNESS_INTENSITY = "fitness_intensity"; 
	public static String FITNESS_MIN = "fitness_min";
	
	public static String SELFIE_IMAGE = "selfie_image"; 
	public static String STATUS = "status"; 
	public static String DATE_T = "date"; 
	public static String IMAGE_BLOB = "image_blob"; 
	
	
	static String DATABASE_NAME = "Healfi";
	static String TABLE_HEALFI = "healfi_user";
	/**
	 * data_id is filled in by AUTOINCREMENT. date_time must be non-null text. week_no is not set
	 * by insert_data, so it stays null.
	 */
	static String CREATE_TABLE_HEALFI = "create table healfi_user" + "(" + "data_id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATETIME
			+ " text not null, " + WEEK_NO
			+ " text , " + WEIGHT_KG + " text ," 
			+ FITNESS_TYPE + " text, " 
			+ FITNESS_INTENSITY + " text,"
			+ FITNESS_MIN + " text,"
			+ SELFIE_IMAGE + " text," 
			+ STATUS + " text," 
			+ DATE_T + " DATETIME" + ");";
	
	
	
	static String[] statements = {CREATE_TABLE_HEALFI };
	final Context context;
	/**
	 * Static, so each new DB_Healfi replaces the helper that every instance uses.
	 */
	static Databasehelper DBhelper;

	

	public DB_Healfi(Context cont) {
		this.context = cont;
		DBhelper = new Databasehelper(context);
	}
	public DB_Healfi open() throws SQLException {
		db = DBhelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBhelper.close();
	}
	
	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert.
	 */
	public long insert_data(String id,
			String weight, String status, String date,String ft_type,
			String ft_min, String ft_inten, String pic, String datetime) {
		ContentValues args = new ContentValues();
		args.put(WEIGHT_KG, weight);
		args.put(STATUS, status);
		args.put(DATE_T, date);
		args.put(FITNESS_TYPE, ft_type);
		args.put(FITNESS_MIN, ft_min);
		args.put(FITNESS_INTENSITY, ft_inten);
		args.put(SELFIE_IMAGE, pic);
		args.put(DATETIME, datetime);
		return db.insert(TABLE_HEALFI, null, args);
	}
	
	public byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
		return stream.toByteArray();
	}

	// convert from byte array to bitmap
	public static Bitmap getPhoto(byte[] image) {
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}
	static class Databasehelper extends SQLiteOpenHelper {
		Databasehelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			
			for (String sql : statements) {
				db.execSQL(sql);
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table erases every stored row whenever DATABASE_VERSION goes up.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HEALFI);
			onCreate(db);
		}
	}
	private static final int DATABASE_VERSION = 4;

	

}
