/*
 * Shows either the privacy policy or the terms text, fetched from a JSON service. The request is
 * chosen by the title passed in the launching intent's "title" extra. onCreate sets that title
 * before getPolicyContent runs, because the choice compares the title text. The handler fills in
 * the content only when the response reports success as "true", and it closes the progress dialog
 * in every case.
 */
package com.jalnono.MaxiDress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnono.MaxiDress.network.ParsingMain;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicy extends Activity implements View.OnClickListener{
	private ImageView ivBack;
	private TextView tvTitle,tvContent;
	private ProgressDialog pDialog;
	private ParsingMain parsingMain;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy);
		setWidgetReferences();
		bindEventHandlers();
		// Must run before getPolicyContent, which picks the request by reading the title set here.
		setTitle();
		parsingMain = new ParsingMain();
		getPolicyContent();
	}
	private void setWidgetReferences()
	{
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvPrivacy);
	}
	private void bindEventHandlers()
	{
		ivBack.setOnClickListener(this);
	}
	private void setTitle()
	{
		Intent i = getIntent();
		tvTitle.setText(i.getStringExtra("title"));
	}
	private void setAdapter()
	{}
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {		
			// 99 is treated as a failed request: the dialog closes and the network alert is shown.
			if(msg.what==99)
			{
				hidepDialog();
				Util.showNewtworkAlert(PrivacyPolicy.this);
			}
			else if(msg.what == 100)
			{
				JSONObject jo = (JSONObject) msg.obj;
				String success;
				try {
					if(jo!=null)
					{
						success = jo.getString("success");	
						// Only the exact string "true" shows the content; any other value leaves
						// the text view unchanged.
						if(success.equals("true"))
						{
							tvContent.setText(jo.getString("content"));
						}
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
				// Runs after a parse error too, so the dialog never stays open on a bad response.
				hidepDialog();
			}
			return false;
		}
	});
	private void getPolicyContent(){
		showpDialog();
		// A case-sensitive exact match; any other title, including an absent one, requests the
		// terms text.
		if(tvTitle.getText().toString().equals("Privacy Policy"))
			parsingMain.makeJsonObjectRequest("http://shop.example/jsonservice/commonApp.php?action=GetPrivacyPolicy",handler);
		else
			parsingMain.makeJsonObjectRequest("http://shop.example/jsonservice/commonApp.php?action=GetTermsCondition",handler);
	}
	@Override
	public void onClick(View v) 
	{
		if(v == ivBack)
		{
			finish();
		}

	}
	private void showpDialog() {
		// The dialog is created once and reused on later calls.
		if (pDialog == null) {
			pDialog = ProgressDialog.show(this, "", "Loading...", true, false);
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
	
}
