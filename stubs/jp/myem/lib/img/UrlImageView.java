/*
 * Stand-in for the jp.myem.lib framework's UrlImageView (outside code). In the app it shows ad
 * icons fetched from the ad server; ad services are not rebuilt here, so it fetches and shows
 * nothing.
 */
package jp.myem.lib.img;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class UrlImageView extends ImageView {

	public UrlImageView(Context context) {
		super(context);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Ad icon address; nothing is fetched. */
	public void setImageUrl(String url) {
	}
}
