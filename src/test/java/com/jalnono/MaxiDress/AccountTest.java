package com.jalnono.MaxiDress;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnono.MaxiDress.network.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import shop.ShopServer;

/**
 * Drives the login, sign-up and account screens in Robolectric against the test shop server.
 * Helpers fill fields, send logins directly through JSONParser, answer the photo chooser and check
 * that the profile picture was made round. Each test acts on the UI, waits on a condition with
 * waitFor, and then checks alerts, toasts, preferences or the server's stored users.
 */
public class AccountTest extends ShopTest {

	/**
	 * Replaces the whole text of the field with the given id on the given screen.
	 */
	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/**
	 * Posts LoginUser straight to the server, bypassing the UI and with no device token, to check
	 * which credentials the server now accepts.
	 */
	private static JSONObject login(String email, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "LoginUser"));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		return new JSONParser().getJSONFromUrlByPost(
				"https://shop.example/maxi/jsonservice/customer.php", params);
	}

	/** Answers the photo chooser with Camera and hands back a blue photo. */
	private static void takePhoto(Activity activity) {
		// Item 1 is taken as Camera, so the caller must already have opened the chooser by
		// clicking civDP. The photo is a 40x30 solid blue bitmap returned as the "data" extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/** Answers the photo chooser with Gallery and hands back a picture whose file path is path. */
	private static void pickPicture(Activity activity, String path) {
		// Unlike takePhoto, this opens the chooser itself and then picks item 0.
		activity.findViewById(R.id.civDP).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		// A null path gives a uri without a path parameter, so the provider returns a row holding
		// null, which is a picture with no file.
		Uri picture = Uri.parse("content://pictures/1" + (path == null ? "" : "?path=" + path));
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** The gallery: one picture, whose file path is the uri's path parameter. */
	public static class Pictures extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The row holds a single value, so the query is expected to ask for exactly one
			// column; MatrixCursor rejects a row whose length differs from the projection.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { uri.getQueryParameter("path") });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Whether civDP shows a picture of imageSize with transparent corners. */
	private static boolean isRound(Activity activity) {
		ImageView civDP = (ImageView) activity.findViewById(R.id.civDP);
		// With no picture set, or a non-bitmap drawable, civDP does not count as round.
		if (!(civDP.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) civDP.getDrawable()).getBitmap();
		// Checks three things: the width equals Util.imageSize, the top-left corner is transparent
		// because it lies outside the circle, and the centre is strongly blue. For example, with
		// imageSize 120 the centre pixel read is (60, 60).
		return shown.getWidth() == Util.imageSize && shown.getPixel(0, 0) == Color.TRANSPARENT
				&& Color.blue(shown.getPixel(Util.imageSize / 2, Util.imageSize / 2)) > 200;
	}

	@Test
	public void loginFromMenuShowsAccountRows() throws Exception {
		// Registers Anna on the server first, so only the password decides whether the login
		// succeeds.
		register("anna@example.com", "rose123");
		startMain();
		main.findViewById(R.id.ivHomeMenu).performClick();
		// Before login the menu has no Logout row.
		assertFalse(menuRows().contains("Logout"));
		menu("Login");
		LoginActivity login = started(main);
		type(login, R.id.etEmail, "anna@example.com");
		// The email stays filled in, so later only the password is retyped.
		type(login, R.id.etPwd, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> alert() != null);
		// A wrong password leaves the login screen open and shows the server's error text.
		assertEquals("Invalid email address or password.", alert());

		type(login, R.id.etPwd, "rose123");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(login::isFinishing);
		// Hands the login's result back to main, which then rebuilds the menu.
		returnResult(main, login);
		assertEquals(Arrays.asList("Home", "Category", "My Wishlist", "My Order", "Account",
				"Contact Us", "Privacy Policy", "Term & Condition", "Logout"), menuRows());
	}

	/** Each sign-up field is checked in turn, up to the password match. */
	@Test
	public void signUpChecksEachField() throws Exception {
		SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
		// Each row holds first name, email, password, verify password and the expected alert.
		// Every row fixes the previous row's failure and breaks the next check. A lone space
		// counts as blank, and "bea@example" fails the email pattern.
		String[][] steps = { { "", "", "", "", "Enter Username." },
				{ "Bea", "", "", "", "Enter Your Email Address" },
				{ "Bea", "bea@example", "", "", "Enter Valid Email Address." },
				{ "Bea", "bea@example.com", "", "", "Enter Password." },
				{ "Bea", "bea@example.com", "pw1", " ", "Enter Verify Password." },
				{ "Bea", "bea@example.com", "pw1", "pw2", "Password and Verify Password Does Not Match." } };
		for (String[] step : steps) {
			type(signUp, R.id.etFirstName, step[0]);
			type(signUp, R.id.etEmail, step[1]);
			type(signUp, R.id.etPwd, step[2]);
			type(signUp, R.id.etVerifyPwd, step[3]);
			signUp.findViewById(R.id.btnSignUp).performClick();
			// Exactly one alert is expected per click: the first failed check.
			assertEquals(step[4], alert());
		}
	}

	@Test
	public void signUpWithCameraAvatarLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvSignUp).performClick();
		SignUp signUp = started(login);
		// Util.imageSize is set only once the frame has been laid out, and isRound compares
		// against it.
		waitFor(() -> Util.imageSize > 0);
		signUp.findViewById(R.id.civDP).performClick();
		takePhoto(signUp);
		// The 40x30 camera photo must come back cropped to imageSize and rounded.
		assertTrue(isRound(signUp));

		type(signUp, R.id.etFirstName, "Cara");
		type(signUp, R.id.etEmail, "cara@example.com");
		type(signUp, R.id.etPwd, "lily1");
		type(signUp, R.id.etVerifyPwd, "lily1");
		signUp.findViewById(R.id.btnSignUp).performClick();
		waitFor(signUp::isFinishing);
		returnResult(login, signUp);
		// SignUp's OK result also finishes the login screen that started it.
		assertTrue(login.isFinishing());
		String userId = PreferenceManager.getDefaultSharedPreferences(login).getString("userId", "");
		// The userId saved by sign-up must match the one the server returns for the same
		// credentials.
		assertEquals(userId, login("cara@example.com", "lily1").getString("userId"));
		// The test expects the server's user list to be ordered so that user id n sits at index n
		// - 1, and expects the camera photo to be uploaded as a .jpg avatar.
		assertTrue(shop.ShopServer.users.get(Integer.parseInt(userId) - 1).getString("userAvtar").endsWith(".jpg"));
	}

	/** Fills in the sign-up form and sends it. */
	private static void signUpAs(SignUp signUp, String email) throws InterruptedException {
		type(signUp, R.id.etFirstName, "Ella");
		type(signUp, R.id.etEmail, email);
		type(signUp, R.id.etPwd, "pw");
		type(signUp, R.id.etVerifyPwd, "pw");
		signUp.findViewById(R.id.btnSignUp).performClick();
		waitFor(signUp::isFinishing);
		// Sign-up must finish, which means the server accepted the account.
		assertTrue(signUp.isFinishing());
	}

	/** A picture that can't be read is left out, and the last readable one is kept. */
	@Test
	public void signUpKeepsOnlyReadablePictures() throws Exception {
		Robolectric.setupContentProvider(Pictures.class, "pictures");
		File blue = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(blue)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File photos = new File(Environment.getExternalStorageDirectory(), "MaxiDress");
		// With a file in the folder's place, the camera photo that follows cannot be saved.
		assertTrue(photos.createNewFile()); // a file in the photos' folder's place: no photo is saved
		SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
		waitFor(() -> Util.imageSize > 0);
		pickPicture(signUp, null);
		// A picture with no file path leaves civDP unrounded.
		assertFalse(isRound(signUp));
		pickPicture(signUp, blue.getPath());
		assertTrue(isRound(signUp));
		signUp.findViewById(R.id.civDP).performClick();
		takePhoto(signUp);
		// The camera photo could not be saved, so the blue gallery picture picked before it is
		// what gets uploaded.
		signUpAs(signUp, "ella@example.com");
		assertTrue(ShopServer.users.get(ShopServer.users.size() - 1).getString("userAvtar").endsWith(".jpg"));

		signUp = Robolectric.buildActivity(SignUp.class).setup().get();
		pickPicture(signUp, blue.getPath());
		// The picture's file is deleted after it was picked but before the form is sent, so
		// nothing is left to upload.
		assertTrue(blue.delete());
		signUpAs(signUp, "fern@example.com");
		// With no readable picture, the server stores an empty avatar.
		assertEquals("", ShopServer.users.get(ShopServer.users.size() - 1).getString("userAvtar"));
	}

	@Test
	public void accountLoadsUpdatesAndChangesPassword() throws Exception {
		// Starts with Dora already logged in, so the Account menu entry loads her profile.
		loggedIn("dora@example.com", "old1");
		startMain();
		main.findViewById(R.id.ivHomeMenu).performClick();
		menu("Account");
		// The profile loads asynchronously, so the test waits until the email field has been
		// filled.
		waitFor(() -> text(main, R.id.etEmail).length() > 0);
		assertEquals("dora@example.com", text(main, R.id.etEmail));
		assertEquals("Test User", text(main, R.id.etUsername));

		// A username of only a space is refused before any request is sent.
		type(main, R.id.etUsername, " ");
		main.findViewById(R.id.btnUpdate).performClick();
		assertEquals("Enter Username.", alert());
		main.findViewById(R.id.civDP).performClick();
		// The new photo is sent along with the next profile update.
		takePhoto(main);
		type(main, R.id.etUsername, "Dora Lee");
		main.findViewById(R.id.btnUpdate).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btnChangePwd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnChangePwdSubmit).performClick();
		// Submitting with both password fields empty fails on the old password first.
		assertEquals("Enter Old Password.", alert());
		((EditText) dialog.findViewById(R.id.etPwdOld)).setText("nope");
		((EditText) dialog.findViewById(R.id.etPwdNew)).setText("new2");
		dialog.findViewById(R.id.btnChangePwdSubmit).performClick();
		waitFor(() -> "Your old password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Your old password is wrong.", ShadowToast.getTextOfLatestToast());
		// A wrong old password closes the dialog, so it has to be opened again.
		assertFalse(dialog.isShowing());

		main.findViewById(R.id.btnChangePwd).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etPwdOld)).setText("old1");
		((EditText) dialog.findViewById(R.id.etPwdNew)).setText("new2");
		dialog.findViewById(R.id.btnChangePwdSubmit).performClick();
		waitFor(() -> "Your password has been changed.".equals(ShadowToast.getTextOfLatestToast()));
		// After the change, only the new password logs in.
		assertEquals("false", login("dora@example.com", "old1").getString("success"));
		assertEquals("true", login("dora@example.com", "new2").getString("success"));

		main.findViewById(R.id.ivHomeMenu).performClick();
		menu("Account");
		// Reopening Account reloads the profile, and the uploaded photo must show round again.
		waitFor(() -> isRound(main));
		assertTrue(isRound(main));
	}
}
