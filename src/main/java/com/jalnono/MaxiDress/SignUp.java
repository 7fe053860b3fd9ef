/*
 * Collects a username, email, password and optional profile picture, checks them, and registers
 * the account with a remote JSON service. Tapping the picture opens a Gallery/Camera chooser, and
 * both sources end in displayImage, which shows the picture cropped to a circle. On sign-up the
 * fields are checked in order, a progress dialog appears, and a background thread posts the form
 * (plus the picture as Base64 JPEG) before handing the parsed reply to handler as message 100. On
 * success handler stores userId, sets RESULT_OK and finishes; otherwise it shows the server's
 * error text.
 */
package com.jalnono.MaxiDress;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnono.MaxiDress.network.JSONParser;
import com.jalnono.MaxiDress.network.ParsingMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends Activity implements View.OnClickListener {

    private Button btnSignUp;
    private LinearLayout llBack,llMyAccountDP;
    private ProgressDialog pDialog;
    private EditText etFirstName,etEmailId,etPwd,etVpwd;
    private ParsingMain parsingMain;
    private SharedPreferences prefs;
    /**
     * An empty string means no picture is chosen, so makeRegisterCall skips the avatar field;
     * onCaptureImageResult and displayImage set it.
     */
    private String selectedImagePath = "";
    private ImageView civDP;
    /**
     * Request codes that onActivityResult uses to route each returned intent to the matching
     * handler.
     */
    private final int PICK_IMAGE = 1; 
    private final int CAPTURE_IMAGE = 2;
    /**
     * Set only by setImageUri, so getImagePath returns null until that has run.
     */
    private String imgPath;
	
	/**
	 * Keys read from the registration reply in handler.
	 */
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_ERROR = "error";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);
        
        // Preferences named after MainActivity; their "regId" entry is sent as the device token,
        // or an empty string if absent.
        prefs = getSharedPreferences(MainActivity.class.getSimpleName(), MODE_PRIVATE);  
        parsingMain = new ParsingMain();
        
        setWidgetReferences();
        bindEventHandler();
        // Must follow setWidgetReferences, because it reads llMyAccountDP.
        setImageHeight();
    }

	/**
	 * The container's height is only known after a layout pass, so a one-shot listener copies it
	 * into the shared Util.imageSize and then removes itself; displayImage uses that value as both
	 * width and height of the picture.
	 */
	private void setImageHeight() {
		ViewTreeObserver observer = llMyAccountDP.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int height = llMyAccountDP.getHeight();
                Util.imageSize = height;
                llMyAccountDP.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        });
	}
	
	private void setWidgetReferences() {
	    btnSignUp = (Button)findViewById(R.id.btnSignUp);
	    llBack = (LinearLayout)findViewById(R.id.llBack);
	    llMyAccountDP = (LinearLayout)findViewById(R.id.llMyAccountDP);
	    etFirstName = (EditText)findViewById(R.id.etFirstName);
	    etEmailId = (EditText)findViewById(R.id.etEmail);
	    etPwd = (EditText)findViewById(R.id.etPwd);
	    etVpwd = (EditText)findViewById(R.id.etVerifyPwd);
	    civDP = (ImageView)findViewById(R.id.civDP);
    }
	
	private void bindEventHandler() {
	    llBack.setOnClickListener(this);
	    btnSignUp.setOnClickListener(this);
	    civDP.setOnClickListener(this);
    }
	
	 
	 
	@Override
    public void onClick(View v) {
	    if (v == llBack) {
	        onBackPressed();
        } else if(v == btnSignUp ){
            // Each check must return true before the next runs, so the first failing field stops
            // the chain; the request is sent only when every field passes and both passwords match
            // exactly under String.equals.
            if(Util.showAlertForBlankField(this,etFirstName,"","Enter Username.")){
                if(Util.showAlertForBlankField(this,etEmailId,"","Enter Your Email Address")){
                    if(Util.emailValidator(this,etEmailId)){
                        if(Util.showAlertForBlankField(this,etPwd,"","Enter Password.")){
                            if(Util.showAlertForBlankField(this,etVpwd,"","Enter Verify Password.")){       
                                if(etPwd.getText().toString().equals(etVpwd.getText().toString())){
            	                    // The dialog is shown before the thread starts; handler hides
            	                    // it once a reply arrives.
            	                    showpDialog();
                                    makeRegisterCall();
                                }else{
                                    Util.showAlert(this,"","Password and Verify Password Does Not Match.");
                                }
                            }
                        }
                    }
                }
            }
        } else if(v == civDP){
    			// List order matters: index 0 (Gallery) calls chooseImage, and any other index
    			// calls takePhoto.
    			String[] list = {"Gallery","Camera"};
        		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        		alertBuilder.setTitle("Choose One");
        		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,
        				android.R.id.text1,list);
        		alertBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				if(which == 0){
        					chooseImage();
        				}else{
        					takePhoto();
        				}
        				dialog.dismiss();
        			}
        		});
        		AlertDialog dialog = alertBuilder.create();
        		dialog.show();
        }
    }


    /**
     * The POST runs on a new thread, off the UI thread, and its result goes back through handler
     * rather than touching views directly.
     */
    private void makeRegisterCall() {
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("action", "RegisterUser"));
                nameValuePair.add(new BasicNameValuePair("email", etEmailId.getText().toString()));
                nameValuePair.add(new BasicNameValuePair("password", etPwd.getText().toString()));
                nameValuePair.add(new BasicNameValuePair("deviceTokenAndroid", prefs.getString("regId", "")));
                nameValuePair.add(new BasicNameValuePair("userName", etFirstName.getText().toString()));               
                // The avatar is sent only when a path is recorded and the file decodes; it is
                // re-encoded as JPEG at quality 30 and then Base64-encoded.
                if(!selectedImagePath.equals("")){
                	Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
                	if(bitmap != null){
                		ByteArrayOutputStream stream = new ByteArrayOutputStream();
                		bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                		String image_str = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                		nameValuePair.add(new BasicNameValuePair("userAvtar",image_str));
                	}
                }
                 
				 // The parsed reply may be null; handler then only hides the dialog.
				 JSONObject jsonObject = new JSONParser().getJSONFromUrlByPost("https://store-api.example/shop/jsonservice/customer.php",nameValuePair);
                Message message = new Message();
                // 100 is the code handler matches for a registration reply.
                message.what = 100;
                message.obj = jsonObject;
                handler.sendMessage(message);
            }

        });
        thr.start();
    }    
    
    /**
     * Created while the activity is built, so it runs on the main thread and may touch dialogs,
     * toasts and the activity result.
     */
    public Handler handler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                JSONObject response = (JSONObject) msg.obj;
                if (response != null) {
                    String str_success;
    				try {
    					str_success = response.getString(TAG_SUCCESS);
    					// The success value is read as a string: only "true" in any letter case
    					// counts as success, and anything else shows the server's "error" text.
    					if(Boolean.parseBoolean(str_success)){
    						Toast.makeText(SignUp.this, "Successfully Signed Up",Toast.LENGTH_LONG).show();
					    	// userId goes to the default shared preferences, not the
					    	// MainActivity-named ones read in onCreate.
					    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SignUp.this).edit();
							editor.putString("userId",response.getString("userId"));
							editor.commit();
							setResult(RESULT_OK);
	                        finish();
    					}else{
    						Util.showAlert(SignUp.this,"",response.getString(TAG_ERROR));	
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
                }
                // Runs whether the reply was null, a success, a failure or unparseable, so the
                // dialog never stays up after message 100.
                hidepDialog();
            } else if (msg.what == 99) {
                hidepDialog();
                Util.showNewtworkAlert(SignUp.this);
            }
            return false;
        }
    });
    
    /**
     * Creates the dialog on first use and reuses it afterwards; ProgressDialog.show already
     * displays it, so the second check only matters when the dialog is reused.
     */
    private void showpDialog() {
        if (pDialog == null)
            pDialog = ProgressDialog.show(this, "", "Signing up...", true, false);

        if (pDialog != null && !pDialog.isShowing())
            pDialog.show();
    }
    private void hidepDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
    
    /**
     * Builds a file under DCIM named "image" plus the current time in milliseconds with a .png
     * suffix, and remembers its absolute path in imgPath.
     */
    public Uri setImageUri() {
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/",
                "image" + new Date().getTime() + ".png");
        Uri imgUri = Uri.fromFile(file);
        this.imgPath = file.getAbsolutePath();
        return imgUri;
    }
    public String getImagePath() {
        return imgPath;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Cancelled results are ignored; request codes other than the two here go to the
		// superclass.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == PICK_IMAGE)
				onSelectFromGalleryResult(data);
			else if (requestCode == CAPTURE_IMAGE)
				onCaptureImageResult(data);
			else
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    private void takePhoto() {
		// No output URI is given, so the camera returns its picture as a small Bitmap in the
		// "data" extra, which onCaptureImageResult saves.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, CAPTURE_IMAGE);
	}
    private void chooseImage() {
		Intent imageIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(Intent.createChooser(imageIntent,"Select Picture"),PICK_IMAGE);
	}
    /**
     * The thumbnail is re-encoded as JPEG at quality 40 into a file named after the current
     * milliseconds. The path is recorded before displayImage runs, so it stays set even if
     * decoding fails; I/O errors only print a trace and leave the picture unchanged.
     */
    private void onCaptureImageResult(Intent data) {
		if(data != null && data.hasExtra("data")){
			Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
			File destination = new File(Util.getExternalStorage(),System.currentTimeMillis() + ".jpg");
			try {
				destination.createNewFile();
				try (FileOutputStream fo = new FileOutputStream(destination)) {
					fo.write(bytes.toByteArray());
				}
				selectedImagePath = destination.getAbsolutePath();
				displayImage(selectedImagePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void onSelectFromGalleryResult(Intent data) {
		Uri selectedImageUri = data.getData();
		// Resolves the picked content URI to a file path through the DATA column, taking the first
		// row.
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = managedQuery(selectedImageUri, projection, null, null,null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		displayImage(cursor.getString(column_index));
	}
	/** Shows the picture and keeps its path, unless it can't be decoded. */
	private void displayImage(String tempPath) {
		Bitmap bm = BitmapFactory.decodeFile(tempPath);
		if (bm == null) {
			return;
		}
		selectedImagePath = tempPath;
		// The view becomes a square of Util.imageSize on each side; the bitmap is center-cropped
		// to that square and then made circular.
		civDP.setLayoutParams(new LinearLayout.LayoutParams(Util.imageSize,Util.imageSize));
		civDP.setImageBitmap(Util.getCircularBitmap(Util.scaleCenterCrop(bm,Util.imageSize, Util.imageSize)));
	}
}
