package com.dorridex.bibleholytales;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows a list of videos (search results, or the favourites for key 11) from its "dataObj" extra.
 * The "url" extra is the list's URL, so the player can fetch its next page.
 */
@SuppressWarnings("deprecation")
public class SearchResultsActivity extends ActionBarActivity implements AsyncTaskListner {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);
		setTitle(getIntent().getStringExtra("title"));
		ArrayList<Object_Vods> vods = (ArrayList<Object_Vods>) getIntent().getSerializableExtra("dataObj");
		((GridView) findViewById(R.id.resultsGrid)).setAdapter(new searchResAdapter(this, vods,
				getIntent().getStringExtra("url")));
	}

	/** 9: the login that the adapter's favourite star asked for. */
	@Override
	public void onTaskCompleted(int rspType, Object data, Object viewObj, ViewGroup parent, Map args) {
		if (rspType != 9)
			return;
		Utilities.closeProgressDialog();
		if (data == null)
			Utilities.showErrorMsg(3, this);
		else if (((String) data).equalsIgnoreCase("true"))
			((GridView) findViewById(R.id.resultsGrid)).invalidateViews();
		else
			Utilities.showMsg(GlobalObject.loginMsg, this);
	}
}
