/*
 * Drives an ingredient catalog page: a 3x3 grid of icons, each with a name label and a number
 * label, paged through nine pages of ids held in mIdMap. setup attaches click listeners to the
 * nine icons and to the next and previous buttons, then renders page 1, and destroy detaches them
 * again. setupCurrentPage stores each cell's ingredient id in its icon's tag, and onClickIcon
 * reads that tag back to decide whether to open a SyokuzaiPopup, so a page must be rendered before
 * any icon is clicked. The page buttons fade the parent's child container out, switch pages from
 * mCurrentPage when the fade ends, then fade it back in.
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
import com.selnovo.game.db.csv.SyokuzaiCSV;
import com.selnovo.game.view.popup.SyokuzaiPopup;

import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * mMaxPage must equal the row count of mIdMap (nine), and each row must hold nine ids, one per
 * grid cell, or setupCurrentPage indexes past the array.
 */
public final class ZukanSyokuzaiViewController extends ControllerBase {
	// Number of pages
	private final int mMaxPage = 9;
	// Page currently shown (1-based)
	private int mCurrentPage;

	// Ingredient ids per page, laid out row by row; -1 marks an empty cell
	private int mIdMap[][] = {
		{101,102,103,104,105,106,107,108,109},
		{110,111,112,113,114,115,116,117,118},
		{119,201,202,203,204,205,206,207,301},
		{302,303,304,305,306,307,308,309,310},
		{311,312,313,314,401,402,403,404,405},
		{406,407,408,409,410,411,501,502,503},
		{504,505,506,507,508,509,510,511,512},
		{513,514,515,516,517,518,519,520,521},
		{522,523,524,525,526,527,528,529,-1}
	};
	
	@Override
	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		// The fields are set first because every listener and setupCurrentPage read mActivity,
		// mParent or mView.
		mActivity = act;
		mParent = parent;
		mView = view;
		setupSyokuzaiIconsListener();
		setupNextButton();
		setupPrevButton();
		// Rendering page 1 here gives every icon a tag before the first click can reach
		// onClickIcon.
		setupCurrentPage(1);
	}
	
	@Override
	public void destroy() {
		releaseSyokuzaiIconsListener();
		releaseNextButton();
		releasePrevButton();
		super.destroy();
	}


	private void setupSyokuzaiIconsListener() {
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 3; j++) {
				// The tens digit comes from j and the units digit from i, so the nine ids run 11
				// to 33 (for example j=1, i=2 gives 23 and "icon_23"); the loop order does not
				// matter because all nine are covered.
				final int id = ((j + 1) * 10) + i + 1;
				String name = "icon_" + String.valueOf(id);
				int resId = __(name);
				// No null check here, so each of the nine icon views must exist in the layout when
				// setup runs.
				View v = mActivity.findViewById(resId);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						onClickIcon(clickedView);
					}
				});
			}
		}
	}

	private void releaseSyokuzaiIconsListener() {
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 3; j++) {
				final int id = ((j + 1) * 10) + i + 1;
				String name = "icon_" + String.valueOf(id);
				int resId = __(name);
				View v = mActivity.findViewById(resId);
				// Missing views and exceptions are skipped so that destroy always goes on to the
				// later releases and super.destroy.
				if (v != null) {
					try {
						v.setOnClickListener(null);
					} catch(Exception e) { }
				}
			}
		}
	}
	
	
	private void onClickIcon(View v) {
		// The tag is the id written by setupCurrentPage; an empty cell carries -1.
		int syokuzaiId = (Integer) v.getTag();
		// Only ingredients the player has obtained open a popup
		boolean isUnlocked = PrefDAO.getSyokuzaiAmount(mActivity, syokuzaiId) != -1;
		// Any amount other than -1, including 0, counts as unlocked; a locked icon gets no sound
		// and no popup.
		if (isUnlocked) {
			Sound.buttonTouch.start();
			RelativeLayout container = (RelativeLayout) mActivity.findViewById(__("container_popup"));
			SyokuzaiPopup popup = new SyokuzaiPopup();
			// The id is set on the popup before its setup is called with the popup container.
			popup.syokuzaiId = syokuzaiId;
			popup.setup(mActivity, mParent, container);
		}
	}

	
	
	
	
	// Next page button
	private void setupNextButton() {
		View v = mActivity.findViewById(__("next_button"));
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View clickedView) {
				Sound.buttonTouch.start();
				// Nothing here blocks a second click while the fade is still running.
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, ___2("fade_out", "anim"));
				fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }
					@Override
					public void onAnimationRepeat(Animation animation) { }
					// mCurrentPage is read when the fade ends, not at click time; from page 9 the
					// call passes 10, which setupCurrentPage wraps to 1.
					@Override
					public void onAnimationEnd(Animation animation) {
						// Switch the page once faded out, then fade back in
						setupCurrentPage(mCurrentPage + 1);
						Animation fadeInAnimation = AnimationUtils.loadAnimation(mActivity, ___2("fade_in", "anim"));
						mParent.getChildContainer().startAnimation(fadeInAnimation);
					}
				});	
				// The whole child container of the parent fades, not only the grid.
				mParent.getChildContainer().startAnimation(fadeOutAnimation);
			}
		});
	}
	private void releaseNextButton() {
		View v = mActivity.findViewById(__("next_button"));
		if (v != null) {
			try {
				v.setOnClickListener(null);
			} catch(Exception e) { }
		}
	}

	// Previous page button
	private void setupPrevButton() {
		View v = mActivity.findViewById(__("prev_button"));
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Sound.buttonTouch.start();
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, ___2("fade_out", "anim"));
				fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }
					@Override
					public void onAnimationRepeat(Animation animation) { }
					// From page 1 the call passes 0, which setupCurrentPage wraps to page 9.
					@Override
					public void onAnimationEnd(Animation animation) {
						// Switch the page once faded out, then fade back in
						setupCurrentPage(mCurrentPage - 1);
						Animation fadeInAnimation = AnimationUtils.loadAnimation(mActivity, ___2("fade_in", "anim"));
						mParent.getChildContainer().startAnimation(fadeInAnimation);
					}
				});	
				mParent.getChildContainer().startAnimation(fadeOutAnimation);
			}
		});
	}
	private void releasePrevButton() {
		View v = mActivity.findViewById(__("prev_button"));
		if (v != null) {
			try {
				v.setOnClickListener(null);
			} catch(Exception e) { }
		}
	}

	
	
	// Shows the given page, wrapping around at both ends
	private void setupCurrentPage(int currentPage) {
		// Any value below 1 becomes the last page and any value above mMaxPage becomes page 1, so
		// the buttons loop endlessly.
		if (currentPage < 1) {
			currentPage = mMaxPage;
		} else if (currentPage > mMaxPage) {
			currentPage = 1;
		}
		
		int index = 0;
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 3; i++) {
				index++;
				// index counts 1 to 9 in row-major order, so for j=1, i=2 it is 6 and reads
				// mIdMap[page - 1][5], the cell shown at icon_23.
				int syokuzaiId = mIdMap[currentPage - 1][index - 1];
				int id = ((j + 1) * 10) + i + 1;
				String name = "icon_" + String.valueOf(id);
				int resId = __(name);
				// Each cell needs an ImageView icon and two TextViews sharing its two-digit
				// suffix.
				ImageView v = (ImageView) mActivity.findViewById(resId);
				String labelName = "item_label_" + String.valueOf(id);
				int labelResId = __(labelName);
				TextView itemLabel = (TextView) mActivity.findViewById(labelResId); 
				labelName = "number_label_" + String.valueOf(id);
				labelResId = __(labelName);
				TextView numberLabel = (TextView) mActivity.findViewById(labelResId);
				// The icon's tag carries the ingredient id for the click handler
				v.setTag(syokuzaiId);
				// The only -1 is the last cell of page 9, which is left blank, including its
				// number.
				if (syokuzaiId == -1) {
					// Empty cell
					v.setImageDrawable(null);
					itemLabel.setText("");
					numberLabel.setText("");
				} else {
					boolean isUnlocked = PrefDAO.getSyokuzaiAmount(mActivity, syokuzaiId) != -1;
					if (isUnlocked) {
						int drawableId = _drawable("syokuzai_item_" + String.valueOf(syokuzaiId));
						// Reuse the cached bitmap, decoding and caching it on first use
						Bitmap bitmap = mView.getBitmapList().get(drawableId);
						if (bitmap == null) {
							Resources res = mActivity.getResources();
							bitmap = BitmapFactory.decodeResource(res, drawableId);
							mView.getBitmapList().put(drawableId, bitmap);
						}
						v.setImageBitmap(bitmap);
						itemLabel.setText(SyokuzaiCSV.getInstance(mActivity).getName(syokuzaiId));							
					} else {
						// Not obtained yet: placeholder image and name
						v.setImageBitmap(mView.getBitmapList().get(_drawable("zukan_no_image_shokuzai")));
						itemLabel.setText("\uff1f\uff1f\uff1f");
					}
					// Locked cells still show their number, for example "No. 201".
					numberLabel.setText("No. " + String.valueOf(syokuzaiId));
				}
			}
		}
		// Stored after wrapping, so mCurrentPage always stays within 1 to 9.
		mCurrentPage = currentPage;
		TextView pageLabel = (TextView) mActivity.findViewById(__("page_label"));
		// Page 3 shows as "3 / 9".
		pageLabel.setText(String.valueOf(currentPage) + " / " + String.valueOf(mMaxPage));
	}

}
