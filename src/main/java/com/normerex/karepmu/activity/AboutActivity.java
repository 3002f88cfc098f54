package com.normerex.karepmu.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.normerex.karepmu.ui.AboutScreen;

/**
 * Holds the about screen.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AboutScreen())
                    .commit();
        }
    }
}
