/*
 * Checks that the new password was typed the same way twice, then posts it to the change-password
 * service with the stored username and current password. Only a non-empty answer makes it store
 * the new password locally and close. The stored password must stay the old one until then,
 * because the request authenticates with it.
 */
package com.iot.hng.electricsocket;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Changes the user's password on the server and in the preferences.
 */
public class ChangePassActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        final EditText newPassword = (EditText) findViewById(R.id.new_password);
        final EditText repeat = (EditText) findViewById(R.id.repeat_password);
        findViewById(R.id.change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(newPassword) || Utils.isEmpty(repeat))
                    return;
                // The password is not trimmed, so surrounding spaces become part of it. A field
                // holding only spaces is still refused by isEmpty.
                final String password = newPassword.getText().toString();
                if (!password.equals(repeat.getText().toString())) {
                    repeat.setError("The passwords differ");
                    return;
                }
                Utils.post(ChangePassActivity.this, Global.SERVICE_CHANGE_PASS, new Utils.Answer() {
                    @Override
                    public void onAnswer(String answer) {
                        if (answer.isEmpty()) {
                            Toast.makeText(ChangePassActivity.this, "The password was not changed", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The new password is saved only after the server accepts it, so later
                        // requests, which send the stored password, keep matching the server.
                        SaveSharedPreference.setPassword(ChangePassActivity.this, password);
                        Toast.makeText(ChangePassActivity.this, "Password changed", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, "username", SaveSharedPreference.getUserName(ChangePassActivity.this),
                        "password", SaveSharedPreference.getPassword(ChangePassActivity.this), "new_password", password);
            }
        });
    }
}
