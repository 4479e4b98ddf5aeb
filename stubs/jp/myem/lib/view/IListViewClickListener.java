/*
 * Stand-in for the jp.myem.lib framework's IListViewClickListener (outside code): told which row
 * of a list was tapped.
 */
package jp.myem.lib.view;

import android.view.View;

public interface IListViewClickListener {

	void onClickListView(View v, Object obj);
}
