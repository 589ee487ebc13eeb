/*
 * Fills a vertical list of categories in which each row holds a horizontal strip of video cells,
 * loaded asynchronously through the shared DataManager. getView() inflates a row and asks for that
 * category's videos. onTaskCompleted() receives numbered replies, and loadVods() builds the cells,
 * favorite buttons and a trailing "More videos" cell, then caches the finished row by category
 * title. Favorite buttons run a check-then-add-or-remove exchange through the same callback, with
 * the pending video and cell held in adapter fields. Flags on MainActivity decide when the cache
 * is rebuilt and whether rows fetch data.
 */
package com.dorridex.bibleholytales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Categories;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeScreen_list_Adapter extends ArrayAdapter implements
		AsyncTaskListner, SettimeoutListener {
	/**
	 * Maps category title to finished row view; an entry stays null until loadVods() completes
	 * that row, so rows are reused by title rather than through convertView.
	 */
	private Map<String, Object> savedViews = null;
	private ArrayList<Object_Categories> values;
	private LayoutInflater inflater;
	private ListView listUIRef;
	public HomeScreen_list_Adapter selfRef;
	/**
	 * Holds only the most recent delayed image load created in loadVods().
	 */
	private Utilities.SetTimeout setTimeOutHandler = null;
	/**
	 * The video and cell of the favorite button last clicked; only one toggle is tracked at a
	 * time, so a second click before the reply replaces them.
	 */
	private Object_Vods favVodObj = null;
	private RelativeLayout favView = null;
	/**
	 * Row whose cell was last opened; updateListFocus() scrolls back to it.
	 */
	private int selRow = 0;
	private int selCol = -1;

	/**
	 * Set when a favorite click found no logged-in user; the next type 8 reply then closes the
	 * dialog instead of removing a favorite, and clears the flag.
	 */
	private boolean loginBeforeFavFlag = false;

	public HomeScreen_list_Adapter(ArrayList<Object_Categories> values,
			ListView listRef) {
		super(MainActivity.ActivityContext, R.layout.homescreen_rows, values);
		this.values = values;
		listUIRef = listRef;
		selfRef = this;
		inflater = (LayoutInflater) MainActivity.ActivityContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initSavedViews();
	}

	/**
	 * Titles are the keys, so categories sharing a title share one cache slot.
	 */
	private void initSavedViews() {
		savedViews = new HashMap();
		for (int i = 0; i < values.size(); i++) {
			savedViews.put(values.get(i).title, null);
		}
	}

	/**
	 * Afterwards loadVods() sees a null listUIRef and drops any late replies.
	 */
	public void freeUpAdapter() {
		values = null;
		listUIRef = null;
		inflater = null;
		savedViews.clear();
		savedViews = null;
	}

	public void updateListFocus() {
		listUIRef.setSelection(selRow);
	}

	public int getSelectedRow() {
		return selRow;
	}

	public void setSelectedRow(int val) {
		selRow = val;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Utilities.logDebug("Homescreen_list_adapter: getView() called: "
				+ position + " " + convertView + " type = "
				+ getItemViewType(position));
		final Object_Categories dataObj = values.get(position);
		// reloadViews empties the whole cache once and is reset, so every row is rebuilt as it is
		// next shown.
		if (MainActivity.reloadViews == true) {
			savedViews.clear();
			initSavedViews();
			MainActivity.reloadViews = false;
		}

		// A row is cached only after its data arrived while it was visible; until then, each call
		// inflates a new row and sends a new request.
		rowView = (View) savedViews.get(dataObj.title);
		if (rowView != null) {
			Utilities
					.logDebug("Homescreen_list_adapter: getView(): returning saved instance");
		} else {
			Utilities
					.logDebug("Homescreen_list_adapter: getView(): View doesnt exist for position "
							+ position);
			rowView = inflater.inflate(R.layout.homescreen_rows,
					null);
			final ViewHolder holder = new ViewHolder();
			holder.rowTitleView = (TextView) rowView.findViewById(R.id.rowTitle);
			holder.cellObj = (LinearLayout) rowView.findViewById(R.id.cell);

			// While reloadCategory is set, the row stays blank and no request is sent.
			if (MainActivity.reloadCategory == false)
				holder.rowTitleView.setText(dataObj.title);

			holder.position = position;
			holder.title = dataObj.title;

			rowView.setTag(holder);
			if (MainActivity.reloadCategory == false) {
				// Type 2 request; the reply returns to onTaskCompleted() with this rowView, so it
				// fills the right row.
				GlobalObject.dataManagerObj.getDataForView(dataObj.url,
						2, this, rowView, parent);
			}

		}

		return rowView;
	}

	@Override
	public void onTaskCompleted(int rspType, Object data, final Object rowViewObj,
			final ViewGroup parent, Map args) {

		// 2 and 20 carry video lists for a row (first load and "More videos"); 8 is the favorite
		// check, and 12 and 13 are the add and remove replies.
		switch (rspType) {
		case 2:
			loadVods(data, rowViewObj, parent, false);
			break;
		case 8:

			// A "false" answer sends request 12, whose reply reports an addition; any other answer
			// sends 13, whose reply reports a removal, unless the click came while logged out.
			if (((String) data).equalsIgnoreCase("false")) {
				GlobalObject.dataManagerObj.getData(favVodObj,
						12, this);
			} else if (loginBeforeFavFlag == false) {
				GlobalObject.dataManagerObj.getData(favVodObj,
						13, this);
			} else {
				Utilities.closeProgressDialog();
			}
			loginBeforeFavFlag = false;
			break;

		case 12:
			Utilities.closeProgressDialog();
			String ret = (String) data;
			// Any reply other than "true" is shown to the user as it is, and the icon stays
			// unchanged.
			String msg = ret;
			if (ret.equalsIgnoreCase("true")) {
				msg = "This video has been added to your favorites";
				favView.findViewById(R.id.favInd).setBackgroundResource(
						R.drawable.remove);
			}
			Toast shortToast = Toast.makeText(MainActivity.ActivityContext, "",
					Toast.LENGTH_LONG);
			shortToast.setText(msg);
			shortToast.show();
			break;

		case 13:
			Utilities.closeProgressDialog();
			ret = (String) data;
			msg = ret;
			if (ret.equalsIgnoreCase("true")) {
				favView.findViewById(R.id.favInd).setBackgroundResource(
						R.drawable.add);
				msg = "This video has been removed from your favorites list";
			}

			shortToast = Toast.makeText(MainActivity.ActivityContext, "",
					Toast.LENGTH_LONG);
			shortToast.setText(msg);
			shortToast.show();
			break;

		case 20:
			loadVods(data, rowViewObj, parent, true);
			break;

		default:
			break;
		}
	}

	/**
	 * Example: a fresh row with 0 cells and 10 videos gets cells with ids 0 to 9 plus "More
	 * videos". A later fetch-more with 5 videos removes that action cell, finds 10 cells, adds ids
	 * 10 to 14 and appends a new action cell.
	 */
	private void loadVods(Object data, final Object rowViewObj, final ViewGroup parent, boolean fetchMoreFlag) {
		View rowView = (View) rowViewObj;
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		final int curChild = holder.cellObj.getChildCount();
		ArrayList<Object_Vods> vods = (ArrayList<Object_Vods>) data;
		if (listUIRef != null) {

			// A null list means no videos; on a fetch-more, this removes the "More videos" cell,
			// which is always the last child.
			if (data == null) {
				if (fetchMoreFlag == true) {
					Toast shortToast = Toast.makeText(
							MainActivity.ActivityContext, "",
							Toast.LENGTH_LONG);
					shortToast
							.setText("Sorry, No more videos available at this time");
					shortToast.show();

					holder.cellObj.removeViewAt(curChild - 1);

				}
			} else if (holder.position > listUIRef.getLastVisiblePosition()
					|| holder.position < listUIRef.getFirstVisiblePosition()) {

			} else {
				// Only rows inside the visible range get here; replies for off-screen rows are
				// dropped and the row stays uncached, so it is fetched again when shown.
				Utilities
						.logDebug("Homescreen_list_adapter: onTaskCompleted(): Updating data for "
								+ holder.title + " holder pos"
								+ holder.position);
				if (vods == null) {
					holder.cellObj.removeAllViews();
					Utilities
							.logDebug("Homescreen_list_adapter: onTaskCompleted(): No vods present so");
				} else {
					int childs = curChild;
					if (fetchMoreFlag == true) {
						// drop the trailing "More videos" cell before appending
						holder.cellObj.removeViewAt(curChild - 1);
						childs = holder.cellObj.getChildCount();
					}

					final int vodsCount = vods.size();
					// On first load only missing cells are inflated: 3 existing cells and 10
					// videos give 7 new ones, and more cells than videos gives 0.
					int newchilds;
					if (fetchMoreFlag == true)
						newchilds = vodsCount;
					else
						newchilds = (childs < vodsCount ? vodsCount - childs
								: 0);

					Utilities
							.logDebug("Homescreen_list_adapter: onTaskCompleted(): inflating new views: "
									+ newchilds);
					for (int k = 0; k < newchilds; k++) {
						RelativeLayout rowGrid = (RelativeLayout) inflater
								.inflate(R.layout.homescreen_cols, parent,
										false);
						// Cell ids equal their index in the strip, which the fill loop below
						// relies on through findViewById().
						final int pos = childs + k;
						rowGrid.setId(pos);
						// A fetch-more list starts at index 0 while its cells start at childs,
						// hence get(k) instead of get(pos).
						if (fetchMoreFlag == true)
							rowGrid.findViewById(R.id.favInd).setTag(
									vods.get(k));
						else
							rowGrid.findViewById(R.id.favInd).setTag(
									vods.get(pos));
						rowGrid.findViewById(R.id.favInd).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										final Object_Vods obj = (Object_Vods) v
												.getTag();

										selfRef.favVodObj = obj;
										selfRef.favView = (RelativeLayout) v
												.getParent();
										// A nonzero uid means logged in, so favorite status is
										// requested (type 8); otherwise the login dialog appears
										// and the click is marked.
										if (GlobalObject.uid != 0) {
											Utilities
													.showProgressDialog(
															"",
															"Please Wait",
															MainActivity.ActivityRef);
											GlobalObject.dataManagerObj
													.getData(
															obj,
															8,
															selfRef);
										} else {
											loginBeforeFavFlag = true;
											AlertDialog.Builder dialog = Utilities
													.handleLoginFeature(MainActivity.ActivityRef);
											dialog.show();
										}
									}
								});

						rowGrid.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Remembered so updateListFocus() can return to this row.
								selRow = holder.position;
								Intent intent = new Intent(
										MainActivity.ActivityContext,
										MediaPlayerActivity.class);
								// pos is the cell's index across the whole strip, so the player
								// also receives the complete list for the category URL, not just
								// the last page.
								intent.putExtra("position", pos);
								intent.putExtra(
										"vodList",
										GlobalObject.dataManagerObj
												.fetchCompleteVodList(values
														.get(holder.position).url));
								intent.putExtra("url",
										values.get(holder.position).url);
								MainActivity.ActivityRef.startActivity(intent);

							}
						});
						holder.cellObj.addView(rowGrid);
					}

					Utilities
							.logDebug("Homescreen_list_adapter: onTaskCompleted(): child count: "
									+ holder.cellObj.getChildCount());

					// After a fetch-more, the new videos occupy ids starting at childs.
					int idx = 0;
					if (fetchMoreFlag)
						idx = childs;
					for (int i = 0; i < vodsCount; i++) {
						RelativeLayout rowCell = (RelativeLayout) holder.cellObj
								.findViewById(i + idx);
						((TextView) rowCell.findViewById(R.id.vodTitle))
								.setText(vods.get(i).title);

						// isUserFavorite() answers with a string; "true" shows the remove icon.
						if (GlobalObject.dataManagerObj.isUserFavorite(
								vods.get(i)).equals("true")) {
							rowCell.findViewById(R.id.favInd)
									.setBackgroundResource(R.drawable.remove);
						} else {
							rowCell.findViewById(R.id.favInd)
									.setBackgroundResource(R.drawable.add);
						}

						// images past the first few cells are loaded after a delay
						if (i > 6) {
							// Cells 0 to 6 load their images at once; later ones go through
							// Utilities.SetTimeout with 6000, and onTimeOut(url, imgHolder) below
							// then loads them.
							setTimeOutHandler = new Utilities.SetTimeout(6000L, this,
									vods.get(i).imageUrl,
									(ImageView) rowCell.findViewById(R.id.vodImg));
						} else
							GlobalObject.imageLoader
									.displayImage(
											vods.get(i).imageUrl,
											(ImageView) rowCell
													.findViewById(R.id.vodImg));
					}

					// Add the "More videos" action cell
					RelativeLayout rowGrid = (RelativeLayout) inflater.inflate(
							R.layout.homescreen_col_action, parent, false);
					((TextView) rowGrid.findViewById(R.id.actionTitle))
							.setText("More videos");
					final int pos = vods.size();
					rowGrid.setId(pos);
					rowGrid.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Type 20 request for the same category, handed this row so loadVods()
							// appends to it.
							GlobalObject.dataManagerObj.getDataForView(
									values.get(holder.position).url,
									20, selfRef,
									rowViewObj, parent);

						}
					});

					holder.cellObj.addView(rowGrid);

					Utilities
							.logDebug("Homescreen_list_adapter: onTaskCompleted(): saving for title "
									+ holder.title
									+ " saved title: "
									+ ((ViewHolder) rowView.getTag()).title);
					// Caching only after the cells are filled lets later getView() calls return
					// this row as it is.
					savedViews.put(holder.title, rowView);
				}
			}
		}
	}

	/**
	 * Row state reached through the row's tag; position is compared with the list's visible range.
	 */
	private class ViewHolder {
		LinearLayout cellObj;
		TextView rowTitleView;
		String title;
		int position; // position of the holder in the lV
	}

	/**
	 * No-argument timeouts need no action here.
	 */
	@Override
	public void onTimeOut() {

	}

	@Override
	public void onTimeOut(String url, ImageView imgHolder) {
		GlobalObject.imageLoader.displayImage(url, imgHolder);

	}
}
