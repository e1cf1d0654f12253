/*
 * Stores favorite characters and two kinds of cached downloads in one local SQLite database,
 * opened once in the constructor and kept for the object's life. OpenHelper builds three tables.
 * FAVORITES holds favorite characters. CACHE holds per-character entries keyed by character id and
 * a type string, stored as either a serialized array or JSON text. CACHEIMAGES maps a URL to image
 * bytes. Every query and write catches its own exceptions, so readers fall back to an empty list
 * or null and writers fail silently.
 */
package com.rendavex.eq2m.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper {
	  private SQLiteDatabase db;
	  private OpenHelper openHelper;
	  /**
	   * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
	   * and recreates the tables, so stored favorites and cache rows are lost.
	   */
	  private static final int DATABASE_VERSION = 13;
	  private static final String DATABASE_NAME = "eq2m.db";
	  
	  public DatabaseHelper(Context context) {
		  openHelper = new OpenHelper(context);
		  // Opening runs onCreate when the database file is first made, or onUpgrade when the
		  // stored version is older than DATABASE_VERSION.
		  db = openHelper.getWritableDatabase();	    
	  }

	  /**
	   * Doubles each single quote so the text can sit inside a quoted SQL literal, e.g. O'Neil
	   * becomes O''Neil; a null input throws NullPointerException.
	   */
	  public static String scrubInput(String input) {
		  return input.replace("'", "''");
	  }
	  
	  private static class OpenHelper extends SQLiteOpenHelper {

	    OpenHelper(Context context) {
	      super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	      // IF NOT EXISTS lets onUpgrade call this again without failing on a table that is still
	      // present.
	      String SQL = "CREATE TABLE IF NOT EXISTS FAVORITES (" +
	    		  "favoriteid INTEGER PRIMARY KEY AUTOINCREMENT, " +
	    		  "characterid TEXT, charactername TEXT, " +
	    		  "characterPortrait BLOB);";
	      db.execSQL(SQL);
	      
	      // A row holds either a serialized array in cachedata (insertCacheArray) or JSON text in
	      // cachejson (insertCacheJSON); the other column stays null.
	      SQL = "CREATE TABLE IF NOT EXISTS CACHE (" +
	    		  "cacheid INTEGER PRIMARY KEY AUTOINCREMENT, " +
	    		  "characterid TEXT, cachetype TEXT, " +
	    		  "cachedata BLOB, " +
	    		  "cachejson TEXT" +
	    		  ");";
	      db.execSQL(SQL);
	      
	      SQL = "CREATE TABLE IF NOT EXISTS CACHEIMAGES (" +
	    		  "cacheimageid INTEGER PRIMARY KEY AUTOINCREMENT, " +
	    		  "url TEXT, " +
	    		  "cacheimage BLOB" +
	    		  ");";
	      db.execSQL(SQL);
	      
	    }
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		// The three drops share one try, so an error on one skips the drops after it; onCreate
    		// then recreates only missing tables and leaves the rest as they were.
    		try{
    			db.execSQL("drop table FAVORITES");
    			db.execSQL("drop table CACHE");
    			db.execSQL("drop table CACHEIMAGES");
    		} catch (Exception err) {
    		}
    		onCreate(db);
    	}
	  }

	  public void clearAllUserData(){
		  try{
			  String SQL = "DELETE FROM SOMETHING";
			  db.execSQL(SQL);
		  } catch (Exception err) {
			  
		  }
	  }

	  public List<Object[]> getFavorites() {
    	List<Object[]> result = new ArrayList<Object[]>();
    	try {
	    	String query = "select characterid, charactername, characterportrait from favorites";
	    	// No ORDER BY, so rows come back in SQLite's order; each becomes {id String, name
	    	// String, portrait byte[]}, and an empty table leaves the list empty.
	    	Cursor cursor = db.rawQuery(query, null);
	    	if (cursor.moveToFirst()) {
		    	do {
		    		Object[] row = new Object[]{cursor.getString(0),cursor.getString(1),cursor.getBlob(2)};
		    		result.add(row);
		    	} while (cursor.moveToNext());
	    	}
	    	if (cursor != null && !cursor.isClosed()) {
	    	    cursor.close();
	    	}
    	} catch (Exception err){	
    	}
    	return result;
	}
	 
	/**
	 * Reads only the first row matching both keys and deserializes its blob back into the list;
	 * returns null when no row matches or on any error.
	 */
	public ArrayList<String[]> getCacheArray(String characterid, String cacheType) {
		ArrayList<String[]> result = null;
    	try {
	    	String query = "select cacheData from cache where characterid=? and cachetype=?";
	    	Cursor cursor = db.rawQuery(query, new String[]{characterid, cacheType});
	    	if (cursor.moveToFirst()) {
	    		byte[] storedBlob = cursor.getBlob(0);
	    		// The cast checks only that the stored object is an ArrayList; another class
	    		// throws ClassCastException, which the outer catch turns into a null result.
	    		result = (ArrayList<String[]>) Global.deserializeObject(storedBlob); 
	    	}
	    	if (cursor != null && !cursor.isClosed()) {
	    	    cursor.close();
	    	}
    	} catch (Exception err){	
    	}
    	return result;
	}

	/**
	 * Parses the first matching row's text into a JSONObject; null when nothing matches, parsing
	 * fails or the query throws.
	 */
	public JSONObject getCacheJSON(String characterid, String cacheType) {
		JSONObject result = null;
    	try {
	    	String query = "select cachejson from cache where characterid=? and cachetype=?";
	    	Cursor cursor = db.rawQuery(query, new String[]{characterid, cacheType});
	    	if (cursor.moveToFirst()) {
	    		try {
					result = new JSONObject(cursor.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
	    	if (cursor != null && !cursor.isClosed()) {
	    	    cursor.close();
	    	}
    	} catch (Exception err){	
    	}
    	return result;
	}
	
	/**
	 * Returns the stored bytes typed as Object, so callers cast to byte[]; null means the URL is
	 * not cached.
	 */
	public Object getCacheImage(String url) {
		byte[] image = null;
    	try {
	    	String query = "select cacheimage from cacheimages where url =?";
	    	Cursor cursor = db.rawQuery(query, new String[]{url});
	    	if (cursor.moveToFirst()) {
	    		image = cursor.getBlob(0);
	    	}
	    	if (cursor != null && !cursor.isClosed()) {
	    	    cursor.close();
	    	}
    	} catch (Exception err){	
    	}
    	return image;
	}

	/**
	 * Each call adds another row even when one exists for the same character and type;
	 * getCacheArray reads the first the query returns, and deleteCachedChar removes them all.
	 */
	public void insertCacheArray(String characterid, String cacheType, ArrayList<String[]> cacheData) {
		try {
			byte[] serCacheData = Global.serializeObject(cacheData);
			ContentValues insertValues = new ContentValues();
	    	insertValues.put("characterid", characterid);
	    	insertValues.put("cachetype", cacheType);
	    	insertValues.put("cacheData", serCacheData);
	    	db.insert("cache", null, insertValues);
		} catch (Exception err){	
    	}
    }
	
	/**
	 * A null cacheData throws here and is swallowed, so nothing is written.
	 */
	public void insertCacheJSON(String characterid, String cacheType, JSONObject cacheData) {
    try {
			ContentValues insertValues = new ContentValues();
	    	insertValues.put("characterid", characterid);
	    	insertValues.put("cachetype", cacheType);
	    	insertValues.put("cachejson", cacheData.toString());
	    	db.insert("cache", null, insertValues);
		} catch (Exception err){	
    	}
    }
	
	public void insertCacheImage(String url, byte[] cacheImage) {
  	try {
  		String query = "select cacheimage from cacheimages where url =?";
  		Cursor cursor = db.rawQuery(query, new String[]{url});
  		// only insert images that are not cached yet
  		if (cursor.moveToFirst() != true) {
	  		try {
		    	ContentValues insertValues = new ContentValues();
	    		insertValues.put("url", url);
	    		insertValues.put("cacheImage", cacheImage);
	    		// SQLite names are case-insensitive, so cacheImages and cacheImage target
	    		// CACHEIMAGES and its cacheimage column.
	    		db.insert("cacheImages", null, insertValues);
	  		} catch (Exception err) {
				
			}
  		}
  		cursor.close();
		} catch (Exception err){	
			
    }
  }
	
  public void insertFavorite(String characterid, String charactername, byte[] characterportrait) {
  	// Checking first keeps at most one row per character id, as long as favorites are added only
  	// through this method.
  	if (!isFavorited(characterid)) {
  		try {
	    	ContentValues insertValues = new ContentValues();
	    	insertValues.put("characterid", characterid);
	    	insertValues.put("charactername", charactername);
	    	insertValues.put("characterportrait", characterportrait);
	    	db.insert("favorites", null, insertValues);
			} catch (Exception err) {
				
			}
  		}		
    }
  
  public void deleteFavorite(String characterid) {
  	try {
	    String SQL = "DELETE FROM favorites where characterid = ?";
	    db.execSQL(SQL, new Object[]{characterid});
		} catch (Exception err){	
			
    }
  }
  
  public void deleteCachedChar(String characterid) {
  	try {
	    String SQL = "DELETE FROM cache where characterid = ?";
	    // Clears every cache row of the character, array and JSON, of every type.
	    db.execSQL(SQL, new Object[]{characterid});
		} catch (Exception err){	
			
    }
  }
  
  public void deleteCachedImage(String url) {
  	try {
	    String SQL = "DELETE FROM CACHEIMAGES where url = ?";
	    db.execSQL(SQL, new Object[]{url});
		} catch (Exception err){	
			
    }
  }
  
  public boolean isFavorited(String characterid) {
  	boolean result = false;
  	try {
	    // check for fav
	  String query = "select characterid from favorites WHERE characterid = ?";
	  Cursor cursor = db.rawQuery(query, new String[]{characterid});
	  if (cursor.moveToFirst()) {
	    result = true;
	  }
	  cursor.close();
		} catch (Exception err){	
			
    }
  	return result;
  }
  
  
}
