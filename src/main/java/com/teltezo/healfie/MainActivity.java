/*
 * Shows dated entries (a selfie image, a weight in kg and fitness minutes) read from the
 * healfi_user table as a list, plus a detail page with two chart WebViews. Asktask queries the
 * database on a background thread and builds Item_Field rows. Its onPostExecute stores them in
 * data, then either inflates one sized row per entry into main or, for a single entry, goes
 * straight to the detail page. Tapping a row flips the ViewFlipper and calls openView, which fills
 * the detail page and collects [time,value] points; StringAppn then puts those points and a
 * seven-day window into an HTML template from assets. When the static update_pic flag is true,
 * onResume reruns the query and rebuilds the list, and toolbar buttons share a screenshot or start
 * other activities.
 */
package com.teltezo.healfie;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity implements OnClickListener
{
	/**
	 * Child 0 is the list and child 1 the detail page: the single-entry path fills the detail via
	 * openView and then selects child 1.
	 */
	ViewFlipper viewFlipper;
	DB_Healfi db_help;
	/**
	 * sdf_date reads and writes the stored "yyyy-MM-dd" dates; sdf_midnight only parses text
	 * carrying the literal " 00:00" suffix.
	 */
	SimpleDateFormat sdf_date,sdf_midnight;
	LinearLayout main;
	ImageView addfitness, hmlogin,animationView,imagehome,share;
	Button addchild;
	/**
	 * Each holds comma-terminated "[millis,value]," pairs; StringAppn drops the final comma before
	 * inserting them into the chart script.
	 */
	StringBuffer data_weight, data_fitness;
	/**
	 * Null until the first Asktask finishes; openView and myClick read it without checking, so
	 * they rely on the load having completed.
	 */
	ArrayList<Item_Field> data;
	AssetManager str_astr;
	/**
	 * For a selected day D, str_enddate holds D+1 and backday holds D-6; both are set by openView
	 * before StringAppn reads them.
	 */
	String str_fit,txt_date,str_weight,str_date,str_enddate,backday;
	TextView tt_date, txt_weight, txt_fit;
	WebView wb_weight,we_fitness;
	boolean toggle = true;
	LinearLayout openView;
	/**
	 * Index into data of the entry shown on the detail page.
	 */
	int currentId = 0;
	/**
	 * Row height in pixels: a quarter of the screen height, or a third when exactly two entries
	 * exist; a 1920-pixel screen gives 480, or 640 with two entries.
	 */
	int dividerHeight,height;
	/**
	 * Being static, the flag outlives this instance; when it is true, onResume reruns Asktask, and
	 * onPostExecute clears the old rows before adding new ones and then resets it to false.
	 */
	public static Boolean update_pic=false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewflip);
		main = (LinearLayout) findViewById(R.id.parent);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		openView = (LinearLayout) findViewById(R.id.openView);

		addfitness = (ImageView) findViewById(R.id.img_add);
		hmlogin = (ImageView) findViewById(R.id.img_hm);
		share = (ImageView) findViewById(R.id.img_share);
		addfitness.setOnClickListener(this);
		share.setOnClickListener(this);
		hmlogin.setOnClickListener(this);
		// Both formats use the default time zone, so parsed dates are local midnights and
		// getTime() yields those instants in milliseconds.
		sdf_date = new SimpleDateFormat("yyyy-MM-dd");
		sdf_midnight = new SimpleDateFormat("yyyy-MM-dd 00:00");
		db_help = new DB_Healfi(getApplicationContext());
		
		//Get phone height
		Display display    = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		height = size.y;
		
		dividerHeight=height/4;
		
		System.out.println("#########MainActivity.onCreate() height ="+height);
		// The query runs off the UI thread; the list only appears once onPostExecute runs.
		new Asktask().execute();
	}

	/**
	 * Fills the detail page for entry id, which must be a valid index into loaded data, builds
	 * chart points from all entries, and loads both charts through StringAppn.
	 */
	public void openView(int id)
	{
		ImageView imageView = (ImageView) openView.findViewById(R.id.img_graph);
		tt_date = (TextView) findViewById(R.id.txt_date);
		txt_weight = (TextView) findViewById(R.id.txt_weight);
		txt_fit = (TextView) findViewById(R.id.txt_fitness);
		wb_weight = (WebView) findViewById(R.id.wb_weight);
		we_fitness = (WebView) findViewById(R.id.wb_fitness);
		WebSettings w = wb_weight.getSettings();
		// Both charts stay hidden until the user taps the matching weight or fitness text, whose
		// listeners are set at the end of this method.
		we_fitness.setVisibility(View.INVISIBLE);
		wb_weight.setVisibility(View.INVISIBLE);
		w.setJavaScriptEnabled(true);
		we_fitness.getSettings().setJavaScriptEnabled(true);
		wb_weight.getSettings().setLoadWithOverviewMode(true);
		wb_weight.getSettings().setUseWideViewPort(true);
		wb_weight.getSettings().setDomStorageEnabled(true);
		wb_weight.requestFocusFromTouch();
		wb_weight.getSettings().setBuiltInZoomControls(true);
		wb_weight.setWebViewClient(new WebViewClient());
		wb_weight.setWebChromeClient(new WebChromeClient());
		wb_weight.setBackgroundColor(Color.TRANSPARENT);
		wb_weight.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		we_fitness.getSettings().setLoadWithOverviewMode(true);
		we_fitness.getSettings().setUseWideViewPort(true);
		we_fitness.getSettings().setDomStorageEnabled(true);
		we_fitness.requestFocusFromTouch();
		we_fitness.getSettings().setBuiltInZoomControls(true);
		we_fitness.setWebViewClient(new WebViewClient());
		we_fitness.setWebChromeClient(new WebChromeClient());
		we_fitness.setBackgroundColor(Color.TRANSPARENT);
		we_fitness.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		try
		{
			// Decoding a large image through setImageURI can raise OutOfMemoryError; either
			// failure falls back to the app icon.
			imageView.setImageURI(Uri.parse(data.get(id).getImage()));
		}
		
		catch (OutOfMemoryError e)
		{
			imageView.setImageResource(R.drawable.healfieicon);
		}
		catch (Exception e)
		{
			imageView.setImageResource(R.drawable.healfieicon);
		}

		TextView textView = (TextView) openView.findViewById(R.id.txt_weight);
		textView.setText(String.valueOf(id+1));
		ImageView imageViewNext = (ImageView) openView.findViewById(R.id.nextImageId);
		try
		{
			// Shows a preview of the following entry, and clears it once currentId is the last
			// index.
			if (currentId + 1 < data.size())
			{
				imageViewNext.setImageURI(Uri.parse(data.get(id+1).getImage()));
			}
			else
			{
				imageViewNext.setImageDrawable(null);
			}
		}
		catch (Exception e)
		{
		}
		catch (OutOfMemoryError e)
		{
		}
		tt_date.setText(data.get(id).getDate());
		txt_weight.setText(Html.fromHtml("<b>" + data.get(id).getWeight() + "</b>" + " kg"));
		txt_fit.setText(Html.fromHtml("<b>" + data.get(id).getFitn() + "</b>" + " min"));
		// For a selected day D these give D+1 and D-6, so the chart axis runs from D-6 at midnight
		// to D+1 at midnight, seven full days.
		str_enddate = oneDate(data.get(id).getDate());
		backday = WeekDate(data.get(id).getDate());

		data_weight = new StringBuffer();
		data_fitness = new StringBuffer();

		try
		{
			Date cd = sdf_date.parse(str_enddate);

			for (int i = 0; i < data.size(); i++)
			{
				Log.i("data.get(i).getDate()", data.get(i).getDate() + " Size " + data.size());
				Date d1 = sdf_date.parse(data.get(i).getDate());

				// Keeps entries strictly before midnight of D+1, that is, on or before the
				// selected day; entries older than D-6 are added as well.
				if (cd.after(d1))
				{
					Log.i("iiiiiiiiiiiii", "" + i);
					// The weight and fitness strings are pasted into the script unquoted, so they
					// must be numeric text for the chart data to parse.
					data_weight.append("[").append("" + d1.getTime()).append(",").append(data.get(i).getWeight()).append("]").append(",");
					data_fitness.append("[").append("" + d1.getTime()).append(",").append(data.get(i).getFitn()).append("]").append(",");

				}

			}
		}
		catch (Exception e)
		{
		}

		// StringAppn reads str_enddate, backday and both point buffers set above, so it must run
		// after them.
		StringAppn();

		txt_weight.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				wb_weight.setVisibility(View.VISIBLE);
			}
		});
		txt_fit.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				we_fitness.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * nextImageId moves the detail page to the next entry; img_graph returns to the list, but only
	 * when more than one entry exists, because with one entry the list is never built.
	 */
	public void myClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.nextImageId:
			currentId++;

			if (currentId < data.size())
			{
				openView(currentId);
			}
			break;
		case R.id.img_graph:
			if (data.size() > 1)
				viewFlipper.showPrevious();

			break;
		}
	}

	/**
	 * Fills two copies of the linegraph1.html template, one for weight and one for fitness, and
	 * loads them; any failure is only logged, and whatever each string holds at that moment is
	 * still loaded.
	 */
	public void StringAppn()
	{
		String str = null;
		String str_fitness = null;
		try
		{
			int size;

			InputStream is = this.getAssets().open("linegraph1.html");
			size = is.available();
			Log.i("sizesizesizesizesize", "" + size);
			byte[] buffer = new byte[size];

			is.read(buffer);
			is.close();
			// new String(byte[]) decodes with the platform default charset.
			str = new String(buffer);
			str_fitness = new String(buffer);

			str = str.replace("Graph Unit", "Weight" + "\t" + "(Kgs)");
			// sdf_midnight has a literal " 00:00" in its pattern, so the suffix must be appended for
			// the parse to match.
			Date sd = sdf_midnight.parse(backday + " 00:00");

			// "Data" is replaced after "fitnessData"; replacing it first would turn "fitnessData"
			// into "fitness10" and lose the point list.
			str = str.replace("min_date", "" + sd.getTime());
			Date ed = sdf_date.parse(str_enddate);
			str = str.replace("max_date", "" + ed.getTime());
			Log.i("dataIntense", data_weight.toString());
			// Drops the trailing comma, so "[a,1],[b,2]," becomes "[a,1],[b,2]"; an empty buffer
			// would throw here and go to the catch.
			str = str.replace("fitnessData", data_weight.toString().substring(0, data_weight.toString().length() - 1));

			str = str.replace("Data", "10");
			str = str.replace("Graph Title", "Weight");

			str_fitness = str_fitness.replace("Graph Unit", "Fitness" + "\t" + "(min)");

			str_fitness = str_fitness.replace("min_date", "" + sd.getTime());
			
			str_fitness = str_fitness.replace("max_date", "" + ed.getTime());
		
			str_fitness = str_fitness.replace("fitnessData", data_fitness.toString().substring(0, data_fitness.toString().length() - 1));

			str_fitness = str_fitness.replace("Data", "10");
			str_fitness = str_fitness.replace("Graph Title", "Fitness");
		}
		catch (Exception e)
		{
			Log.e("Error", e.toString());
		}
		wb_weight.loadDataWithBaseURL("file:///android_asset/", str, "text/html", "UTF-8", null);
		we_fitness.loadDataWithBaseURL("file:///android_asset/", str_fitness, "text/html", "UTF-8", null);
		Log.i("bbbbbbbbbbbbbbbbbbbbb", "sdgdsfghr");

	}

	/**
	 * Returns the date six days before todate in yyyy-MM-dd form; Calendar carries across month
	 * and year boundaries. It returns null if todate does not parse.
	 */
	public String WeekDate(String todate)
	{
		try
		{
			Date dt_back = sdf_date.parse(todate);
			Calendar c = Calendar.getInstance();
			c.setTime(dt_back);
			c.add(Calendar.DATE, -6);
			dt_back.setTime(c.getTimeInMillis());
			return sdf_date.format(dt_back);

		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Returns the day after dated in yyyy-MM-dd form, or null after printing the stack trace when
	 * the text does not parse.
	 */
	public String oneDate(String dated)
	{
		try
		{
			Date dtn = sdf_date.parse(dated);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dtn);
			calendar.add(Calendar.DATE, +1);
			dtn.setTime(calendar.getTimeInMillis());
			return sdf_date.format(dtn);

		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Loads every dated entry on a background thread and builds the list UI on the main thread; it
	 * writes the activity's txt_date, str_weight, str_fit and point buffers while running.
	 */
	class Asktask extends AsyncTask<Void, Void, String>
	{
		// filled in the background and handed to data on the UI thread
		ArrayList<Item_Field> rows;

		@Override
		protected String doInBackground(Void... params)
		{
			db_help.open();

			data_weight = new StringBuffer();
			data_fitness = new StringBuffer();
			rows = new ArrayList<Item_Field>();

			// GROUP BY date leaves one row per date, and SQLite chooses which row supplies the
			// other columns; descending order puts the newest entry at index 0.
			Cursor cursor = DB_Healfi.db.rawQuery("select * from healfi_user GROUP BY date ORDER BY date desc;", null);
			Log.i("cou_publiccou_public", "" + cursor.getCount());
			while (cursor.moveToNext())
			{
				Item_Field items = new Item_Field();
				String uri = cursor.getString(cursor.getColumnIndex("selfie_image"));
				txt_date = cursor.getString(cursor.getColumnIndex("date"));
				str_weight = cursor.getString(cursor.getColumnIndex("weight_kg"));
				str_fit = cursor.getString(cursor.getColumnIndex("fitness_min"));
				Log.i("txt_date txt_date", "" + txt_date);
				try
				{
					// The parse also validates the row: an entry whose date fails to parse is left
					// out of both the rows and the point lists.
					Date date = sdf_date.parse(txt_date);
					System.out.println("########MainActivity.Asktask.doInBackground() uri="+uri);
					items.setImage(uri);
					items.setDate(txt_date);
					items.setWeight(str_weight);
					items.setFitn(str_fit);
					rows.add(items);

					data_weight.append("[").append("" + date.getTime()).append(",").append(str_weight).append("]").append(",");
					data_fitness.append("[").append("" + date.getTime()).append(",").append(str_fit).append("]").append(",");
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					Log.e("Exception ", e.toString());
				}

			}
			cursor.close();
			db_help.close();
			return null;
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// data is only replaced here on the UI thread, so views never see a half-built list.
			data = rows;
			System.out.println("#########MainActivity.Asktask.onPostExecute() data.size()="+data.size());
			if(data.size()>0){
			//If total items are 2 then height is divided by 3 instead of 4
			if(data.size()==2){
				dividerHeight=height/3;
			}else{
				dividerHeight=height/4;
			}
			
			System.out.println("#########MainActivity.Asktask.onPostExecute() dividerHeight="+dividerHeight);
			if (data.size() == 1)
			{
				update_pic=false;
				openView(0);
				viewFlipper.setDisplayedChild(1);
			}
			else
			{
				// On the first load main is still empty; a reload must clear the old rows, and
				// with two entries it returns to the list page.
				if(update_pic){
				main.removeAllViews();
				if (data.size() == 2)
				{
					viewFlipper.setDisplayedChild(0);
				}
				update_pic=false;
				}
				for (int i = 0; i < data.size(); i++)
				{

					final int position = i;
					final RelativeLayout childview = (RelativeLayout) getLayoutInflater().inflate(R.layout.child, null);

					ImageView image = (ImageView) childview.findViewById(R.id.imageId);
					try
					{
						image.setImageURI(Uri.parse(data.get(i).getImage()));
					}
					catch (Exception e)
					{
					}
					catch (OutOfMemoryError e)
					{
						image.setImageResource(R.drawable.icon);
					}

					TextView date = (TextView) childview.findViewById(R.id.tv_date);

					TextView weight = (TextView) childview.findViewById(R.id.nameId);
					weight.setText(Html.fromHtml("<b>" + data.get(i).getWeight() + "</b>" + " kg"));
					date.setText(data.get(i).getDate());
					childview.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v)
						{
							// currentId is set before openView so the next-entry preview and
							// nextImageId continue from the tapped row.
							currentId = position;
							viewFlipper.showNext();
							openView(currentId);
						}
					});
					main.addView(childview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dividerHeight));
				}

			}
		}
		}

	}

	@Override
	public void onClick(final View view)
	{
		switch (view.getId())
		{
		case R.id.img_share:

			// The screen is saved as screenshot.png in external storage and shared only if that
			// write succeeds; the file is JPEG-compressed, matching the image/jpeg type set below.
			Bitmap b = takeScreenshot();
			if (!saveBitmap(b))
				break;
			// sharing implementation here

			getFileStreamPath("screenshot.png");

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile((new File(Environment.getExternalStorageDirectory() + "/screenshot.png"))));

			shareIntent.setType("image/jpeg");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(shareIntent, "send"));
			break;
		case R.id.img_hm:
			Intent hm_login=new Intent(getApplicationContext(),HmLogin.class);
			startActivity(hm_login);
			break;
		case R.id.img_add:
			Intent add_fitness = new Intent(getApplicationContext(), ChildInfo.class);
			startActivity(add_fitness);
			break;
		}

	}

	/**
	 * Writes bitmap as JPEG at quality 100 to screenshot.png in external storage, replacing any
	 * earlier file; returns true on success and false, after logging, when opening or writing
	 * fails.
	 */
	public boolean saveBitmap(Bitmap bitmap)
	{

		File imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");

		FileOutputStream fos;
		try
		{
			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			return true;
		}
		catch (FileNotFoundException e)
		{

			Log.e("GREC", e.getMessage(), e);

		}
		catch (IOException e)
		{

			Log.e("GREC", e.getMessage(), e);

		}

		return false;
	}

	// Take ScreenShot
	public Bitmap takeScreenshot()
	{

		// Uses the window's root view so the capture covers the whole screen; the returned bitmap
		// is that view's drawing cache.
		View rootView = findViewById(android.R.id.content).getRootView();

		rootView.setDrawingCacheEnabled(true);

		return rootView.getDrawingCache();
	}

	@Override
	protected void onResume() {
		
		// The reload is started before super.onResume(); its results arrive later through
		// onPostExecute.
		if(update_pic) {
			new Asktask().execute();
		}		
		super.onResume();
	}
	
}
