/*
 * Keeps one shared MediaPlayerWrapper per sound effect in static fields, so any screen can play
 * effects without owning players. init(Context) stores the context, releases the current players
 * and creates a new player for each raw resource, found by name. init() repeats that using the
 * stored context. release() resets and releases each player inside its own try, so a missing or
 * broken player does not stop the rest. The wrapper's start() prepares, rewinds and plays, and
 * falls back to init() when playback throws, which has an effect only after init(Context) has run.
 */
package com.selnovo.game.db;

import android.content.Context;
import android.media.MediaPlayer;

import jp.myem.lib.Util;

public class Sound
{
    /**
     * These fields are null until the first init(Context), and later inits replace them rather
     * than setting them to null.
     */
    public static MediaPlayerWrapper buttonTouch; 
    public static MediaPlayerWrapper closeTouch; 
    public static MediaPlayerWrapper naviButtonTouch; 
    public static MediaPlayerWrapper stationMoveButtonTouch; 
    public static MediaPlayerWrapper syokuzaiSelected; 
    public static MediaPlayerWrapper tabButtonTouch; 
    public static MediaPlayerWrapper cookAgeru; 
    public static MediaPlayerWrapper cookCollaboRice; 
    public static MediaPlayerWrapper cookFailed; 
    public static MediaPlayerWrapper cookMusu; 
    public static MediaPlayerWrapper cookNikomu; 
    public static MediaPlayerWrapper cookSonomama; 
    public static MediaPlayerWrapper cookSuccess; 
    public static MediaPlayerWrapper cookYakuItameru; 
    public static MediaPlayerWrapper cooking; 
    public static MediaPlayerWrapper ekibenSold; 
    public static MediaPlayerWrapper itemBuy; 
    public static MediaPlayerWrapper shopEnter; 
    public static MediaPlayerWrapper butaPicked; 
    public static MediaPlayerWrapper sakanaPicked; 
    public static MediaPlayerWrapper toriPicked; 
    public static MediaPlayerWrapper ushiPicked; 
    public static MediaPlayerWrapper yasaiPicked; 
    public static MediaPlayerWrapper monSyutsugen; 
    public static MediaPlayerWrapper splash;
    /**
     * Kept so that init() can rebuild the players after a playback failure; while it is null,
     * init() does nothing.
     */
    private static Context sContext = null;
    
    public static void init(Context ctx) {
    	// Stored before anything else so that a later init() can rebuild even if creation below
    	// throws partway.
    	sContext = ctx;
    	// Players from an earlier init are freed before they are replaced.
    	release();
    	// All creations share one try. If one throws, the fields after it keep their previous,
    	// released players, or null on the first run. MediaPlayer.create returns null on failure,
    	// and the wrapper's calls then throw and are caught inside it.
    	try {    		
    		// Util.getId turns each sound name into its raw resource id, and MediaPlayer.create
    		// returns a player that is already prepared from that resource.
    		buttonTouch = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_btn_touch", "raw")));
    		closeTouch = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_close_btn_touch", "raw")));
    		naviButtonTouch = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_navi_btn_touch", "raw")));
    		stationMoveButtonTouch = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_station_move_btn_touch", "raw")));
    		syokuzaiSelected = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_syokuzai_selected", "raw")));
    		tabButtonTouch = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_tab_btn_touch", "raw")));
    		cookAgeru = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_cook_ageru", "raw")));
    		cookCollaboRice = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_cook_collabo_rice", "raw")));
    		cookFailed = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_cook_failed", "raw")));
    		cookMusu = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_cook_musu", "raw")));
    		cookNikomu= new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_cook_nikomu", "raw")));
    		cookSonomama = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_cook_sonomama", "raw")));
    		cookSuccess = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_cook_success", "raw")));
    		cookYakuItameru = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_cook_yaku_itameru", "raw")));
    		cooking = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_cooking", "raw")));
    		ekibenSold = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_ekiben_sold", "raw")));
    		itemBuy = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_item_buy", "raw")));
    		shopEnter = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_shop_enter", "raw")));
    		butaPicked = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_buta_picked", "raw")));
    		sakanaPicked = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_sakana_picked", "raw")));
    		toriPicked = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_tori_picked", "raw")));
    		ushiPicked = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_ushi_picked", "raw")));
    		yasaiPicked = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_yasai_picked", "raw")));
    		monSyutsugen = new MediaPlayerWrapper(MediaPlayer.create(ctx, Util.getId(ctx, "sound_mon_syutugen", "raw")));
    	} catch (Exception e) {
    	}
    }

    public static void init() {
    	// Catches anything thrown by the rebuild, so the recovery path in the wrapper's start()
    	// cannot throw out of it.
    	try {
    		if (sContext != null) {
    			init(sContext);    		
    		}
    	} catch (Exception e) {
    	}
    }

    /**
     * Each player gets reset and then release. A null field or null player throws
     * NullPointerException, which its own catch swallows; this lets the first call, made from
     * init(Context) before any field is set, pass through.
     */
    public static void release() {
    	try{ buttonTouch.mp.reset(); buttonTouch.mp.release(); } catch(Exception e) { }
    	try{ closeTouch.mp.reset(); closeTouch.mp.release(); } catch(Exception e) { }
        try{ naviButtonTouch.mp.reset(); naviButtonTouch.mp.release(); } catch(Exception e) { }
    	try{ stationMoveButtonTouch.mp.reset(); stationMoveButtonTouch.mp.release(); } catch(Exception e) { }
        try{ syokuzaiSelected.mp.reset(); syokuzaiSelected.mp.release(); } catch(Exception e) { }
    	try{ tabButtonTouch.mp.reset(); tabButtonTouch.mp.release(); } catch(Exception e) { }
    	try{ cookAgeru.mp.reset(); cookAgeru.mp.release(); } catch(Exception e) { }
    	try{ cookCollaboRice.mp.reset(); cookCollaboRice.mp.release(); } catch(Exception e) { }
        try{ cookFailed.mp.reset(); cookFailed.mp.release(); } catch(Exception e) { }
        try{ cookMusu.mp.reset(); cookMusu.mp.release(); } catch(Exception e) { }
        try{ cookNikomu.mp.reset(); cookNikomu.mp.release(); } catch(Exception e) { }
    	try{ cookSonomama.mp.reset(); cookSonomama.mp.release(); } catch(Exception e) { }
        try{ cookSuccess.mp.reset(); cookSuccess.mp.release(); } catch(Exception e) { }
    	try{ cookYakuItameru.mp.reset(); cookYakuItameru.mp.release(); } catch(Exception e) { }
    	try{ cooking.mp.reset(); cooking.mp.release(); } catch(Exception e) { }
    	try{ ekibenSold.mp.reset(); ekibenSold.mp.release(); } catch(Exception e) { }
    	try{ itemBuy.mp.reset(); itemBuy.mp.release(); } catch(Exception e) { }
        try{ shopEnter.mp.reset(); shopEnter.mp.release(); } catch(Exception e) { }
    	try{ butaPicked.mp.reset(); butaPicked.mp.release(); } catch(Exception e) { }
    	try{ sakanaPicked.mp.reset(); sakanaPicked.mp.release(); } catch(Exception e) { }
    	try{ toriPicked.mp.reset(); toriPicked.mp.release(); } catch(Exception e) { }
    	try{ ushiPicked.mp.reset(); ushiPicked.mp.release(); } catch(Exception e) { }
    	try{ yasaiPicked.mp.reset(); yasaiPicked.mp.release(); } catch(Exception e) { }
    	try{ monSyutsugen.mp.reset(); monSyutsugen.mp.release(); } catch(Exception e) { }
    }
    
    /**
     * Each method catches whatever the player throws, so calling a sound from game code never
     * raises an exception.
     */
    public static class MediaPlayerWrapper {

    	/**
    	 * Public so that release() can reach the player directly; it is null when
    	 * MediaPlayer.create failed.
    	 */
    	public MediaPlayer mp; 
    	public MediaPlayerWrapper(MediaPlayer p) {
    		mp = p;
    	}
    	
    	public void start() { 
            // A player fresh from MediaPlayer.create, or one that is paused, is already prepared,
            // so prepare throws IllegalStateException there and the empty catch ignores it; after
            // stop() this call re-prepares the player so it can start again.
            try{ mp.prepare(); }catch(Exception e){}  
            // Seeking to 0 replays the effect from the start. On failure, init() releases every
            // player and rebuilds the static fields, but this wrapper still holds its old player.
            // Only later lookups through the fields get the new ones.
            try{ mp.seekTo(0); mp.start(); } catch(Exception e) { e.printStackTrace(); init(); } } 
        
    	public void stop() { 
          // Leaves the player stopped, and the next start() prepares it again through its prepare
          // call.
          try { mp.stop(); } catch(Exception e) { e.printStackTrace(); } } 

    	public void pause() {
    		// The next start() does not resume from here, because start() seeks to 0 before
    		// playing.
    		try { mp.pause(); } catch(Exception e) { e.printStackTrace(); } } 
    	
    	public void reset() {
    		// Puts the player back in the idle state and drops the resource it was created with.
    		try { mp.reset(); } catch(Exception e) { e.printStackTrace(); } } 
    		
    }
}
