/*
 * Caches friend names and bitmaps by id and starts a GetImage task for a missing image, using a
 * flag map so that a pending fetch is not started twice.
 */
package com.obtarel.a12020573;

import android.graphics.Bitmap;

import java.util.HashMap;

class facebookFriend{
	/**
	 * Returned by getName for ids that were never set.
	 */
	static final String nullName = "????";
	
	private HashMap<String, Bitmap> _CacheImg = new HashMap<String, Bitmap>();
	private HashMap<String, Boolean> _CacheFlg = new HashMap<String, Boolean>();
	private HashMap<String, String> _CacheName = new HashMap<String, String>();

	public final String getName(String _Id)
	{
		if( _CacheName.containsKey(_Id) )
		{
			return _CacheName.get(_Id);
		}
		
		return nullName;
	}

	/**
	 * Returns the cached bitmap, or null while a fetch is flagged; otherwise it flags the id,
	 * starts a task and returns null, so callers poll until setImage stores the result.
	 */
	public final Bitmap getImage(String _Id)
	{
		String _Key = new String(_Id);
		if( _CacheImg.containsKey( _Key ) )
		{
			return _CacheImg.get( _Key );
		}else if( _CacheFlg.containsKey( _Key ) ) {
			if( _CacheFlg.get(_Key) == true ) {
				return null;
			}
		}
		_CacheFlg.put( _Key, true );
		GetImage task = new GetImage(this);
		task.execute( _Key );
		
		return null;
	}
	
	public void setName(String _Id, String name) {
		_CacheName.put( _Id, name );
	}
	
	public void setImage( String _Id, Bitmap image ) {
		_CacheImg.put(_Id, image );
	}
	
	/**
	 * A false flag lets the next getImage start a new fetch.
	 */
	public void cancel( String _Id ) {
		_CacheFlg.put( _Id, false );
	}
	
	public void imageClear()
	{
		_CacheImg=null;
		_CacheFlg=null;

		_CacheImg = new HashMap<String, Bitmap>();
		_CacheFlg = new HashMap<String, Boolean>();
	}

	public void allClear()
	{
		_CacheImg=null;
		_CacheFlg=null;
		_CacheName=null;

		_CacheImg = new HashMap<String, Bitmap>();
		_CacheFlg = new HashMap<String, Boolean>();
		_CacheName = new HashMap<String, String>();
	}

}
