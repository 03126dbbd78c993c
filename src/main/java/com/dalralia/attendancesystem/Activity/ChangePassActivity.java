/*
 * Lets the user change their password. The change button checks the form on the device. Only when
 * every check passes and the device is online does it send the stored user id with the old and new
 * passwords. The callback closes the progress dialog, shows the server's message, and closes the
 * screen only on success. No state outlives one attempt apart from the view references set in
 * init.
 */
package com.dalralia.attendancesystem.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalralia.attendancesystem.CustomEditText;
import com.dalralia.attendancesystem.CustomTextViewBold;
import com.dalralia.attendancesystem.Model.CommonResponse;
import com.dalralia.attendancesystem.R;
import com.dalralia.attendancesystem.Utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the logged-in user's password after checking the form.
 */
public class ChangePassActivity extends AppCompatActivity {

    /**
     * View references are filled once by init, which onCreate calls right after setContentView.
     * They are null before that, so init must not run earlier.
     */
    private ImageView backBTN;
    CustomEditText oldPassET, newPassET, confirmPassET;
    CustomTextViewBold changeBTN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        init();
    }

    private void init() {
        backBTN = findViewById(R.id.backBTN);
        oldPassET = findViewById(R.id.oldPassET);
        newPassET = findViewById(R.id.newPassET);
        confirmPassET = findViewById(R.id.confirmPassET);
        changeBTN = findViewById(R.id.changeBTN);

        backBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        changeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a password of only spaces counts as empty, and
                // spaces at either end never reach the server.
                String oldPass = oldPassET.getText().toString().trim();
                String newPass = newPassET.getText().toString().trim();
                // The checks run in order and stop at the first failure: empty fields, then a
                // mismatch with the confirm field, then connectivity. The confirm value is trimmed
                // too, so "abc " matches "abc".
                if (oldPass.isEmpty() || newPass.isEmpty()) {
                    Toast.makeText(ChangePassActivity.this, "Please enter old and new password.", Toast.LENGTH_SHORT).show();
                } else if (!newPass.equals(confirmPassET.getText().toString().trim())) {
                    Toast.makeText(ChangePassActivity.this, "New and confirm password do not match.", Toast.LENGTH_SHORT).show();
                } else if (Utility.isOnline(ChangePassActivity.this)) {
                    changePasswordAPI(oldPass, newPass);
                } else {
                    Utility.noInternetError(ChangePassActivity.this);
                }
            }
        });
    }

    private void changePasswordAPI(String oldPass, String newPass) {
        // The dialog is created before the call and dismissed on every outcome. That includes a
        // missing body, which is routed into onFailure below.
        final Dialog dialog = Utility.showProgressDialog(ChangePassActivity.this);
        // The id comes from preferences, where the login screen stores it on a successful sign-in.
        int userId = Utility.mPreferenceSettings().getUserId();
        Utility.retroInterface().changePassword(userId, oldPass, newPass).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // A response whose body could not be read is handled as a failure with a fixed
                // message. It reuses the same dismiss-and-toast path, so the dialog never stays
                // open.
                if (response.body() == null) {
                    onFailure(call, new Throwable("Something went wrong!"));
                    return;
                }
                dialog.dismiss();
                Toast.makeText(ChangePassActivity.this, response.body().getResponseMessage(), Toast.LENGTH_LONG).show();
                // The code is compared ignoring case, so "success" also closes the screen. Any
                // other code leaves the form filled in with the message shown, so the user can try
                // again.
                if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS"))
                    finish();
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(ChangePassActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
