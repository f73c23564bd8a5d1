/*
 * Checks that the account screens refuse bad input with the right toast, and that UserInfoBizImpl
 * ends in the right state when the server refuses a request. Each test calls Journey.boot(), which
 * returns the FakeServer. Most tests then register an account on it with Journey.register, start
 * the app and drive the real screens with Journey's type and click helpers, reading the latest
 * toast after each tap. Server answers arrive later, so the tests poll with Host.idleUntil for up
 * to 5000 ms. The preRegister and setHeight helpers bundle the repeated steps.
 */
package com.evrera.e_health.account;

import android.app.Activity;
import android.widget.NumberPicker;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.LoginActivity;
import com.evrera.e_health.biz.UserInfoBizImpl;
import com.evrera.e_health.entity.UserInfo;
import com.evrera.e_health.host.FakeServer;
import com.evrera.e_health.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.evrera.e_health.Journey.click;
import static com.evrera.e_health.Journey.dialog;
import static com.evrera.e_health.Journey.ok;
import static com.evrera.e_health.Journey.toast;
import static com.evrera.e_health.Journey.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checks the account screens and UserInfoBizImpl make, and how they answer the server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {

    @Test
    public void loginNeedsBothFieldsAndTheRightPassword() throws Exception {
        // Registers Ann on the server first, so the login attempts below hit a known account.
        Journey.register(Journey.boot(), Flow.EMAIL, "Ann", "CN,11,8");
        Activity login = Journey.start();
        // An email of spaces only counts as empty, so the fields-required toast appears even
        // though the password is filled in.
        type(login, R.id.mEmailTextView, "   ");
        type(login, R.id.mPasswordTextView, Flow.PASSWORD);
        click(login, R.id.mLoginButton);
        assertEquals(login.getString(R.string.input_email_password), toast());
        type(login, R.id.mEmailTextView, Flow.EMAIL);
        type(login, R.id.mPasswordTextView, "wrong12");
        click(login, R.id.mLoginButton);
        // The wrong-password refusal comes back from the server, so its toast is only shown after
        // the response is handled.
        Host.idleUntil(() -> login.getString(R.string.username_or_password_error).equals(toast()), 5000);
        // A refused login starts no screen, so the user stays on login.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(users().isLogin());
    }

    @Test
    public void preRegisterChecksEmailAndPasswordsAndServerRefusesKnownEmail() throws Exception {
        Journey.register(Journey.boot(), Flow.EMAIL, "Ann", "CN,11,8");
        Activity login = Journey.start();
        click(login, R.id.mRegisterButton);
        Activity pre = Host.follow(login);
        // The format check runs before the empty check: "bob@example" has no dot in its domain and
        // fails first.
        assertEquals(pre.getString(R.string.email_incorrect), preRegister(pre, "bob@example", "secret1", "secret1"));
        // With a valid email, empty passwords reach the not-empty check.
        assertEquals(pre.getString(R.string.email_and_password_not_empty), preRegister(pre, "bob@example.com", "", ""));
        assertEquals(pre.getString(R.string.password_different), preRegister(pre, "bob@example.com", "secret1", "secret2"));
        // Passwords are trimmed before the length check: " abcd " is six characters but only four
        // after trimming, and that is too short, while "secret1" passes.
        assertEquals(pre.getString(R.string.password_is_too_short), preRegister(pre, "bob@example.com", " abcd ", " abcd "));
        // None of the four local refusals moved on to the next screen.
        assertNull(shadowOf(pre).getNextStartedActivity());
        // The local checks pass for the already registered address, so the server refuses it and
        // its own message text is shown as the toast.
        preRegister(pre, Flow.EMAIL, "secret1", "secret1");
        Host.idleUntil(() -> "email already registered".equals(toast()), 5000);
        assertNull(shadowOf(pre).getNextStartedActivity());
    }

    @Test
    public void registerNeedsNicknameOfTwoAndLocationThenRegistersWithoutAvatar() throws Exception {
        Journey.boot();
        Activity register = Flow.registerScreen(Journey.start(), "bob@example.com ");
        // The nickname is checked first, so an untouched form reports it as empty.
        click(register, R.id.mDoneButton);
        assertEquals(register.getString(R.string.nickname_is_empty), toast());
        // " B " trims to one character, and a nickname needs at least two.
        type(register, R.id.mNicknameEditText, " B ");
        click(register, R.id.mDoneButton);
        assertEquals(register.getString(R.string.nickname_is_too_short), toast());
        type(register, R.id.mNicknameEditText, "Bob");
        click(register, R.id.mDoneButton);
        // The location check comes only after the nickname passes.
        assertEquals(register.getString(R.string.please_select_location), toast());
        // No check has passed yet, so no one is logged in.
        assertFalse(users().isLogin());
        Flow.chooseLocation(register);
        click(register, R.id.mDoneButton);
        // the profile the server sends back replaces the one sent
        Host.idleUntil(() -> users().isLogin() && users().getCurrentUserInfo().getStypes() != null, 5000);
        UserInfo user = users().getCurrentUserInfo();
        // The stored email has no trailing space.
        assertEquals("bob@example.com", user.getEmail());
        // No avatar was picked, so the head image is the empty string.
        assertEquals("", user.getHeadImg());
    }

    @Test
    public void editNeedsNicknameOfTwoAndLocation() throws Exception {
        // The account is registered with an empty region, so the edit screen later asks for a
        // location.
        Journey.register(Journey.boot(), Flow.EMAIL, "Ann", "");
        Activity hub = Journey.logIn(Journey.start(), Flow.EMAIL);
        click(hub, R.id.mUserInfoLayout);
        Activity edit = Host.follow(hub);
        type(edit, R.id.mNicknameEditText, "");
        // On the edit screen, confirming a picker saves the whole profile, so setting the height
        // is what runs the nickname and location checks.
        setHeight(edit, 170);
        assertEquals(edit.getString(R.string.nickname_is_empty), toast());
        type(edit, R.id.mNicknameEditText, "A ");
        setHeight(edit, 170);
        assertEquals(edit.getString(R.string.nickname_is_too_short), toast());
        type(edit, R.id.mNicknameEditText, "Annie");
        setHeight(edit, 170);
        // The nickname "Annie" now passes, so the missing location is reported.
        assertEquals(edit.getString(R.string.please_select_location), toast());
        Flow.chooseLocation(edit);
        // Choosing a location saves the profile; China, Shanghai, Pudong is stored as "CN,31,15".
        Host.idleUntil(() -> "CN,31,15".equals(users().getCurrentUserInfo().getRegion()), 5000);
        assertEquals("Annie", users().getCurrentUserInfo().getNickName());
        // The height of 170 from the refused saves stays on the screen and is sent with the
        // location save.
        assertEquals(170, users().getCurrentUserInfo().getHeight());
    }

    @Test
    public void logoutRefusedByServerStillLogsOutHere() throws Exception {
        FakeServer server = Journey.boot();
        Journey.register(server, Flow.EMAIL, "Ann", "CN,11,8");
        Activity hub = Journey.logIn(Journey.start(), Flow.EMAIL);
        click(hub, R.id.mSettingButton);
        Activity settings = Host.follow(hub);
        // The server is reset after login, so the logout request that follows fails on the server
        // side.
        server.reset();
        click(settings, R.id.mExitLoginLayout);
        ok(dialog());
        // Confirming logout opens the login screen from the hub even though the server call
        // failed.
        assertTrue(Journey.next(hub) instanceof LoginActivity);
        Host.idleUntil(settings::isFinishing, 5000);
        // The user is logged out on the device anyway.
        assertFalse(users().isLogin());
    }

    /**
     * Gives the singleton; tests call it only after Journey.boot().
     */
    private static UserInfoBizImpl users() {
        return UserInfoBizImpl.getInstance();
    }

    /**
     * Fills email, password and confirmation, taps continue and returns the toast that results, so
     * each call reports the first check that failed.
     */
    private static String preRegister(Activity pre, String email, String password, String confirm) {
        type(pre, R.id.mEmailTextView, email);
        type(pre, R.id.mPasswordTextView, password);
        type(pre, R.id.mConfirmPasswordTextView, confirm);
        click(pre, R.id.mContinueButton);
        return toast();
    }

    /**
     * Opens the height picker, sets the value and confirms it; on the edit screen this
     * confirmation starts a save.
     */
    private static void setHeight(Activity edit, int height) {
        click(edit, R.id.mHeightLayout);
        ((NumberPicker) dialog().findViewById(R.id.picker)).setValue(height);
        ok(dialog());
    }
}
