/*
 * Keyword search for the 3D gallery. Below the search field it lists keywords from the gallery's
 * keyword service: the popular ones while the field is empty, suggestions for the typed text
 * otherwise. The last list received is kept in unit/Configs, so the screen shows it at once when
 * it opens again. Searching (keyboard search action or tapping a keyword) records the keyword with
 * the service and opens SearchModelResultActivity with it.
 */
package com.belvanex.xyzprinthub.app.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.search.searchAdapter.SearchHistoryAdapter;
import com.belvanex.xyzprinthub.unit.Configs;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.search.PopularKeyword;
import com.belvanex.xyzprinthub.webapi.json.search.PopularSearchKeywordResponse;
import com.belvanex.xyzprinthub.webapi.webservice.GalleryService;

import java.util.ArrayList;
import java.util.List;

public class SearchModelActivity extends AppCompatActivity {
    private EditText mSearchText;
    private TextView mNoSuggestion;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    /**
     * Shown by the adapter by reference, so refilling it and notifying the adapter redraws the
     * list.
     */
    private final List<String> mKeywords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_model);

        mSearchText = (EditText) findViewById(R.id.search_keyword);
        mNoSuggestion = (TextView) findViewById(R.id.search_no_suggestion);
        ListView keywordList = (ListView) findViewById(R.id.search_keyword_list);
        mSearchHistoryAdapter = new SearchHistoryAdapter(this, mKeywords);
        keywordList.setAdapter(mSearchHistoryAdapter);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        keywordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(mKeywords.get(position));
            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mSearchText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                queryKeywords(s.toString().trim());
            }
        });

        showKeywords(Configs.getSearchList());
        queryKeywords("");
    }

    private void queryKeywords(final String text) {
        new GalleryService(this).getModelSearchKeyword(text, new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse response) {
                // A reply for text the field no longer holds is dropped.
                if (!text.equals(mSearchText.getText().toString().trim())) {
                    return;
                }
                PopularSearchKeywordResponse list = (PopularSearchKeywordResponse) response;
                if (list.succeed()) {
                    Configs.setSearchList(list);
                    showKeywords(list);
                } else {
                    showKeywords(null);
                }
            }
        });
    }

    private void showKeywords(PopularSearchKeywordResponse list) {
        mKeywords.clear();
        if (list != null && list.titles != null) {
            for (PopularKeyword keyword : list.titles) {
                mKeywords.add(keyword.getTitle());
            }
        }
        mSearchHistoryAdapter.notifyDataSetChanged();
        mNoSuggestion.setVisibility(mKeywords.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void search(String keyword) {
        keyword = keyword.trim();
        if (keyword.length() == 0) {
            return;
        }
        new GalleryService(this).addmodelSearchKeyword(keyword, null);
        Intent intent = new Intent(this, SearchModelResultActivity.class);
        intent.putExtra("keyword", keyword);
        startActivity(intent);
    }
}
