/*
 * Shows a contact form with name, email and message fields and sends it to a JSON service. When a
 * user id is stored in the default shared preferences, onCreateView first requests that user's
 * details. The shared handler then fills in name and email and locks the email field. On submit,
 * onClick checks the fields in order, then sends the form through the same ParsingMain and
 * handler. A single progress dialog is created once and reused, shown before each request and
 * hidden when the handler gets a reply.
 */
package com.jalnono.MaxiDress.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnono.MaxiDress.MainActivity;
import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.Util;
import com.jalnono.MaxiDress.network.ParsingMain;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ContactUsFragment extends Fragment implements View.OnClickListener{

	private EditText etFullName,etContactEmail,etContactMessage;
	private Button btnContactSubmit;


	/**
	 * Keys used to read the JSON responses that reach the handler.
	 */
	public final static String TAG_SUCCESS = "success";
	public final static String TAG_USERDETAILS = "userDetails";
	public final static String TAG_ID = "id";
	public final static String TAG_USERAVTAR = "userAvtar";
	public final static String TAG_USERNAME = "userName";
	public final static String TAG_EMAIL = "email";

	private ParsingMain parsingMain;
	private ProgressDialog pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.getInstance().setTitleOfScreen("Contact Us");
		View view = inflater.inflate(R.layout.contact_us_fragment  , null);
		setWidgetReferences(view);
		parsingMain = new ParsingMain();
		// The empty-string default stands for "no user stored"; only a logged-in user triggers the
		// prefill request.
		if(!PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("userId", "").equals("")){
			showpDialog();
			// The id is URL-encoded so a space or an ampersand in it cannot break the query
			// string.
			parsingMain.makeJsonObjectRequest("http://shop.example/maxi/jsonservice/customer.php?action=GetUserDetails"
					+"&id="+encodeParam(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("userId", "")), handler);
		}
		btnContactSubmit.setOnClickListener(this);
		return view;

	}



	private void setWidgetReferences(View view) {
		etFullName = (EditText) view.findViewById(R.id.etFullName);
		etContactEmail = (EditText) view.findViewById(R.id.etContactEmail);
		etContactMessage = (EditText) view.findViewById(R.id.etContactMessage);
		btnContactSubmit = (Button) view.findViewById(R.id.btnContactSubmit);

	}
	@Override
	public void onClick(View v) {
		if(v == btnContactSubmit){
			// Each check must return true before the next one runs, so the first failing field
			// stops the submit. The email format is checked last, only after all three fields are
			// non-empty.
			if(Util.showAlertForBlankField(getActivity(), etFullName, "", "Enter Your Full Name.")){
				if(Util.showAlertForBlankField(getActivity(), etContactEmail, "", "Enter Your Email Address.")){
					if(Util.showAlertForBlankField(getActivity(), etContactMessage, "", "Enter Your Message.")){
						if(Util.emailValidator(getActivity(), etContactEmail)){
							showpDialog();
							// Name and email are trimmed but the message is sent as typed; all
							// three are URL-encoded into the query.
							parsingMain.makeJsonObjectRequest("http://shop.example/maxi/jsonservice/commonApp.php" + "?action=ContactUs&email=" 
									+ encodeParam(etContactEmail.getText().toString().trim())
									+"&userName="+ encodeParam(etFullName.getText().toString().trim())
									+"&message="+encodeParam(etContactMessage.getText().toString()), handler);
						}

					}
				}
			}
		}
	}


	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A reply can arrive after the fragment has been detached, when getActivity() would no
			// longer give a usable context.
			if(!isAdded()){
				return false; // the user has left this screen
			}
			// 99 means the request failed and 100 means msg.obj holds the parsed JSON reply.
			if(msg.what == 99){
				hidepDialog();
				Util.showNewtworkAlert(getActivity());
			} else if(msg.what == 100){
				JSONObject responseObject = (JSONObject) msg.obj;
				if(responseObject!=null){
					try {
						// Both requests share this handler. Only the user-details reply has a
						// userDetails object, so a contact-us reply throws here and is handled in
						// the catch block, which shows its "msg" when "success" is "true".
						JSONObject userDetailsObj = responseObject.getJSONObject(TAG_USERDETAILS);
						etContactEmail.setText(userDetailsObj.getString(TAG_EMAIL));
						etFullName.setText(userDetailsObj.getString(TAG_USERNAME));
						// keep the loaded email read-only: rejects insertions and restores deleted text
						etContactEmail.setFilters(new InputFilter[]{new InputFilter(){

			                  @Override
			                  public CharSequence filter(CharSequence src, int start,
			                          int end, Spanned dst, int dstart, int dend) {

			                      // An empty src means a deletion. Returning the removed slice of
			                      // dst puts it back: deleting "m" yields "m", so the text is
			                      // unchanged. Typing "a" gives src "a", which becomes "", so
			                      // nothing is inserted.
			                      if (src.length() < 1)
			                          return dst.subSequence(dstart, dend);
			                      return "";
			                  }
			              }});

					} catch (JSONException e) {
						e.printStackTrace();
						try {
							if(responseObject.getString(TAG_SUCCESS).equals("true")){
								Toast.makeText(getActivity(), responseObject.getString("msg") , Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				// Reached for a null reply, a parsed user record and the catch path alike, so the
				// dialog closes in every 100 case.
				hidepDialog();
			}
			return false;
		}
	});


	/**
	 * The first call creates and shows an indeterminate, non-cancelable dialog. Later calls reshow
	 * that same instance if it was dismissed.
	 */
	private void showpDialog() {
		if (pDialog == null){
			pDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
		}
		if (pDialog != null && !pDialog.isShowing()) {
			pDialog.show();
		}
	}

	private void hidepDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * UTF-8 is a charset every Java platform must support. Spaces become "+" and reserved
	 * characters are percent-escaped, so "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
