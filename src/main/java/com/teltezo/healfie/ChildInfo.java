/*
 * Screen that records one weight and fitness entry with a photo. The date starts as today and can
 * be changed through a date picker. The photo comes from the camera or the gallery. The chosen
 * bitmap is kept in galleryImage and written as a JPEG into a Healfi folder on external storage by
 * createFile. Save writes a row through DB_Healfi with status "no", sets MainActivity.update_pic
 * and finishes. The click handlers fill galleryImage, filenamePath, formattedDate and ft_inten,
 * and the save handler reads all four.
 */
package com.teltezo.healfie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChildInfo extends Activity implements View.OnClickListener {

	Spinner gender, year, month, piercedEar;
	private int mymonth;
	private int myyear;
	private int myday;
	private int record_id;
	static final int DATE_DIALOG_ID = 0;
	private TextView save, tv_more, cancel;
	TextView tv_intense, tv_moder, tv_light;
	EditText et_weight, et_fitness, et_min;
	String formattedDate;
	String date_str;
	DatePickerDialog dpdFromDate;
	String ft_inten;
	LinearLayout llfit;
	File storageFile;
	public String filenamePath;
	EditText et_date;
	Uri selectedImageUri = null;
	private ImageView image;
	Bitmap bitmap;
	byte[] imageByteArray = null;
	Uri uri = null;
	private static final int CAMERA_PIC_REQUEST = 1337;
	FileOutputStream outputStream;
	Bitmap galleryImage = null;
	ContentValues childInfos;
	DB_Healfi db;
	ArrayList<String> pathList = new ArrayList<String>();
	Drawable drawable;

	/**
	 * Builds the date as yyyy-MM-dd and zero-pads month and day. For example, selectedMonth 8 and
	 * selectedDay 5 give "-09-05". The result goes into formattedDate, which save stores.
	 */
	DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
				int selectedDay) {
			myday = selectedDay;
			mymonth = selectedMonth;
			myyear = selectedYear;

			StringBuilder sb = new StringBuilder();

			sb.append(myyear).append("-");
			// mymonth is 0-based, so the values 0 to 8 print as 1 to 9 and need a leading zero,
			// while 9 prints as 10.
			if (mymonth < 9) {
				sb.append("0").append(mymonth + 1).append("-"); 
				} else {
				sb.append(mymonth + 1).append("-");// Month is 0 based so add 1
				}
			if (myday < 10) {
				sb.append("0").append(myday);
			} else {
				sb.append(myday);
			}
			formattedDate = sb.toString();
			et_date.setText("" +formattedDate);
			
		}

	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		selectedImageUri = null;
		save = (TextView) findViewById(R.id.txt_save);
		tv_more = (TextView) findViewById(R.id.txt_more);
		image = (ImageView) findViewById(R.id.img_pf);

		tv_light = (TextView) findViewById(R.id.tv_light);
		tv_moder = (TextView) findViewById(R.id.tv_moderate);
		tv_intense = (TextView) findViewById(R.id.tv_intense);

		llfit = (LinearLayout) findViewById(R.id.ll_fittype);
		et_weight = (EditText) findViewById(R.id.et_weight);
		et_fitness = (EditText) findViewById(R.id.et_fittype);
		et_min = (EditText) findViewById(R.id.et_min);

		et_date = (EditText) findViewById(R.id.et_date);

		tv_intense.setOnClickListener(this);
		tv_light.setOnClickListener(this);
		tv_moder.setOnClickListener(this);
		et_date.setOnClickListener(this);
		
		// The picker starts on today. formattedDate holds today's date until the user picks
		// another one.
		Calendar calendar = Calendar.getInstance();

        // These fields seed the picker in onCreateDialog, so it opens on today.
        myyear = calendar.get(Calendar.YEAR);
        mymonth = calendar.get(Calendar.MONTH);
        myday = calendar.get(Calendar.DAY_OF_MONTH);

		// Uses the same yyyy-MM-dd shape that the picker listener builds, so the stored date has
		// one format whichever path set it.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		formattedDate = dateFormat.format(calendar.getTime());
		et_date.setText(formattedDate);

		db = new DB_Healfi(getApplicationContext());

		tv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (llfit.getVisibility() == View.GONE) {
					llfit.setVisibility(View.VISIBLE);
				} else {
					llfit.setVisibility(View.GONE);
				}
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save needs an image. If no intensity label was tapped, ft_inten is still null
				// and is stored as null.
				if (galleryImage == null) {
					Toast.makeText(getApplicationContext(),
							"Please Enter the image", Toast.LENGTH_LONG)
							.show();
				} else {

					// createFile runs again here, so a new timestamped file is written and that
					// newer path is the one stored.
					filenamePath = createFile();

					selectedImageUri = Uri.parse(filenamePath);
					db.open();

					// Status "no" marks the row as not yet uploaded; HmLogin selects rows with
					// status='no'. The date_time column gets Date.toString() text.
					db.insert_data("", et_weight.getText().toString(), "no",
							formattedDate, et_fitness.getText().toString(), et_min
									.getText().toString(), ft_inten,
									filenamePath,""+new Date());
					db.close();
					
					MainActivity.update_pic = true;
					finish();
				}
			}
		});

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewCategory(v);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result carries its bitmap in the "data" extra. Any other request that returns
		// RESULT_OK, such as the gallery pick with code 12, goes to the URI branch.
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
			galleryImage = (Bitmap) data.getExtras().get("data");
			image.setImageBitmap(galleryImage);

			if (galleryImage != null) {
				filenamePath = createFile();
			}
		} else if (resultCode == Activity.RESULT_OK) {
			selectedImageUri = data.getData();
			image.setImageURI(selectedImageUri);
			// If loading fails, the exception is only printed and galleryImage keeps its earlier
			// value.
			try {
				galleryImage = MediaStore.Images.Media.getBitmap(
						getContentResolver(), selectedImageUri);
				if (galleryImage != null) {
					filenamePath = createFile();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a one-element list that holds either the saved path or the literal text "null".
	 */
	private ArrayList<String> toSendData() {
		ArrayList<String> list = new ArrayList<String>();
		if (galleryImage == null) {
			list.add("null");
		} else {
			list.add(filenamePath);
		}

		return list;
	}

	private int getData() {
		// Expects a "recordid" string extra; parseInt throws NumberFormatException for non-numeric
		// text.
		String data_id = getIntent().getExtras().getString("recordid");
		int id = Integer.parseInt(data_id);
		return id;
	}

	private void callDialog(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(ChildInfo.this)
				.create();
		alertDialog.setTitle("Warning!");
		alertDialog.setMessage(message);
		// The OK handler is empty; pressing the button only closes the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Writes galleryImage at full JPEG quality to external storage and returns the path. The path
	 * is returned even when writing failed, because exceptions are only printed.
	 */
	private String createFile() {

		File storagePath = new File(Environment.getExternalStorageDirectory()
				+ "/Healfi/");
		storagePath.mkdirs();
		// The file name is the current time in milliseconds plus ".jpg", so two calls in the same
		// millisecond would share a name.
		String filename = Long.toString(System.currentTimeMillis()) + ".jpg";
		File myImage = new File(storagePath, filename);
		String url_path = storagePath + "/" + filename;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(myImage);
			galleryImage.compress(Bitmap.CompressFormat.JPEG, 100, out);

			// Replaces galleryImage with a 1200x1500 scaled copy after the file is written, so a
			// later call, such as the one on save, starts from that copy.
			galleryImage = Bitmap.createScaledBitmap(galleryImage, 1200, 1500,
					true);
			galleryImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError galleryImage shrinks to 100x100 instead.
			galleryImage = Bitmap.createScaledBitmap(galleryImage, 100, 100,
					true);
			galleryImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return url_path;
	}

	/**
	 * The below method returns the edit text or spinner value based on the id
	 * 
	 * @param controlID
	 *            the id of the EditText or Spinner
	 * @return spinner or edit text value
	 * 
	 * */
	private String getValues(int controlID) {
		String returnValue;
		// Compares the exact runtime class name, so only a plain EditText has its text read; any
		// other view is cast to Spinner.
		if (findViewById(controlID).getClass().getName()
				.equals("android.widget.EditText")) {
			returnValue = ((EditText) findViewById(controlID)).getText()
					.toString();
		} else {
			returnValue = ((Spinner) findViewById(controlID)).getSelectedItem()
					.toString();
		}
		return returnValue;
	}

	/**
	 * this method is responsible for creating pop up when the user clicks the
	 * image
	 * */
	private void viewCategory(View v) {
		// Camera uses CAMERA_PIC_REQUEST and Gallery uses 12. onActivityResult checks only the
		// camera code and handles everything else as a gallery URI.
		final CharSequence[] items = { "Camera", "Gallery" };
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setTitle("Choose a image");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Camera")) {
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
				} else if (items[item].equals("Gallery")) {
					Intent galleryIntent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
					startActivityForResult(galleryIntent, 12);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
		// resetColors resets all three labels first, so only the tapped one stays highlighted.
		switch (v.getId()) {
		case R.id.tv_light:
			resetColors();
			ft_inten = "Light";
			tv_light.setBackgroundColor(0xff1E90FF);
			break;

		case R.id.tv_moderate:
			resetColors();
			ft_inten = "Moderate";
			tv_moder.setBackgroundColor(0xff1E90FF);
			break;

		case R.id.tv_intense:
			resetColors();
			ft_inten = "Intense";
			tv_intense.setBackgroundColor(0xff1E90FF);
			break;
		case R.id.et_date:
			// Opens the dialog built in onCreateDialog for DATE_DIALOG_ID.
			showDialog(DATE_DIALOG_ID);
			break;
		}

	}

	public void resetColors() {
		tv_moder.setBackgroundResource(R.drawable.textbcg);
		tv_intense.setBackgroundResource(R.drawable.textbcg);
		tv_light.setBackgroundResource(R.drawable.textbcg);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// A managed dialog is created once and then reused, so later openings do not re-read
			// myyear, mymonth and myday. They show the picker's own last state instead.
			dpdFromDate = new DatePickerDialog(this, datePickerListener,
					myyear, mymonth, myday);
			// On API 11 and above the picker's maximum is now, so future dates can't be chosen.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				dpdFromDate.getDatePicker().setMaxDate(
						new java.util.Date().getTime());

			}
			return dpdFromDate;

		}
		return null;
	}
}
