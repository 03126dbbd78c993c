/*
 * Drives LoginActivity, ChangePassActivity and the logout menu on MainActivity against the
 * in-process server. Each case runs through local field checks, the server's refusal, an HTTP
 * failure via apiAnswers404 and then success. Preferences and the server's users are checked as
 * well as the screen. A stored login flag makes LoginActivity go straight home, so a test that
 * logs in again first clears it.
 */
package com.dalralia.attendancesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalralia.attendancesystem.Activity.ChangePassActivity;
import com.dalralia.attendancesystem.Activity.LoginActivity;
import com.dalralia.attendancesystem.Activity.MainActivity;
import com.dalralia.attendancesystem.Utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in, forgot password, change password, log out.
 */
public class LoginTest extends AppTestBase {

    /**
     * Builds a fresh activity each call and returns right after the click, so callers must wait
     * for whatever the click starts.
     */
    private LoginActivity login(String username, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity.findViewById(R.id.usernameET), username);
        type(activity.findViewById(R.id.passwordET), password);
        activity.findViewById(R.id.loginBTN).performClick();
        return activity;
    }

    @Test
    public void loginStoresUserSendsTokenAndOpensHome() throws Exception {
        // The token is stored before logging in, and a successful login sends it to the server,
        // where it appears on user 1.
        Utility.mPreferenceSettings().setFirebaseToken("token-1");
        LoginActivity activity = login("EMP001", "secret1");
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Utility.mPreferenceSettings().getUserId());
        assertTrue(Utility.mPreferenceSettings().getIsLogin());
        assertEquals("token-1", server.users.get(1).token);

        // A user already logged in goes straight home.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        login("EMP001", "");
        assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
        // The empty password is caught before any request: the toast appears at once and no dialog
        // has been shown.
        assertNull(ShadowDialog.getLatestDialog());

        LoginActivity activity = login("EMP001", "wrong");
        // A wrong password comes back as a dialog, while the activity stays open and the login
        // flag stays false.
        waitFor(() -> dialogShown("Invalid username or password."));
        assertFalse(activity.isFinishing());
        assertFalse(Utility.mPreferenceSettings().getIsLogin());

        apiAnswers404();
        // With the API answering 404, even correct credentials end in the generic toast, and the
        // screen stays open.
        LoginActivity failed = login("EMP001", "secret1");
        waitFor(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failed.isFinishing());
    }

    @Test
    public void forgotPasswordShowsServerMessage() throws Exception {
        // Empty fields only bring toasts, and the same activity is reused to try the
        // forgot-password link with different usernames.
        LoginActivity activity = login("", "");
        activity.findViewById(R.id.forgotPassTV).performClick();
        assertEquals("Please enter username.", ShadowToast.getTextOfLatestToast());

        type(activity.findViewById(R.id.usernameET), "NOBODY");
        activity.findViewById(R.id.forgotPassTV).performClick();
        waitFor(() -> dialogShown("No user found with this username."));

        type(activity.findViewById(R.id.usernameET), "EMP001");
        activity.findViewById(R.id.forgotPassTV).performClick();
        waitFor(() -> dialogShown("A temporary password has been sent to your registered email."));
        // A successful reset changes user 1's stored password on the server.
        assertNotEquals("secret1", server.users.get(1).password);

        apiAnswers404();
        activity.findViewById(R.id.forgotPassTV).performClick();
        waitFor(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        loginAs(1);
        ChangePassActivity activity = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        type(activity.findViewById(R.id.oldPassET), "secret1");
        type(activity.findViewById(R.id.newPassET), "fresh1");
        type(activity.findViewById(R.id.confirmPassET), "fresh2");
        activity.findViewById(R.id.changeBTN).performClick();
        // The mismatch is caught locally, so the toast is immediate and needs no waitFor.
        assertEquals("New and confirm password do not match.", ShadowToast.getTextOfLatestToast());

        // Only the old and confirm fields are retyped, and the new field keeps "fresh1".
        type(activity.findViewById(R.id.oldPassET), "wrong");
        type(activity.findViewById(R.id.confirmPassET), "fresh1");
        activity.findViewById(R.id.changeBTN).performClick();
        // The second toast is the refusal of the wrong old password, which arrives asynchronously.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(activity.isFinishing());

        type(activity.findViewById(R.id.oldPassET), "secret1");
        apiAnswers404();
        activity.findViewById(R.id.changeBTN).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertFalse(activity.isFinishing());
        restoreApi();
        activity.findViewById(R.id.changeBTN).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());

        // Clearing the flag stops LoginActivity from going straight home, so the new password is
        // really checked.
        Utility.mPreferenceSettings().setIsLogin(false);
        LoginActivity loginActivity = login("EMP001", "fresh1");
        waitFor(loginActivity::isFinishing);
    }

    @Test
    public void logoutFromMenuClearsLoginAndLeavesHome() throws Exception {
        loginAs(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.logoutBTN).performClick();
        idle();
        // The logout button opens a popup whose content is a ListView, and position 1 is clicked
        // with a null view and id 0.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 0);
        assertTrue(activity.isFinishing());
        assertFalse(Utility.mPreferenceSettings().getIsLogin());
        // Logout resets the stored user id to 0 as well as the login flag.
        assertEquals(0, Utility.mPreferenceSettings().getUserId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
