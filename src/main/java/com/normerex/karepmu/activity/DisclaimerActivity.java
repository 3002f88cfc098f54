package com.normerex.karepmu.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.normerex.karepmu.R;

/**
 * Shows the disclaimer text.
 */
public class DisclaimerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
