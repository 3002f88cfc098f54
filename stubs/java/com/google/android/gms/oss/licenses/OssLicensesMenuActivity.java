/*
 * Lists each non-blank metadata line in a plain ListView; taps do nothing here, unlike Play
 * services, whose list opens the chosen library's licence text.
 */
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' licences screen (no registry here serves it): lists the libraries
 * the app ships, one a line in the app's raw resource third_party_license_metadata.
 */
public class OssLicensesMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> libraries = new ArrayList<>();
        int id = getResources().getIdentifier("third_party_license_metadata", "raw", getPackageName());
        if (id != 0) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(getResources().openRawResource(id), "UTF-8"))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.trim().length() > 0) {
                        libraries.add(line.trim());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, libraries));
        setContentView(list);
    }
}
