/*
 * Reads a thing's name, ESP code and pin index from a form, then posts them with the stored
 * username and password to the add-thing service. A non-empty answer closes the screen. An empty
 * one leaves the form open for another try. A toast reports either outcome.
 */
package com.iot.hng.electricsocket;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Adds a thing (a relay pin on an ESP board) to the user's things on the server.
 */
public class AddThingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_thing);
        final EditText name = (EditText) findViewById(R.id.thing_name);
        final EditText espCode = (EditText) findViewById(R.id.esp_code);
        final EditText pinIdx = (EditText) findViewById(R.id.pin_idx);
        findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name and the ESP code are required. An empty pin index is still sent,
                // as an empty string, because every field is trimmed and passed as it is.
                if (Utils.isEmpty(name) || Utils.isEmpty(espCode))
                    return;
                Utils.post(AddThingActivity.this, Global.SERVICE_ADD_THING, new Utils.Answer() {
                    @Override
                    public void onAnswer(String answer) {
                        // Utils.post turns any failure into an empty answer, so emptiness is the
                        // only failure signal here. The server's own text is never shown.
                        Toast.makeText(AddThingActivity.this, answer.isEmpty() ? "The thing was not added" : "Thing added", Toast.LENGTH_SHORT).show();
                        if (!answer.isEmpty())
                            finish();
                    }
                }, "username", SaveSharedPreference.getUserName(AddThingActivity.this),
                        "password", SaveSharedPreference.getPassword(AddThingActivity.this),
                        "thing_name", name.getText().toString().trim(), "esp_code", espCode.getText().toString().trim(),
                        "pinIdx", pinIdx.getText().toString().trim());
            }
        });
    }
}
