/*
 * Drives the profile screen and the language screen under Robolectric against the in-process stub
 * server. Each test checks what the screen shows and also what the server's tables and the app's
 * preferences hold afterwards. openProfile signs a user in, gives the drawer's static header views
 * something to write into, and waits until the profile data has arrived. Picture tests go through
 * pickFromGallery, which plays the chooser, the permission request, the gallery result and the
 * crop screen in the order the activity asks for them. State that outlives a test (the static
 * drawer views, the stored language and the locale) is put back by resetLanguageAndDrawer.
 */
package com.lorritra.edu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorritra.edu.Utils.AppLang;
import com.lorritra.edu.activity.HomeActivity;
import com.lorritra.edu.activity.LanguageActivity;
import com.lorritra.edu.activity.StartupActivity;
import com.lorritra.edu.activity.ViewProfileActivity;
import com.lorritra.edu.fragments.FragmentDrawer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import stubserver.Data;

/** The profile screen (view, edit, password, email, picture, deletion) and the app's language. */
public class ProfileTest extends AppTest {

    /**
     * Runs after every test. The language lives on the application and the drawer views are static
     * fields, so a test that switched to Chinese or set header views would otherwise leak into the
     * next test.
     */
    @After
    public void resetLanguageAndDrawer() {
        App.getPreferences().setAppLang(AppLang.english);
        // The stored choice and the running locale are reset separately, matching the two sides
        // that languageRowSwitchesTheAppToChinese checks: the preference and the resources'
        // configuration.
        App.restartInLocale(Locale.ENGLISH);
        FragmentDrawer.login_signup = null;
        FragmentDrawer.profile_img = null;
    }

    @Test
    public void showsAPasswordAccountsProfile() {
        ViewProfileActivity a = openProfile("2");
        assertEquals("Turing", text(a, R.id.lname));
        assertEquals("aturing", text(a, R.id.uname));
        assertEquals("alan@example.com", text(a, R.id.emailTextView));
        assertTrue(((CheckBox) a.findViewById(R.id.announcement_chk)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.spl_promotion_chk)).isChecked());
        assertTrue(a.findViewById(R.id.acc_layout).isShown());
        assertTrue(a.findViewById(R.id.change_pwd_btn).isShown());
        assertTrue(a.findViewById(R.id.emailTextView).isClickable());
        assertEquals("English", text(a, R.id.head7));
        // the picture loaded: the placeholder's tint is cleared
        waitFor(() -> ((ImageView) a.findViewById(R.id.profile_img)).getColorFilter() == null);
    }

    @Test
    public void socialAccountHasNoPasswordAndSetsItsEmailOnce() throws Exception {
        // Adds user 4 as a Google account with an empty email and both notification flags off. The
        // hashed password is never typed, because a social account gets no password section.
        server.data.insert("users", new JSONObject().put("id", "4").put("first_name", "Tim").put("last_name", "Lee")
                .put("username", "tlee").put("email", "").put("password", Data.hash("unused"))
                .put("user_image", "/images/user4.png").put("social_type", "google").put("social_id", "g-77")
                .put("announcement", "0").put("spl_promotion", "0"));
        ViewProfileActivity a = openProfile("4");
        assertEquals(View.GONE, a.findViewById(R.id.acc_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.change_pwd_btn).getVisibility());
        // With no email on record, the email row shows the "Email" label instead of an address.
        assertEquals("Email", text(a, R.id.emailTextView));

        Dialog dialog = openEmailDialog(a);
        // For a social account the email dialog hides its password field, so the change goes
        // through with the new address alone.
        assertEquals(View.GONE, dialog.findViewById(R.id.password).getVisibility());
        ((EditText) dialog.findViewById(R.id.email_id)).setText("tim@example.com");
        dialog.findViewById(R.id.change_email).performClick();
        waitFor(() -> "tim@example.com".equals(text(a, R.id.emailTextView)));
        // The address must reach the server's copy of user 4, not only the screen.
        assertEquals("tim@example.com", server.data.user("4").getString("email"));
    }

    @Test
    public void editsNamesUsernameAndNotifications() throws Exception {
        ViewProfileActivity a = openProfile("2");
        ((EditText) a.findViewById(R.id.fname)).setText("Alan M");
        ((EditText) a.findViewById(R.id.uname)).setText("amturing");
        ((CheckBox) a.findViewById(R.id.announcement_chk)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.spl_promotion_chk)).setChecked(true);
        // One save sends both names, the username and both notification flags. The "Updated"
        // snackbar marks the server's reply.
        a.findViewById(R.id.save_btn).performClick();
        waitFor(() -> snackbar(a, "Updated"));

        JSONObject user = server.data.user("2");
        assertEquals("Alan M", user.getString("first_name"));
        assertEquals("amturing", user.getString("username"));
        // Flags are stored as the strings "0" and "1": unchecking announcement gives "0" and
        // checking special promotion gives "1".
        assertEquals("0", user.getString("announcement"));
        assertEquals("1", user.getString("spl_promotion"));
        // The first and last names, joined by a space, go both to the "userName" preference and to
        // the drawer header view planted by openProfile.
        assertEquals("Alan M Turing", prefs().getString("userName", ""));
        assertEquals("Alan M Turing", FragmentDrawer.login_signup.getText().toString());
    }

    @Test
    public void savingNeedsEveryNameAndAFreeUsername() throws Exception {
        ViewProfileActivity a = openProfile("2");
        ((EditText) a.findViewById(R.id.lname)).setText("");
        // An empty last name is refused on the device with an error on the field, so the assertion
        // needs no wait.
        a.findViewById(R.id.save_btn).performClick();
        assertEquals("Please enter your last name", ((EditText) a.findViewById(R.id.lname)).getError().toString());

        ((EditText) a.findViewById(R.id.lname)).setText("Turing");
        ((EditText) a.findViewById(R.id.uname)).setText("GHopper"); // taken in any letter case
        // The taken username passes the device check and is refused by the server, which answers
        // with the generic retry message. The stored username stays the old one.
        a.findViewById(R.id.save_btn).performClick();
        waitFor(() -> snackbar(a, "Please try again"));
        assertEquals("aturing", server.data.user("2").getString("username"));
    }

    @Test
    public void changesThePasswordOnlyWithTheRightCurrentOne() throws Exception {
        ViewProfileActivity a = openProfile("2");
        // A wrong current password is refused by the server, and the stored hash is still that of
        // the seeded password.
        passwords(a, "wrong1", "secret99", "secret99");
        waitFor(() -> snackbar(a, "Current password is wrong"));
        assertEquals(Data.hash("learn123"), server.data.user("2").getString("password"));
        // until it is gone, so that the next one is not queued behind it
        waitFor(() -> !snackbar(a, "Current password is wrong"));

        // With the right current password the server stores the new hash and the form clears its
        // current-password field.
        passwords(a, "learn123", "secret99", "secret99");
        waitFor(() -> snackbar(a, "Password changed"));
        assertEquals(Data.hash("secret99"), server.data.user("2").getString("password"));
        assertEquals("", text(a, R.id.password));
    }

    @Test
    public void passwordFormChecksItsFieldsBeforeSending() throws Exception {
        ViewProfileActivity a = openProfile("2");
        passwords(a, "learn123", "", "secret99");
        waitFor(() -> snackbar(a, "This can't be blank"));
        // The blank-field snackbar must leave first, or the mismatch message would queue behind
        // it.
        waitFor(() -> !snackbar(a, "This can't be blank"));
        passwords(a, "learn123", "secret99", "secret98");
        waitFor(() -> snackbar(a, "The passwords do not match"));
        // "abc" has 3 characters, below the minimum of 6. This check shows as an error on the
        // new-password field rather than a snackbar, so it can be asserted at once.
        passwords(a, "learn123", "abc", "abc");
        assertEquals("The password must have at least 6 characters",
                ((EditText) a.findViewById(R.id.new_password)).getError().toString());
        assertEquals(Data.hash("learn123"), server.data.user("2").getString("password"));
    }

    @Test
    public void changesTheEmailButNotToATakenOne() throws Exception {
        ViewProfileActivity a = openProfile("2");
        Dialog dialog = openEmailDialog(a);
        // The dialog opens already filled with the current address.
        assertEquals("alan@example.com", text(dialog, R.id.email_id));
        ((EditText) dialog.findViewById(R.id.email_id)).setText("grace@example.com");
        ((EditText) dialog.findViewById(R.id.password)).setText("learn123");
        // An address that another user already holds is refused with the server's own message. The
        // dialog stays open so the user can try again.
        dialog.findViewById(R.id.change_email).performClick();
        waitFor(() -> snackbar(a, "The email has already been taken"));
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.email_id)).setText("alan@bletchley.org");
        // The retry reuses the password still typed in the dialog. On success the dialog closes,
        // and both the screen and the server hold the new address.
        dialog.findViewById(R.id.change_email).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("alan@bletchley.org", text(a, R.id.emailTextView));
        assertEquals("alan@bletchley.org", server.data.user("2").getString("email"));
    }

    @Test
    public void changesThePictureFromTheGallery() throws Exception {
        ViewProfileActivity a = openProfile("2");
        // Waits for the current picture to finish loading before the change starts.
        waitFor(() -> ((ImageView) a.findViewById(R.id.profile_img)).getColorFilter() == null);
        pickFromGallery(a);
        waitFor(() -> snackbar(a, "Picture updated")); // said once the new picture has loaded into the screen

        // IMAGE_URL holds the absolute URL under the server's /files/ path. The user record holds
        // the same URL without the server base; for example, base + "/files/x.jpg" is stored as
        // "/files/x.jpg".
        String url = prefs().getString("IMAGE_URL", "");
        assertTrue(url, url.startsWith(server.url() + "/files/"));
        assertEquals(url.substring(server.url().length()), server.data.user("2").getString("user_image"));
        // The key in the server's file map is whatever follows "/files/".
        byte[] stored = server.data.files.get(url.substring((server.url() + "/files/").length()));
        assertTrue(stored[0] == (byte) 0xFF && stored[1] == (byte) 0xD8); // a JPEG
        // Fetching the URL must give back exactly the bytes the server stored.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(stored, readAll(in));
        }
    }

    @Test
    public void deniedCameraPermissionOpensNoCamera() {
        ViewProfileActivity a = openProfile("2");
        // Chooser item 0 is the camera path, which first asks for the camera permission.
        a.findViewById(R.id.update_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The denial is delivered under the request code the activity used, as the system would
        // deliver it.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Drains every activity started for a result; none of them may be an image-capture intent.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction()); // only the permission prompt
        }
    }

    @Test
    public void refusedUploadShowsTheServersMessage() throws Exception {
        ViewProfileActivity a = openProfile("2");
        // Changing the token on the server side means the upload carries a token the server no
        // longer accepts.
        server.data.user("2").put("access_token", "revoked-elsewhere");
        pickFromGallery(a);
        waitFor(() -> snackbar(a, "Please sign in again"));
        // The server's message is shown, and the user's picture path stays the original one.
        assertEquals("/images/user2.png", server.data.user("2").getString("user_image"));
    }

    @Test
    public void deletesTheAccountAfterConfirming() throws Exception {
        ViewProfileActivity a = openProfile("2");
        // The delete button opens a confirmation dialog, and its remove button both closes the
        // dialog and starts the request.
        a.findViewById(R.id.del_acc_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.remove_btn).performClick();
        assertFalse(confirm.isShowing());
        // The deletion completes in the background, so the test waits for the user_id key to go
        // and then checks the other keys once.
        waitFor(() -> !prefs().contains("user_id"));

        assertFalse(prefs().contains("userName"));
        assertFalse(prefs().contains("IMAGE_URL"));
        // The app returns to the startup screen with page "logout" and a cleared task, so Back
        // cannot lead to the profile.
        Intent startup = shadowOf(a).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), startup.getComponent().getClassName());
        assertEquals("logout", startup.getStringExtra("page"));
        assertTrue((startup.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(server.data.user("2"));
        // Signing in with the old credentials gets 404 because the user row is gone; the user's
        // enrolments are removed as well.
        HttpURLConnection signIn = (HttpURLConnection) new URL(server.url()
                + "/api/sign_in?email=alan%40example.com&password=learn123").openConnection();
        signIn.setRequestMethod("POST");
        assertEquals(404, signIn.getResponseCode());
        assertTrue(server.data.where("enrolments", "user_id", "2").isEmpty());
    }

    @Test
    public void languageRowSwitchesTheAppToChinese() {
        ViewProfileActivity a = openProfile("2");
        // The language row opens the language screen, where English starts checked.
        a.findViewById(R.id.head6).performClick();
        LanguageActivity language = next(a, LanguageActivity.class);
        assertTrue(((android.widget.RadioButton) language.findViewById(R.id.rdoEnglish)).isChecked());
        language.findViewById(R.id.rdoChinese).performClick();
        // Choosing Chinese asks for confirmation. Yes stores the choice, moves the app to the zh
        // locale, finishes the language screen and starts home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        assertEquals(AppLang.chinese, App.getPreferences().getAppLang());
        assertEquals("zh", App.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(language.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());

        // A profile opened afterwards names the language in Chinese and runs under the zh locale.
        ViewProfileActivity again = start(ViewProfileActivity.class, new Intent(App.getInstance(), ViewProfileActivity.class));
        assertEquals("中文", text(again, R.id.head7));
        assertEquals("zh", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void declinedRestartKeepsTheLanguage() {
        // The language screen is opened directly here. Saying no leaves English checked, hides the
        // progress layout, keeps the stored language and keeps the screen open.
        signedIn("2");
        LanguageActivity language = start(LanguageActivity.class, new Intent(App.getInstance(), LanguageActivity.class));
        language.findViewById(R.id.rdoChinese).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertTrue(((android.widget.RadioButton) language.findViewById(R.id.rdoEnglish)).isChecked());
        assertEquals(View.GONE, language.findViewById(R.id.layoutProgress).getVisibility());
        assertEquals(AppLang.english, App.getPreferences().getAppLang());
        assertFalse(language.isFinishing());
    }

    // ---- helpers

    /** Signs the user in and opens the profile as the drawer's header does; the drawer's header views are on hand. */
    private ViewProfileActivity openProfile(String userId) {
        signedIn(userId);
        // The screen writes the new name and picture into these static views, so they must exist
        // before the activity starts; resetLanguageAndDrawer sets them back to null.
        FragmentDrawer.login_signup = new TextView(App.getInstance());
        FragmentDrawer.profile_img = new ImageView(App.getInstance());
        ViewProfileActivity a = start(ViewProfileActivity.class, new Intent(App.getInstance(), ViewProfileActivity.class));
        // The profile loads asynchronously, and an empty first-name field means its data has not
        // arrived yet.
        waitFor(() -> !text(a, R.id.fname).isEmpty());
        return a;
    }

    private static Dialog openEmailDialog(ViewProfileActivity a) {
        // Nothing else opens a dialog between the click and the lookup, so the latest dialog is
        // the email one.
        a.findViewById(R.id.emailTextView).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the fields in the order current, new, retyped and presses the change button. Callers
     * wait for the outcome themselves.
     */
    private static void passwords(ViewProfileActivity a, String current, String fresh, String retyped) {
        ((EditText) a.findViewById(R.id.password)).setText(current);
        ((EditText) a.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) a.findViewById(R.id.re_type_password)).setText(retyped);
        a.findViewById(R.id.change_pwd_btn).performClick();
    }

    /** Change picture → gallery → permission granted → a photo picked → the crop screen crops it. */
    private void pickFromGallery(ViewProfileActivity a) throws Exception {
        a.findViewById(R.id.update_img).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Chooser item 1 is the gallery, and it leads to a storage-permission request instead of
        // the camera one.
        chooser.getListView().performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted on the application before the result is delivered, so a
        // permission check made while handling the result agrees with it.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // An 800 by 600 solid-colour bitmap is written as a JPEG at quality 90 into the cache
        // directory, and its file URI is returned as the gallery's pick.
        File photo = new File(App.getInstance().getCacheDir(), "gallery_photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The activity then starts the cropper. It is built and set up for real, and the result
        // code and intent it sets are handed back, which starts the upload.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup();
        shadow.receiveResult(crop.intent, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
    }

    private static SharedPreferences prefs() {
        // These are the preferences the app writes to, so tests can read the stored user keys.
        return App.preference().getPreferences();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Whether a snackbar on the screen shows this text. */
    private static boolean snackbar(Activity a, String message) {
        return snackbarIn(a.getWindow().getDecorView(), message);
    }

    /**
     * Depth-first walk of the view tree looking for Material's snackbar text view with exactly
     * this text. It returns true at the first match and false for a leaf that does not match.
     */
    private static boolean snackbarIn(View view, String message) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text
                && message.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (snackbarIn(group.getChildAt(i), message)) return true;
        }
        return false;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop stops when read returns -1 at end of stream, or 0.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
