/*
 * Landing-pager page with a search field and button whose hint and label follow the current
 * language; the button and the keyboard's search action both call startSearch, which opens
 * Landing_Search_Activity with the trimmed text under the "searchtext" extra.
 */
package com.velterel.awfar.Landing_pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velterel.awfar.Landing_Search_Activity;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;

/**
 * Last page of the landing pager: a search field whose text is searched across the stores of an
 * area by Landing_Search_Activity.
 */
public class Search_Page extends Fragment {

    View view;
    EditText searchText;
    Button search;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout parameters are not applied to the
        // root of the page.
        view = inflater.inflate(R.layout.landing_page_4_layout, null);
        searchText = (EditText) view.findViewById(R.id.landing_search_text);
        search = (Button) view.findViewById(R.id.landing_search);
        // The language is read once, when the view is created; a later change of
        // New_Landing_Page.lang shows only after the view is made again.
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            searchText.setHint("Search products in all stores");
            search.setText("Search");
        } else {
            searchText.setHint("ابحث عن المنتجات فى كل المتاجر");
            search.setText("بحث");
        }

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false and
                // keep the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    void startSearch() {
        String text = searchText.getText().toString().trim();
        // A text of only spaces trims to empty and starts nothing, so the search screen never
        // receives an empty query.
        if (text.length() > 0) {
            Intent intent = new Intent(getActivity(), Landing_Search_Activity.class);
            intent.putExtra("searchtext", text);
            startActivity(intent);
        }
    }
}
