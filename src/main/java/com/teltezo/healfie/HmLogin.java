/*
 * Login screen that signs in and then uploads entries that have not been sent. After checking that
 * both fields are filled and a network is present, it runs Asynctask in "login" mode, which calls
 * Services.Login. If Services.result is 200 afterwards, a second task in "update" mode reads rows
 * with status 'no' from DB_Healfi and sends them as weight and fitness JSON arrays through
 * Services.Update_Data. The task_mode field and the static Services fields (result, message,
 * user_id, token) carry state between the tasks.
 */
package com.teltezo.healfie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class HmLogin extends Activity {

	Button tv_forgotpass, log_in, register;
	EditText et_user, et_pass, et_email;
	CheckBox cb_remepass;
	SharedPreferences sharedprefer;
	ProgressDialog dialog;
	String task_mode = "login";
	String[][] datasent;
	DB_Healfi db_help;
	public static String user_email;
	JSONArray weight_json = new JSONArray();
	JSONArray fitness_json = new JSONArray();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// finish() does not return early, so the layout and listeners are still set up before the
		// activity closes.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();

		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hmlogin);

		et_user = (EditText) findViewById(R.id.et_username);
		et_pass = (EditText) findViewById(R.id.et_password);
		log_in = (Button) findViewById(R.id.bt_loginbn);

		db_help = new DB_Healfi(getApplicationContext());

		log_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et_user.getText().toString().equals("")) {
					et_user.setError("Please enter user name");
				} else if (et_pass.getText().toString().equals("")) {
					et_pass.setError("Please enter password");
				} else {
					if (isOnline()) {
						task_mode = "login";
						new Asynctask().execute();
					} else {
						showDialog(DIALOG_NETWORK);
					}
				}

			}
		});
	}


	/*
	 * Network Connection verification
	 */
	public boolean isOnline() {
		ConnectivityManager connet = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netif = connet.getActiveNetworkInfo();
		// Any active network counts, without checking whether it is actually connected.
		if (netif != null) {
			return true;
		}
		return false;
	}

	final static int DIALOG_NETWORK = 0;

	@Override
	public Dialog onCreateDialog(int id) {
		// Builds the same network dialog for any id. removeDialog drops the cached instance, so
		// the dialog is rebuilt the next time it is shown.
		Dialog d_nw;

		AlertDialog.Builder ad_nw = new AlertDialog.Builder(HmLogin.this);
		ad_nw.setCancelable(false);
		ad_nw.setMessage("Please check your network connection ");

		ad_nw.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						removeDialog(DIALOG_NETWORK);
					}
				});

		d_nw = ad_nw.create();
		return d_nw;
	}

	/**
	 * One task class with two modes chosen by task_mode. "login" calls Services.Login. Any other
	 * value uploads the unsent rows. A successful login starts the upload as a second task.
	 */
	public class Asynctask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// Each task replaces this shared field, so the chained update task shows a new spinner
			// after the login one is dismissed.
			dialog = new ProgressDialog(HmLogin.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Loading...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			if (task_mode.equals("login")) {
				Services.Login(et_user.getText().toString(), et_pass.getText()
						.toString(), HmLogin.this);
			} else {
				db_help.open();
				Cursor cursor = DB_Healfi.db.rawQuery(
						"select * from healfi_user WHERE status='no' ;", null);
				datasent = new String[cursor.getCount()][7];

				weight_json = new JSONArray();
				fitness_json = new JSONArray();
				// Each row becomes a weight object with date and unit and a fitness object with
				// date, minutes, intense and type. Concatenating with "" turns a null column into
				// the text "null". Both objects are appended only after all puts succeed, so a row
				// that throws is left out of both arrays.
				while (cursor.moveToNext()) {
					JSONObject jos_weight = new JSONObject();
					JSONObject jos_fit = new JSONObject();

					String date = cursor.getString(cursor
							.getColumnIndex("date"));

					try {
						jos_weight.put("date", date);
						jos_weight.put("unit", ""
								+ cursor.getString(cursor
										.getColumnIndex("weight_kg")));

						jos_fit.put("date", "" + date);

						jos_fit.put("minutes",
								""
										+ cursor.getString(cursor
												.getColumnIndex("fitness_min")));

						jos_fit.put(
								"intense",
								""
										+ cursor.getString(cursor
												.getColumnIndex("fitness_intensity")));

						jos_fit.put("type", ""
								+ cursor.getString(cursor
										.getColumnIndex("fitness_type")));

						weight_json.put(jos_weight);
						fitness_json.put(jos_fit);

					} catch (Exception e) {
					}
				}
				cursor.close();
				db_help.close();
				// With no unsent rows nothing is uploaded, and Services.result and message keep
				// their values from the login. The update branch then shows the login message.
				if (weight_json.length() > 0) {
					Services.Update_Data(Services.user_id, Services.token,
							weight_json, fitness_json);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A failed login keeps the screen open for another try. The update pass always
			// finishes the activity, whatever the result.
			if (task_mode.equals("login")) {
				if (Services.result == 200) {
					// Switches the mode before starting the next task, because the new task reads
					// task_mode in doInBackground.
					task_mode = "update";
					new Asynctask().execute();
					Toast.makeText(getApplicationContext(),
							"" + Services.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"" + Services.message, Toast.LENGTH_LONG).show();
				}
			} else {
				if (Services.result == 200) {
					Toast.makeText(getApplicationContext(),
							"" + Services.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"" + Services.message, Toast.LENGTH_LONG).show();
				}
				finish();
				
			}
		}

	}
}
