/*
 * Runs a paged picture-book screen of monsters: five pages, each a three-by-three grid filled from
 * a fixed table of 40 ids with blank trailing slots. setup wires the nine icon listeners and the
 * next/prev buttons, then draws page 1. The buttons fade the parent's child container out, redraw
 * the neighbouring page when the fade-out ends, and fade it back in. Icon tags carry the monster
 * id that onClickIcon reads to open a popup, only for monsters whose stored amount is not -1.
 * destroy detaches the listeners before the base class cleanup.
 */
package com.selnovo.game.controller.zukan;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.MonsterCSV;
import com.selnovo.game.view.popup.MonsterPopup;

import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

public final class ZukanMonsterViewController extends ControllerBase {
	private int mCurrentPage;
	
	private final int mMaxPage;
	
	/**
	 * Row p-1 lists the nine monster ids of page p in slot order; -1 marks a blank slot, so page 5
	 * shows only 37 to 40.
	 */
	private int[][] mIdMap;
	
	public ZukanMonsterViewController(){
		mMaxPage=5;
		
		mIdMap=new int[][]{{1,2,3,4,5,6,7,8,9},{10,11,12,13,14,15,16,17,18},{19,20,21,22,23,24,25,26,27},{28,29,30,31,32,33,34,35,36},{37,38,39,40,-1,-1,-1,-1,-1}};
	}
	
	@Override
	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		this.mActivity=act;
		this.mParent=parent;
		this.mView=view;
		
		setupMonsterIconsListener();
		setupNextButton();
		setupPrevButton();
		setupCurrentPage(1);
	}
	@Override
	public void destroy() {
		releaseMonsterIconsListener();
		releaseNextButton();
		releasePrevButton();
		
		super.destroy();
	}
	
	private void setupMonsterIconsListener(){
		for(int i=0;i<3;i++){
			for(int j=0;j<3;j++){
				// Icon ids are row*10+column, both one-based, giving icon_11 through icon_33.
				int id=(j+1)*10+i+1;
				int resId=__("icon_"+String.valueOf(id));
				
				View v=mActivity.findViewById(resId);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickIcon(v);
					}
				});
			}
		}
	}
	private void releaseMonsterIconsListener(){
		for(int i=0;i<3;i++){
			for(int j=0;j<3;j++){
				int id=(j+1)*10+i+1;
				int resId=__("icon_"+String.valueOf(id));
				
				View v=mActivity.findViewById(resId);
				// The null and exception checks let destroy go on when a view is no longer found.
				if(v!=null){
					try{
						v.setOnClickListener(null);
					}catch(Exception e){/*ignore*/}
				}
			}
		}
	}
	private void onClickIcon(View v){
		int monsterId=(Integer)v.getTag();
		// Only an amount of -1 counts as not obtained; any other value, 0 included, opens the
		// popup.
		boolean created=(PrefDAO.getMonsterAmount(mActivity, monsterId)!=-1);
		if(created){
			Sound.buttonTouch.start();
			
			RelativeLayout container=(RelativeLayout)mActivity.findViewById(__("container_popup"));
			
			MonsterPopup popup=new MonsterPopup();
			popup.monsterId=monsterId;
			popup.setup(mActivity, mParent,container);
		}
	}

	private void setupNextButton(){
		View v=mActivity.findViewById(__("next_button"));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.buttonTouch.start();
				
				//fade out, switch page, fade in
				Animation a=AnimationUtils.loadAnimation(mActivity,___2("fade_out","anim"));
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// The page changes only after the fade-out ends, so the redraw happens
						// while the container is faded out.
						setupCurrentPage(mCurrentPage+1);
						Animation a2=AnimationUtils.loadAnimation(mActivity,___2("fade_in","anim"));
						mParent.getChildContainer().startAnimation(a2);
					}
				});
				
				mParent.getChildContainer().startAnimation(a);
			}
		});
	}
	private void releaseNextButton(){
		View v=mActivity.findViewById(__("next_button"));
		if(v!=null){
			try{
				v.setOnClickListener(null);
			}catch(Exception e){/*ignore*/}
		} 
	}
	private void setupPrevButton(){
		View v=mActivity.findViewById(__("prev_button"));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.buttonTouch.start();
				
				//fade out, switch page, fade in
				Animation a=AnimationUtils.loadAnimation(mActivity,___2("fade_out","anim"));
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// From page 1 this asks for page 0, which setupCurrentPage wraps to page
						// 5.
						setupCurrentPage(mCurrentPage-1);
						Animation a2=AnimationUtils.loadAnimation(mActivity,___2("fade_in","anim"));
						mParent.getChildContainer().startAnimation(a2);
					}
				});
				
				mParent.getChildContainer().startAnimation(a);
			}
		});
	}
	private void releasePrevButton(){
		View v=mActivity.findViewById(__("prev_button"));
		if(v!=null){
			try{
				v.setOnClickListener(null);
			}catch(Exception e){/*ignore*/}
		} 
	}
	
	private void setupCurrentPage(int page){
		// Wrapping keeps the page in 1 to 5: 0 becomes 5 and 6 becomes 1.
		if(page<1){
			page=mMaxPage;
		}else if(page>mMaxPage){
			page=1;
		}
		
		int count=0;
		for(int j=0;j<3;j++){
			for(int i=0;i<3;i++){
				count++;
				// count runs 1 to 9 row by row and indexes the page's row of mIdMap: page 5, slot
				// 6 gives -1, a blank slot.
				int monsterId=mIdMap[page-1][count-1];
				
				int id=(j+1)*10+i+1;
				int resId=__("icon_"+String.valueOf(id));
				
				ImageView v=(ImageView)mActivity.findViewById(resId);
				int itemLabelId=__("item_label_"+String.valueOf(id));
				TextView itemLabel=(TextView)mActivity.findViewById(itemLabelId);
				int noLabelId=__("number_label_"+String.valueOf(id));
				TextView noLabel=(TextView)mActivity.findViewById(noLabelId);
				
				// The tag is set before the blank check, so blank slots carry -1 as well.
				v.setTag(monsterId);
				
				//empty slot (dummy)
				if(monsterId==-1){
					// Clearing the image and both labels keeps nothing from the previous page in a
					// blank slot.
					v.setImageDrawable(null);
					
					itemLabel.setText("");
					noLabel.setText("");
					continue;
				}
				
				boolean created=(PrefDAO.getMonsterAmount(mActivity,monsterId)!=-1);
				
				if(created){
					int drawableId=_drawable("monster_item_"+String.valueOf(monsterId));
					// Bitmaps are cached in the view's bitmap list by drawable id and decoded at
					// full size, with no sampling or resizing.
					Bitmap bm=mView.getBitmapList().get(drawableId);
					if(bm==null){
						Resources res=mActivity.getResources();
						bm=BitmapFactory.decodeResource(res,drawableId);
						mView.getBitmapList().put(drawableId, bm);
					}
					v.setImageBitmap(bm);
					
					String monsterName=MonsterCSV.getInstance(mActivity).getName(monsterId);
					itemLabel.setText(monsterName);
				}else{
					// The placeholder is read straight from the bitmap list, with no decode
					// fallback.
					v.setImageBitmap(mView.getBitmapList().get(_drawable("zukan_no_image_shokuzai")));
					
					String text="？？？";
					itemLabel.setText(text);
				}
				
				// Ids are zero-padded to two digits: 5 shows as No. 05.
				String text="No. "+String.format("%02d", monsterId);
				noLabel.setText(text);
			}
		}
		
		// Stored after wrapping; the button callbacks read it to pick the next or previous page.
		mCurrentPage=page;
		
		TextView pageLabel=(TextView)mActivity.findViewById(__("page_label"));
		pageLabel.setText(String.valueOf(page)+" / "+String.valueOf(mMaxPage));
	}
}
