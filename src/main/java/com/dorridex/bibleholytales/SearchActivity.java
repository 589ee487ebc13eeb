/*
 * Runs the search screen. Each edit to the field trims the text: empty text clears the suggestion
 * list, and any other text requests suggestions (type 3), whose reply replaces the list. Tapping a
 * suggestion or pressing the keyboard's search action calls search, which stores the trimmed text
 * and its URL, opens a progress dialog and requests type 4. The type 4 reply, delivered later on
 * the main thread, closes the dialog. It then either shows a toast saying nothing matched or opens
 * SearchResultsActivity, using the stored text for the title and the stored URL for paging.
 */
package com.dorridex.bibleholytales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Vods;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * A search field: suggestions (3) show as the user types; a suggestion or the keyboard's search
 * action searches (4) and opens the results.
 */
@SuppressWarnings("deprecation")
public class SearchActivity extends ActionBarActivity implements AsyncTaskListner {

	/**
	 * Request types handed to DataManager and matched again in onTaskCompleted; DataManager parses
	 * 3 as a list of suggestion strings and 4 as a first page of videos.
	 */
	private static final int SUGGESTIONS = 3;
	private static final int SEARCH = 4;

	private ArrayAdapter<String> suggestions;
	/**
	 * Kept between search and its reply so the reply can name the words in its message and title.
	 */
	private String searchedText = "";
	/**
	 * Sent on as the "url" extra; DataManager stores the first page under exactly this URL for
	 * type 4, so later pages must be asked for with the same string.
	 */
	private String searchedUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// Backed by a growable ArrayList, so the clear and addAll calls in later replies can
		// change its contents.
		suggestions = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.suggestionList);
		list.setAdapter(suggestions);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(suggestions.getItem(position));
			}
		});
		EditText field = (EditText) findViewById(R.id.searchField);
		field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any other editor action returns false, which leaves it to the default handling.
				if (actionId != EditorInfo.IME_ACTION_SEARCH)
					return false;
				search(v.getText().toString());
				return true;
			}
		});
		field.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty, so typing "  " clears the list without a
				// request.
				String text = s.toString().trim();
				if (text.length() == 0)
					suggestions.clear();
				else
					GlobalObject.dataManagerObj.getData(GlobalObject.SUGGESTION_URL + encode(text), SUGGESTIONS,
							SearchActivity.this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * Trims first, so "  ark " searches for "ark"; blank text only shows a message and sends
	 * nothing, but it has already overwritten searchedText.
	 */
	private void search(String text) {
		searchedText = text.trim();
		if (searchedText.length() == 0) {
			Utilities.showMsg("Please enter a word to search for", this);
			return;
		}
		searchedUrl = GlobalObject.SEARCH_URL + encode(searchedText);
		Utilities.showProgressDialog("", "Searching", this);
		GlobalObject.dataManagerObj.getData(searchedUrl, SEARCH, this);
	}

	/**
	 * Form-encodes as UTF-8, e.g. "noah ark" becomes "noah+ark"; on an encoding exception it
	 * returns "", so the URL ends at the prefix.
	 */
	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskCompleted(int rspType, Object data, Object viewObj, ViewGroup parent, Map args) {
		switch (rspType) {
		case SUGGESTIONS:
			// Clearing before adding makes each reply replace the list; a null reply (no
			// suggestions or a failed request) leaves it empty.
			suggestions.clear();
			if (data != null)
				suggestions.addAll((ArrayList<String>) data);
			break;
		case SEARCH:
			// Closed on every outcome, including failure, so the dialog never outlives the
			// request.
			Utilities.closeProgressDialog();
			// DataManager returns null both for zero results and for a failed request, so both
			// cases show this message.
			if (data == null) {
				Utilities.showMsg("No videos matched \"" + searchedText + "\"", this);
			} else {
				Intent results = new Intent(getBaseContext(), SearchResultsActivity.class);
				results.putExtra("dataObj", (ArrayList<Object_Vods>) data);
				// Tells the results screen which kind of list it holds.
				results.putExtra("key", SEARCH);
				results.putExtra("title", "Results for \"" + searchedText + "\"");
				results.putExtra("url", searchedUrl);
				startActivity(results);
			}
			break;
		default:
			break;
		}
	}
}
