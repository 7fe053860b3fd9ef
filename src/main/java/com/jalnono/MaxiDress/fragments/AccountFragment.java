/*
 * Shows and edits the signed-in user's profile. When the view is created, it requests the user's
 * details using the userId held in default shared preferences, fills the email and username
 * fields, and fetches the avatar if one is named. Profile updates and password changes are posted
 * on background threads, and each result is posted to the one Handler as a Message. On the main
 * thread, that Handler treats what 0 as an image file, 99 as no response and 100 as a JSON object.
 * A new avatar can come from the gallery or the camera. Its path is kept in selectedImagePath and
 * sent, compressed and Base64-encoded, with the next update.
 */
package com.jalnono.MaxiDress.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnono.MaxiDress.MainActivity;
import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.Util;
import com.jalnono.MaxiDress.network.JSONParser;
import com.jalnono.MaxiDress.network.ParsingMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment implements View.OnClickListener {

	private EditText etEmail, etUsername;
	private Button btnUpdate, btnChangePwd;
	/**
	 * An empty string means no new avatar has been chosen. makeRegisterCall adds userAvtar only
	 * when this is non-empty.
	 */
	private String selectedImagePath = "";
	/**
	 * These request codes are passed to startActivityForResult and matched again in
	 * onActivityResult.
	 */
	private final int PICK_IMAGE = 1;
	private final int CAPTURE_IMAGE = 2;

	public static final String TAG_SUCCESS = "success";
	public static final String TAG_USERDETAILS = "userDetails";
	public static final String TAG_ID = "id";
	public static final String TAG_USERAVTAR = "userAvtar";
	public static final String TAG_EMAIL = "email";
	public static final String TAG_USERNAME = "userName";
	private ImageView civDP;
	private LinearLayout llMyAccountDP;
	private ParsingMain parsingMain;
	private ProgressDialog pDialog;
	/**
	 * The password dialog is kept in a field so the handler's error path can dismiss it after a
	 * reply arrives.
	 */
	private Dialog dialog;

	/**
	 * The Handler is created when the fragment is constructed, so its messages run on that thread.
	 * Background threads therefore touch views only through it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (!isAdded()) {
				return false; // the user has left this screen
			}
			// A downloaded image File is decoded and shown as a circular centre crop,
			// Util.imageSize on each side. If decoding fails, the previous picture stays.
			if (msg.what == 0) {
				hidepDialog();
				File image = (File) msg.obj;
				civDP.setLayoutParams(new LinearLayout.LayoutParams(Util.imageSize,
						Util.imageSize));
				try (FileInputStream fis = new FileInputStream(image)) {
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					if (bitmap != null) {
						civDP.setImageBitmap(Util.getCircularBitmap(Util
								.scaleCenterCrop(bitmap, Util.imageSize,
										Util.imageSize)));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 99) {
				hidepDialog();
				Util.showNewtworkAlert(getActivity());

			} else if (msg.what == 100) {
				JSONObject json = (JSONObject) msg.obj;
				try {

					// userDetails and its fields are read first. A reply that lacks userDetails,
					// success, userAvtar, email or userName throws, so it skips the field updates
					// and goes to the catch below.
					JSONObject userDetails_obj = json
							.getJSONObject(TAG_USERDETAILS);

					String str_success = json.getString(TAG_SUCCESS);
					String str_userAvtar = userDetails_obj
							.getString(TAG_USERAVTAR);

					etEmail.setText(userDetails_obj.getString(TAG_EMAIL));
					etUsername.setText(userDetails_obj.getString(TAG_USERNAME));
					// When an avatar name is present, the spinner stays up until the image message
					// with what 0 hides it. Without a name, the spinner is hidden here.
					if (!str_userAvtar.equals("")) {
						Util.downloadImage(
								getActivity(),
								"http://store.example/app/uploads/profiles/"
										+ str_userAvtar, str_userAvtar, handler);
					} else {
						hidepDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					hidepDialog();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					try {
						Toast.makeText(getActivity(),
								json.getString("msg"),
								Toast.LENGTH_LONG).show();
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(getActivity(), json.optBoolean(TAG_SUCCESS)
								? "You account has been successfully updated."
								: json.optString("error"),
								Toast.LENGTH_LONG).show();
					}

				}
			}
			return false;
		}
	});

	/**
	 * The order of these steps matters: views must be bound before handlers and measuring.
	 * parsingMain must also exist before getUserInfo uses it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.getInstance().setTitleOfScreen("My Account");
		View view = inflater.inflate(R.layout.my_account_fragment, null);
		setWidgetReferences(view);
		bindEventHandlers();
		setImageHeight();
		parsingMain = new ParsingMain();
		getUserInfo();
		return view;
	}

	/**
	 * Util.imageSize is static and is set from the avatar container's height once the first layout
	 * pass has run. The listener removes itself, so the height is read only once per view
	 * creation.
	 */
	private void setImageHeight() {
		ViewTreeObserver vto = llMyAccountDP.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Util.imageSize = llMyAccountDP.getHeight();
				llMyAccountDP.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

			}
		});
	}

	/**
	 * If no userId is stored, the id parameter is sent empty.
	 */
	private void getUserInfo() {
		showpDialog();
		final String url = "http://store.example/app/jsonservice/customer.php?action=GetUserDetails&id="
				+ PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getString("userId", "");
		parsingMain.makeJsonObjectRequest(url, handler);
	}

	/**
	 * ProgressDialog.show both creates and shows the dialog, and later calls reuse that same
	 * instance. The final false makes it non-cancelable, so only hidepDialog closes it.
	 */
	private void showpDialog() {
		if (pDialog == null) {
			pDialog = ProgressDialog.show(getActivity(), "", "Loading...",
					true, false);
		}
		if (pDialog != null && !pDialog.isShowing()) {
			pDialog.show();
		}
	}

	private void hidepDialog() {
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	private void setWidgetReferences(View v) {
		etEmail = (EditText) v.findViewById(R.id.etEmail);
		etUsername = (EditText) v.findViewById(R.id.etUsername);
		btnUpdate = (Button) v.findViewById(R.id.btnUpdate);
		btnChangePwd = (Button) v.findViewById(R.id.btnChangePwd);
		llMyAccountDP = (LinearLayout) v.findViewById(R.id.llMyAccountDP);
		civDP = (ImageView) v.findViewById(R.id.civDP);
	}

	private void bindEventHandlers() {
		btnChangePwd.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		civDP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String[] list = { "Gallery", "Camera" };
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
						getActivity());
				alertBuilder.setTitle("Choose One");
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_list_item_1,
						android.R.id.text1, list);
				alertBuilder.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Row 0 is Gallery; any other row opens the camera.
								if (which == 0) {
									chooseImage();
								} else {
									takePhoto();
								}
								dialog.dismiss();
							}
						});
				AlertDialog alert = alertBuilder.create();
				alert.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btnUpdate) {
			// The update starts only when this helper returns true for the username field.
			if (Util.showAlertForBlankField(getActivity(), etUsername, "",
					"Enter Username.")) {
				showpDialog();
				makeRegisterCall();
			}
		} else if (v == btnChangePwd) {
			showPwdChangeDialog();
		}
	}

	/**
	 * The EditProfile POST runs off the main thread and hands its result to the handler, with the
	 * same 99 and 100 codes the handler expects.
	 */
	private void makeRegisterCall() {
		new Thread(new Runnable() {
			public void run() {
				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("action",
						"EditProfile"));
				nameValuePair.add(new BasicNameValuePair("id",
						PreferenceManager.getDefaultSharedPreferences(
								getActivity()).getString(
								"userId", "")));
				nameValuePair.add(new BasicNameValuePair("userName",
						etUsername.getText().toString()));
				// The chosen image is decoded again from its path at send time. It is compressed
				// to JPEG at quality 30 and Base64-encoded with DEFAULT flags, which insert line
				// breaks into the text.
				if (!selectedImagePath.equals("")) {
					Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
					if (bitmap != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
						byte[] image = stream.toByteArray();
						String image_str = Base64.encodeToString(image,
								Base64.DEFAULT);
						nameValuePair.add(new BasicNameValuePair("userAvtar",
								image_str));
					}
				}
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser
						.getJSONFromUrlByPost(
								"http://store.example/app/jsonservice/customer.php",
								nameValuePair);
				Message message = new Message();
				// A null parse result is reported as 99, which makes the handler show the network
				// alert instead of reading JSON.
				message.what = jsonObject == null ? 99 : 100;
				message.obj = jsonObject;
				handler.sendMessage(message);
			}
		}).start();
	}

	private void showPwdChangeDialog() {
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.change_pwd);

		LinearLayout llMain = (LinearLayout) dialog.findViewById(R.id.llMain);

		// The dialog is 80% of the display width; for example, a 1080-pixel-wide display gives
		// 864.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		llMain.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));

		final EditText etPwdNew = (EditText) dialog
				.findViewById(R.id.etPwdNew);
		final EditText etPwdOld = (EditText) dialog
				.findViewById(R.id.etPwdOld);
		Button btnSubmit = (Button) dialog
				.findViewById(R.id.btnChangePwdSubmit);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnPwdCancel);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The old password is checked first, so the new one is checked only when the old
				// field passes.
				if (Util.showAlertForBlankField(getActivity(), etPwdOld, "",
						"Enter Old Password.")) {
					if (Util.showAlertForBlankField(getActivity(), etPwdNew,
							"", "Enter New Password.")) {
						// The keyboard is hidden before the spinner appears, so it does not stay
						// over the progress dialog.
						etPwdNew.requestFocus();
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etPwdNew.getWindowToken(),
								0);
						showpDialog();
						// the passwords go in the body of an https POST, never in the url
						final ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
						nameValuePair.add(new BasicNameValuePair("action", "ChangePassword"));
						nameValuePair.add(new BasicNameValuePair("userId",
								PreferenceManager.getDefaultSharedPreferences(
										getActivity()).getString(
										"userId", "")));
						nameValuePair.add(new BasicNameValuePair("oldPassword",
								etPwdOld.getText().toString().trim()));
						nameValuePair.add(new BasicNameValuePair("password",
								etPwdNew.getText().toString().trim()));
						new Thread(new Runnable() {
							public void run() {
								JSONObject jsonObject = new JSONParser()
										.getJSONFromUrlByPost(
												"https://store.example/app/jsonservice/commonApp.php",
												nameValuePair);
								// Message.obtain takes a pooled message bound to the handler,
								// carrying the same 99 and 100 codes as the profile update.
								handler.sendMessage(Message.obtain(handler,
										jsonObject == null ? 99 : 100, jsonObject));
							}
						}).start();
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Reads a bitmap from the app's internal files directory. On any failure it logs the
	 * exception's message and returns null.
	 */
	public Bitmap getThumbnail(String filename) {
		Bitmap bitmap = null;
		try {
			File filePath = getActivity().getFileStreamPath(filename);
			try (FileInputStream fi = new FileInputStream(filePath)) {
				bitmap = BitmapFactory.decodeStream(fi);
			}

		} catch (Exception ex) {
			Log.e("getThumbnail() on internal storage", ex.getMessage());
		}
		return bitmap;
	}

	private String imgPath;

	/**
	 * Builds a timestamped .png path under external storage's DCIM folder and records it for
	 * getImagePath. No file is created here.
	 */
	public Uri setImageUri() {
		// Store image in dcim
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/", "image" + new Date().getTime() + ".png");
		Uri imgUri = Uri.fromFile(file);
		this.imgPath = file.getAbsolutePath();
		return imgUri;
	}

	public String getImagePath() {
		return imgPath;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled result is ignored. Unknown request codes are passed on to super.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == PICK_IMAGE) {
				onSelectFromGalleryResult(data);
			} else if (requestCode == CAPTURE_IMAGE) {
				onCaptureImageResult(data);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void takePhoto() {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, CAPTURE_IMAGE);
	}

	private void chooseImage() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(
				Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
	}

	/**
	 * The camera returns a small bitmap in the "data" extra. It is compressed to JPEG at quality
	 * 40 and written to a file named after the current milliseconds under
	 * Util.getExternalStorage(). Nothing happens if that extra is missing.
	 */
	private void onCaptureImageResult(Intent data) {
		if (data != null && data.hasExtra("data")) {
			Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

			File destination = new File(Util.getExternalStorage(),
					System.currentTimeMillis() + ".jpg");
			/* create a new file on "destination" path */
			try {
				destination.createNewFile();
				/*
				 * write the bytes in file
				 */
				try (FileOutputStream fo = new FileOutputStream(destination)) {
					fo.write(bytes.toByteArray());
				}
				// The path is stored here even before displayImage runs. That way the written file
				// is what the next update sends.
				selectedImagePath = destination.getAbsolutePath();
				displayImage(selectedImagePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The picked content Uri is resolved to a file path through the DATA column. managedQuery
	 * hands the cursor's lifecycle to the activity.
	 */
	private void onSelectFromGalleryResult(Intent data) {
		Uri selectedImageUri = data.getData();
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = getActivity().managedQuery(selectedImageUri,
				projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		displayImage(cursor.getString(column_index));
	}

	/** Shows the picture and keeps its path, unless it can't be decoded. */
	private void displayImage(String tempPath) {
		Bitmap bm = BitmapFactory.decodeFile(tempPath);
		if (bm == null) {
			return;
		}
		// A gallery path is saved only after it decodes, so a pick that cannot be read leaves the
		// earlier choice in place.
		selectedImagePath = tempPath;
		civDP.setLayoutParams(new LinearLayout.LayoutParams(Util.imageSize, Util.imageSize));
		civDP.setImageBitmap(Util.getCircularBitmap( Util.scaleCenterCrop(bm, Util.imageSize, Util.imageSize) ));
	}
}
