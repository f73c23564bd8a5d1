/*
 * Walks journeys J1 to J8 end to end: permissions and the timed ring on the splash screen, login
 * and its persistence, visitor mode, language choice, registration with an avatar, profile
 * editing, the settings rows and an expired session. Each test calls Journey.boot() first and
 * moves between real screens with Host.follow or Journey.next, checking the screen reached, the
 * texts shown and UserInfoBizImpl's state. Host.idle and Host.idleUntil move the clock forward so
 * that timed steps and server answers can run. Account data comes from Flow and Journey.register.
 */
package com.evrera.e_health.account;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.AboutUsActivity;
import com.evrera.e_health.activity.LanguageChangeActivity;
import com.evrera.e_health.activity.LoginActivity;
import com.evrera.e_health.activity.ModifyUserInfoActivity;
import com.evrera.e_health.activity.SelectDeviceActivity;
import com.evrera.e_health.biz.UserInfoBizImpl;
import com.evrera.e_health.entity.UserInfo;
import com.evrera.e_health.host.FakeServer;
import com.evrera.e_health.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.evrera.e_health.Journey.click;
import static com.evrera.e_health.Journey.dialog;
import static com.evrera.e_health.Journey.ok;
import static com.evrera.e_health.Journey.text;
import static com.evrera.e_health.Journey.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 to J8, each from the launcher through the real screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The five permissions the splash asks for; j1 denies them all so that the request is actually
     * made, and then grants them all.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS};

    /**
     * Only after Journey.boot(): the biz reads the server's address once.
     */
    private UserInfoBizImpl users() {
        return UserInfoBizImpl.getInstance();
    }

    @Test
    public void j1StartAsksPermissionsShowsRingThenLoginOnce() throws Exception {
        Journey.boot();
        // With every permission denied, the splash has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        Activity splash = Host.launch();
        // All five are asked for in a single request.
        assertEquals(5, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        // Takes the system dialog's start off the queue, so later checks see only the screens the
        // app starts.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        // Back is ignored while the permission answer is pending; the splash stays open.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Answers with request code 200; the five zeros are PERMISSION_GRANTED, so every
        // permission is reported as granted.
        splash.onRequestPermissionsResult(200, PERMISSIONS, new int[5]);
        Host.idle(1000);
        // Reads the ring's private progress field by reflection.
        int progress = ReflectionHelpers.getField(splash.findViewById(R.id.mProgressView), "mProgress");
        // After 1000 ms the ring is about half full; the 40 to 60 range allows for timer jitter.
        assertTrue("ring at " + progress, progress >= 40 && progress <= 60);
        Host.idle(1100);
        // After 2100 ms in all, the splash has opened login and is closing.
        assertTrue(Host.follow(splash) instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        // Three more seconds start nothing else, so the timer opens login only once.
        Host.idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // a tap on the ring skips the rest of the wait, once
        Activity again = Host.launch();
        // Tapping the ring skips the rest of the wait; login is open 10 ms later.
        again.findViewById(R.id.mProgressView).performClick();
        Host.idle(10);
        assertTrue(Host.follow(again) instanceof LoginActivity);
        Host.idle(3000);
        // The timer does not open login a second time after the tap.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void j2LogInStoresUserOpensHubAndNextStartGoesThere() throws Exception {
        Journey.register(Journey.boot(), Flow.EMAIL, "Ann", "CN,11,8");
        Activity login = Journey.start();
        Activity hub = Journey.logIn(login, Flow.EMAIL);
        assertTrue(hub instanceof SelectDeviceActivity);
        assertTrue(login.isFinishing());
        // The logged-in user keeps the email typed at login.
        assertEquals(Flow.EMAIL, users().getCurrentUserInfo().getEmail());
        assertEquals("Ann", text(hub, R.id.mNicknameTextView));
        // The region "CN,11,8" from registration is shown as China, Beijing, Haidian.
        assertEquals("China,Beijing,Haidian", text(hub, R.id.mLocationTextView));
        // The stored login survives, so a new start goes straight to the hub.
        assertTrue(Host.follow(Journey.start()) instanceof SelectDeviceActivity);
    }

    @Test
    public void j3VisitorReachesHubWithoutAccount() throws Exception {
        Journey.boot();
        Activity login = Journey.start();
        click(login, R.id.mVisitorButton);
        Activity hub = Host.follow(login);
        assertTrue(hub instanceof SelectDeviceActivity);
        // A visitor reaches the hub without being logged in.
        assertFalse(users().isLogin());
        click(hub, R.id.mUserInfoLayout);
        // For a visitor, tapping the profile row opens nothing.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void j4LanguageFromLoginAndSettingsRestartsAtLogin() throws Exception {
        Journey.boot();
        Activity login = Journey.start();
        // With no choice made, the app starts in English under the default test locale.
        assertEquals("Log in", text(login, R.id.mLoginButton));
        click(login, R.id.mLanguageView);
        Activity language = Host.follow(login);
        assertTrue(((RadioButton) language.findViewById(R.id.mEnglishButton)).isChecked());
        // Choosing Chinese reopens the login screen in the new language.
        click(language, R.id.mZhButton);
        Activity chinese = Host.follow(language);
        assertTrue(chinese instanceof LoginActivity);
        // The login label is no longer "Log in" on the new screen.
        assertEquals("\u767b\u5f55", text(chinese, R.id.mLoginButton));
        // A fresh start keeps the chosen language.
        chinese = Journey.start();
        assertEquals("\u767b\u5f55", text(chinese, R.id.mLoginButton));

        click(chinese, R.id.mVisitorButton);
        Activity hub = Host.follow(chinese);
        click(hub, R.id.mSettingButton);
        Activity settings = Host.follow(hub);
        click(settings, R.id.mLanguageLayout);
        language = Host.follow(settings);
        // The settings route opens the same language screen, with the current choice already
        // checked.
        assertTrue(((RadioButton) language.findViewById(R.id.mZhButton)).isChecked());
        click(language, R.id.mEnglishButton);
        // Going back to English restarts at login, now in English.
        assertEquals("Log in", text(Host.follow(language), R.id.mLoginButton));
    }

    /**
     * With no language chosen the app follows the phone's; once one is chosen, it keeps it.
     */
    @Test
    public void j4WithoutAChoiceFollowsThePhone() throws Exception {
        Journey.boot();
        assertEquals("Log in", text(Journey.start(), R.id.mLoginButton));
        // Switches the phone's locale to Chinese for the following starts.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        Activity login = Journey.start();
        // No language has been chosen yet, so the app follows the phone.
        assertEquals("\u767b\u5f55", text(login, R.id.mLoginButton));
        click(login, R.id.mLanguageView);
        click(Host.follow(login), R.id.mEnglishButton);
        // Once English is chosen explicitly, it stays English although the phone is Chinese.
        assertEquals("Log in", text(Journey.start(), R.id.mLoginButton));
    }

    /**
     * Native graphics mode runs real bitmap code for the avatar picture written and read in this
     * test.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j5RegisterWithAvatarLogsIn() throws Exception {
        Journey.boot();
        Activity login = Journey.start();
        Activity register = Flow.registerScreen(login, "bob@example.com");
        type(register, R.id.mNicknameEditText, "Bob");
        click(register, R.id.mGenderLayout);
        // Item 1 of the gender list stores "f", as the final check shows.
        shadowOf(dialog()).clickOnItem(1);
        click(register, R.id.mHeightLayout);
        ((NumberPicker) dialog().findViewById(R.id.picker)).setValue(180);
        ok(dialog());
        // Weight uses two pickers: 80 in the first and 5 in the second become 80.5.
        click(register, R.id.mWeightLayout);
        ((NumberPicker) dialog().findViewById(R.id.picker1)).setValue(80);
        ((NumberPicker) dialog().findViewById(R.id.picker2)).setValue(5);
        ok(dialog());
        click(register, R.id.mBirthdayLayout);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May and the birthday formats as 12-05-1990.
        date.updateDate(1990, 4, 12);
        ok(date);
        // The location is chosen after the other fields, and the screen shows it in words.
        Flow.chooseLocation(register);
        assertEquals("China,Shanghai,Pudong", text(register, R.id.mLocationTextView));
        click(register, R.id.mAvatarImageView);
        Flow.answerPhotoChooser(register);
        click(register, R.id.mDoneButton);

        // Waits for the login and for the stored head image, whose name begins with "u1_" once the
        // avatar upload is in.
        Host.idleUntil(() -> users().isLogin() && users().getCurrentUserInfo().getHeadImg().startsWith("u1_"), 5000);
        // After registering, the profile screen closes.
        assertTrue(register.isFinishing());
        UserInfo user = users().getCurrentUserInfo();
        // Nickname, gender, height, weight, region and birthday are joined into one string so a
        // single check covers all six.
        assertEquals("Bob f 180 80.5 CN,31,15 12-05-1990", user.getNickName() + " " + user.getGender() + " "
                + user.getHeight() + " " + user.getWeight() + " " + user.getRegion() + " "
                + new java.text.SimpleDateFormat("dd-MM-yyyy").format(user.getBirthday()));
        // Login has moved on to the hub.
        assertTrue(Host.follow(login) instanceof SelectDeviceActivity);
    }

    @Test
    public void j6EditProfileSavesEachPickerAndAvatar() throws Exception {
        Journey.register(Journey.boot(), Flow.EMAIL, "Ann", "CN,11,8");
        Activity hub = Journey.logIn(Journey.start(), Flow.EMAIL);
        click(hub, R.id.mUserInfoLayout);
        Activity edit = Host.follow(hub);
        assertTrue(edit instanceof ModifyUserInfoActivity);
        // The edit screen opens with the stored nickname.
        assertEquals("Ann", text(edit, R.id.mNicknameEditText));
        click(edit, R.id.mHeightLayout);
        ((NumberPicker) dialog().findViewById(R.id.picker)).setValue(182);
        ok(dialog());
        // Each picker's confirm saves right away, so the new height reaches the user before the
        // location is chosen.
        Host.idleUntil(() -> users().getCurrentUserInfo() != null && users().getCurrentUserInfo().getHeight() == 182, 5000);
        Flow.chooseLocation(edit);
        Host.idleUntil(() -> users().getCurrentUserInfo() != null && "CN,31,15".equals(users().getCurrentUserInfo().getRegion()), 5000);
        // The screen shows the saved values with their unit and place names.
        assertEquals("182cm", text(edit, R.id.mHeightTextView));
        assertEquals("China,Shanghai,Pudong", text(edit, R.id.mLocationTextView));

        click(edit, R.id.mAvatarImageView);
        // Tapping the avatar first asks for permissions, with request code 10.
        ShadowActivity.PermissionsRequest ask = shadowOf(edit).getLastRequestedPermission();
        assertEquals(10, ask.requestCode);
        shadowOf(edit).getNextStartedActivity(); // the system's permission dialog
        // Zeros grant every permission asked for, which lets the screen open the photo chooser.
        edit.onRequestPermissionsResult(10, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        Flow.answerPhotoChooser(edit);
        // The new avatar is uploaded and stored under a "u1_" name.
        Host.idleUntil(() -> users().getCurrentUserInfo() != null && users().getCurrentUserInfo().getHeadImg().startsWith("u1_"), 5000);
    }

    @Test
    public void j7SettingsAboutFeedbackVersionLanguageLogout() throws Exception {
        Journey.register(Journey.boot(), Flow.EMAIL, "Ann", "CN,11,8");
        Activity hub = Journey.logIn(Journey.start(), Flow.EMAIL);
        click(hub, R.id.mSettingButton);
        Activity settings = Host.follow(hub);
        click(settings, R.id.mAboutUsLayout);
        assertTrue(Host.follow(settings) instanceof AboutUsActivity);
        click(settings, R.id.mFeedbackLayout);
        // Feedback hands off to a mail app through a mailto SENDTO intent.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The version row ends with the version name 1.0.
        assertTrue(text(settings, R.id.mVersionNameText).endsWith("1.0"));
        click(settings, R.id.mLanguageLayout);
        assertTrue(Host.follow(settings) instanceof LanguageChangeActivity);

        click(settings, R.id.mExitLoginLayout);
        // Logout needs the confirmation dialog to be accepted.
        ok(dialog());
        // Login is started from the hub, and the settings screen closes.
        Activity login = Journey.next(hub);
        assertTrue(login instanceof LoginActivity);
        assertTrue(settings.isFinishing());
        assertFalse(users().isLogin());
    }

    @Test
    public void j8ExpiredSessionReturnsToLogin() throws Exception {
        FakeServer server = Journey.boot();
        Journey.register(server, Flow.EMAIL, "Ann", "CN,11,8");
        Activity hub = Journey.logIn(Journey.start(), Flow.EMAIL);
        click(hub, R.id.mUserInfoLayout);
        Activity edit = Host.follow(hub);
        // Resetting the server after login makes the next profile save meet a session it no longer
        // knows.
        server.reset();
        click(edit, R.id.mHeightLayout);
        // Confirming the height picker unchanged still sends a save, and that save is refused.
        ok(dialog());
        Activity login = Journey.next(hub);
        assertTrue(login instanceof LoginActivity);
        assertFalse(users().isLogin());
        // The refusal logs out, opens login and closes the hub.
        assertTrue(hub.isFinishing());
    }
}
