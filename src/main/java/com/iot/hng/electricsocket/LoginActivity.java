/*
 * Checks credentials by asking the list service for the user's things with the typed email and
 * password. A wrong pair and any request failure both reach here as an empty answer. On success it
 * stores the email, the password and the received list JSON. It then opens the list screen and
 * finishes, so Back does not return to the login.
 */
package com.iot.hng.electricsocket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * A login screen: the list service answers only a known user, so its answer tells a right password.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mEmailView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        final String email = mEmailView.getText().toString().trim();
        // Only the email is trimmed; the password is sent exactly as typed.
        final String password = mPasswordView.getText().toString();
        if (Utils.isEmpty(mEmailView) || Utils.isEmpty(mPasswordView))
            return;
        Utils.post(this, Global.SERVICE_GET_LIST_THINGS, new Utils.Answer() {
            @Override
            public void onAnswer(String answer) {
                if (answer.isEmpty()) {
                    mPasswordView.setError("Incorrect email or password");
                    mPasswordView.requestFocus();
                    return;
                }
                SaveSharedPreference.setUserName(LoginActivity.this, email);
                SaveSharedPreference.setPassword(LoginActivity.this, password);
                // Caching the answer lets the list screen show these things before its own request
                // returns.
                SaveSharedPreference.setPrefJson(LoginActivity.this, answer);
                startActivity(new Intent(LoginActivity.this, ItemListActivity.class));
                finish();
            }
        }, "username", email, "password", password);
    }
}
