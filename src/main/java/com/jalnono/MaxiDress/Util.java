package com.jalnono.MaxiDress;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Alerts, input checks and image helpers shared by the screens.
 */
public class Util {

	/** Side of the round profile picture, taken from the height of its frame. */
	public static int imageSize;

	public static void showNewtworkAlert(Context context) {
		showAlert(context, "Network Error",
				"Unable to reach the server. Please check your internet connection and try again.");
	}

	public static void showAlert(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Asks for confirmation: OK sends -1 to the handler, Cancel only closes the alert.
	 */
	public static void showAlert(Context context, String title, String msg,
			final Handler handler) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -1 is the what that the caller's handler must treat as confirmation.
						handler.sendEmptyMessage(-1);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * @return false, after showing the alert, when the field holds only blanks
	 */
	public static boolean showAlertForBlankField(Context context,
			EditText editText, String title, String msg) {
		// Trimmed, so a field of only spaces counts as blank.
		if (editText.getText().toString().trim().equals("")) {
			showAlert(context, title, msg);
			return false;
		}
		return true;
	}

	/**
	 * @return false, after showing an alert, when the field holds no valid email address
	 */
	public static boolean emailValidator(Context context, EditText editText) {
		if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches()) {
			showAlert(context, "", "Enter Valid Email Address.");
			return false;
		}
		return true;
	}

	/**
	 * The oval is drawn first as a mask. SRC_IN then keeps bitmap pixels only inside it, so the
	 * corners stay transparent. A non-square bitmap gives an ellipse, not a circle.
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawOval(new RectF(rect), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Scales the bitmap to cover newWidth x newHeight and crops the overflow evenly on both sides.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		// The larger ratio makes both sides cover the target. Example: 400x300 into 100x100 gives
		// scale 0.333, a 133x100 image, left -16.7, top 0.
		float scale = Math.max((float) newWidth / source.getWidth(),
				(float) newHeight / source.getHeight());
		float scaledWidth = scale * source.getWidth();
		float scaledHeight = scale * source.getHeight();
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
		new Canvas(dest).drawBitmap(source, null,
				new RectF(left, top, left + scaledWidth, top + scaledHeight), null);
		return dest;
	}

	/** Folder for the photos that the camera hands back. */
	public static File getExternalStorage() {
		File dir = new File(Environment.getExternalStorageDirectory(), "MaxiDress");
		// The result of mkdirs isn't checked. When a file already has this name, the returned path
		// is no folder and saving into it fails.
		dir.mkdirs();
		return dir;
	}

	/**
	 * Saves the url's content as fileName in a background thread, then sends what=0 with the File.
	 */
	public static void downloadImage(final Context context, final String url,
			final String fileName, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(context.getCacheDir(), fileName);
				// save deletes the file when it fails, yet the File is still sent, so the receiver
				// must check that it exists.
				save(url, file);
				handler.sendMessage(Message.obtain(handler, 0, file));
			}
		}).start();
	}

	/**
	 * Sends what=0 with the Bitmap, read from the saved fileName or else downloaded from the url.
	 */
	public static void displayImage(final Context context, final String url,
			final String fileName, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(context.getCacheDir(), fileName);
				// An existing file is reused without downloading again. A failed save leaves no
				// file, so the next call retries.
				if (!file.exists()) {
					save(url, file);
				}
				// decodeFile gives null for a missing or unreadable file, so the handler may
				// receive null.
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				handler.sendMessage(Message.obtain(handler, 0, bitmap));
			}
		}).start();
	}

	/** Saves the url's content in the file, and leaves no file when that fails. */
	public static void save(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file is removed, so a later exists() check never reuses it.
			file.delete();
		}
	}
}
