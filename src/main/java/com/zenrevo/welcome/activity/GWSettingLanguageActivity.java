/*
 * Shows four language codes and, when one is tapped, switches this activity's Resources
 * configuration to that locale, then recreates the activity so its views load again in the new
 * language.
 */
package com.zenrevo.welcome.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;

import java.util.ArrayList;
import java.util.Locale;

public class GWSettingLanguageActivity extends Base2Activity {

    private ListView languageList;
    private ArrayList<String> languages = new ArrayList<>();


    /**
     * Appends to the field instead of a new list, and the click listener indexes the same field,
     * so each list position maps straight to its code.
     */
    private ArrayList<String> getLanguages() {
        languages.add("en");
        languages.add("zh");
        languages.add("tr");
        languages.add("ja");
        return  languages;
    }

    @Override
    protected void initViews() {
        languageList = (ListView) findViewById(R.id.language_list);
    }

    @Override
    protected void initData() {
        languageList.setAdapter(new ArrayAdapter(this,android.R.layout.simple_expandable_list_item_1, getLanguages()));
    }

    @Override
    protected void initListeners() {
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A bare language code gives a locale with no country, so "ja" selects Japanese
                // for any region. updateConfiguration changes this Resources object in place
                // before recreate() rebuilds the screen.
                Locale locale = new Locale(languages.get(position));
                Resources resources = getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                config.locale = locale;
                resources.updateConfiguration(config,metrics);
                recreate();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_setting_language;
    }
}
