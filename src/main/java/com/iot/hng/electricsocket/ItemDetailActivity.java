package com.iot.hng.electricsocket;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The details of one thing, on a narrow screen; on a wide one they show beside the list.
 */
public class ItemDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the global set when a thing was picked, not from the intent.
        setTitle(Global.selectedThingName);
        // On recreation the fragment manager restores the fragment, and adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            ItemDetailFragment fragment = new ItemDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
