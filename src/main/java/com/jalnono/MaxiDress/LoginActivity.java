/*
 * Shows a login form and signs the user in against the shop's customer service. onClick checks the
 * fields in order, shows a non-cancelable progress dialog and posts the LoginUser request on a
 * worker thread. The reply comes back through the handler on the main thread. A success saves
 * userId in the default preferences and finishes with RESULT_OK. A refusal shows the server's
 * error text, and a null reply shows the network alert. The sign-up link starts SignUp with
 * request code 1, and an OK result from it also finishes this screen with RESULT_OK.
 */
package com.jalnono.MaxiDress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnono.MaxiDress.network.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in with email and password; a new user goes on to SignUp from here.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText etEmail, etPwd;
	private Button btnLogin;
	private TextView tvSignUp;
	private ProgressDialog pDialog;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views and dialogs even though the request runs on a worker thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			hidepDialog();
			JSONObject response = (JSONObject) msg.obj;
			if (response == null) {
				Util.showNewtworkAlert(LoginActivity.this);
				return false;
			}
			try {
				// The server sends success as a string. parseBoolean is true only for "true" in
				// any letter case, so any other value takes the error branch.
				if (Boolean.parseBoolean(response.getString("success"))) {
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(LoginActivity.this).edit();
					editor.putString("userId", response.getString("userId"));
					// commit writes synchronously, so userId is stored before finish and whoever
					// receives RESULT_OK can read it at once.
					editor.commit();
					setResult(RESULT_OK);
					finish();
				} else {
					Util.showAlert(LoginActivity.this, "", response.getString("error"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPwd = (EditText) findViewById(R.id.etPwd);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvSignUp = (TextView) findViewById(R.id.tvSignUp);
		btnLogin.setOnClickListener(this);
		tvSignUp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The && chain stops at the first failed check, and only that check shows its alert. For
		// example, an empty email shows just "Enter Your Email Address", and an email of "a@b"
		// shows just the invalid-email alert.
		if (v == tvSignUp) {
			startActivityForResult(new Intent(this, SignUp.class), 1);
		} else if (v == btnLogin
				&& Util.showAlertForBlankField(this, etEmail, "", "Enter Your Email Address")
				&& Util.emailValidator(this, etEmail)
				&& Util.showAlertForBlankField(this, etPwd, "", "Enter Password.")) {
			// Not cancelable by the user; only hidepDialog in the handler dismisses it.
			pDialog = ProgressDialog.show(this, "", "Logging in...", true, false);
			final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "LoginUser"));
			params.add(new BasicNameValuePair("email", etEmail.getText().toString()));
			params.add(new BasicNameValuePair("password", etPwd.getText().toString()));
			// The device token comes from the preferences file named after MainActivity, and it is
			// sent as "" when no regId has been stored.
			params.add(new BasicNameValuePair("deviceTokenAndroid", getSharedPreferences(
					MainActivity.class.getSimpleName(), MODE_PRIVATE).getString("regId", "")));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Message what is 100 and obj is the parsed reply, or null when JSONParser
					// fails. The handler checks only obj.
					handler.sendMessage(Message.obtain(handler, 100, new JSONParser()
							.getJSONFromUrlByPost(
									"https://shop.example/maxi/jsonservice/customer.php", params)));
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from SignUp means the account exists, so this screen passes the same result
		// on to its own caller.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * pDialog stays null until a login is sent, hence the null check.
	 */
	private void hidepDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
}
