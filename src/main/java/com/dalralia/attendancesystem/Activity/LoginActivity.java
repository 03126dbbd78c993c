/*
 * Signs the user in, or asks the server to handle a forgotten password. onCreate first reads the
 * stored login flag. If it is set, onCreate skips the layout and forwards to MainActivity;
 * otherwise init wires the two actions. Login checks the username, then the password, then
 * connectivity, and sends both with the stored Firebase token. A SUCCESS reply saves the returned
 * id and the flag that later launches read. Forgot password needs only the username and shows
 * whatever the server replies. Both calls dismiss their progress dialog on every outcome.
 */
package com.dalralia.attendancesystem.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalralia.attendancesystem.CustomEditText;
import com.dalralia.attendancesystem.CustomTextView;
import com.dalralia.attendancesystem.CustomTextViewBold;
import com.dalralia.attendancesystem.Model.CommonResponse;
import com.dalralia.attendancesystem.R;
import com.dalralia.attendancesystem.Utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher screen. A user whose login flag is set goes straight to the home screen.
 */
public class LoginActivity extends AppCompatActivity {

    CustomEditText usernameET, passwordET;
    CustomTextViewBold loginBTN;
    CustomTextView forgotPassTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return is needed. Without it, setContentView and init would still run on an activity
        // that is already finishing.
        if (Utility.mPreferenceSettings().getIsLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        usernameET = findViewById(R.id.usernameET);
        passwordET = findViewById(R.id.passwordET);
        loginBTN = findViewById(R.id.loginBTN);
        forgotPassTV = findViewById(R.id.forgotPassTV);

        loginBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input of only spaces is rejected as empty. The
                // checks stop at the first failure: username, then password, then connectivity.
                String username = usernameET.getText().toString().trim();
                String password = passwordET.getText().toString().trim();
                if (username.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter username.", Toast.LENGTH_SHORT).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter password.", Toast.LENGTH_SHORT).show();
                } else if (Utility.isOnline(LoginActivity.this)) {
                    loginAPI(username, password);
                } else {
                    Utility.noInternetError(LoginActivity.this);
                }
            }
        });

        forgotPassTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the same username field as login; the password field plays no part here.
                String username = usernameET.getText().toString().trim();
                if (username.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter username.", Toast.LENGTH_SHORT).show();
                } else if (Utility.isOnline(LoginActivity.this)) {
                    forgotPasswordAPI(username);
                } else {
                    Utility.noInternetError(LoginActivity.this);
                }
            }
        });
    }

    /**
     * On SUCCESS the user id from responseID is stored with the login flag and the home screen
     * opens; otherwise the server's message is shown.
     */
    private void loginAPI(String username, String password) {
        // Shown before the call and dismissed in every branch, including a missing body routed
        // into onFailure.
        final Dialog dialog = Utility.showProgressDialog(LoginActivity.this);
        // The Firebase token stored in preferences is sent along with the credentials.
        Utility.retroInterface().apiVerifyLogin(username, password, Utility.mPreferenceSettings().getFirebaseToken())
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        // A body that could not be read goes through onFailure with a fixed
                        // message, so the dialog closes and a toast explains it.
                        if (response.body() == null) {
                            onFailure(call, new Throwable("Something went wrong!"));
                            return;
                        }
                        dialog.dismiss();
                        if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")) {
                            // The id and flag are saved before MainActivity starts. Other screens
                            // read the id from preferences, for example the password change and
                            // the monthly report.
                            Utility.mPreferenceSettings().setUserId(response.body().getResponseID());
                            Utility.mPreferenceSettings().setIsLogin(true);
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // Finishing removes the login screen from the back stack, so back from
                            // the home screen does not return here.
                            finish();
                        } else {
                            // A refused login keeps the screen and its fields, and shows the
                            // server's message through Utility.alertDialog.
                            Utility.alertDialog(LoginActivity.this, response.body().getResponseMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        dialog.dismiss();
                        Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void forgotPasswordAPI(String username) {
        final Dialog dialog = Utility.showProgressDialog(LoginActivity.this);
        Utility.retroInterface().forgotPassword(username).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("Something went wrong!"));
                    return;
                }
                dialog.dismiss();
                // The reply is shown whatever the response code, since the server's message covers
                // both outcomes.
                Utility.alertDialog(LoginActivity.this, response.body().getResponseMessage());
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
