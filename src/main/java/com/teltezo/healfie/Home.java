/*
 * Shows the stored daily entries as a list of dates with images and, for a chosen entry, a detail
 * panel with its image, weight, fitness value and two line graphs drawn in web views from an HTML
 * asset template. Asktask reads every row from the database on creation and on each resume,
 * keeping the full list in data_all and the shown list in data, which Data_Adapter reads on every
 * call. Tapping a card fills the panel, builds "[millis,value]," point strings for the selected
 * day and earlier, sets a seven-day window and calls StringAppn, then starts Trimtask to cut data
 * down to older entries. Tapping the panel restores the full list, and the share icon saves a
 * screenshot and opens a send chooser. These fields are shared between the UI thread, the click
 * listeners and the background tasks.
 */
package com.teltezo.healfie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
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

@SuppressLint("SetJavaScriptEnabled")
public class Home extends Activity implements Animation.AnimationListener,
		View.OnClickListener {

	/**
	 * selectedImageUri, txt_date, str_weight and str_fit are overwritten for each row Asktask
	 * reads, so after a load they hold the values of the last row read, which is the oldest date.
	 */
	Uri selectedImageUri;
	ImageView imagehome;
	String txt_date;
	String str_weight;
	ListView list;
	String str_fit;
	AssetManager str_astr;
	DB_Healfi db_help;
	public TextView txt_weight, txt_fit;
	/**
	 * data is what the list shows and is reassigned by Asktask, Trimtask and the panel click;
	 * data_all keeps the full result of the last load; data_copy is Trimtask's snapshot of data.
	 */
	ArrayList<Item_Field> data;
	ArrayList<Item_Field> data_all;
	ArrayList<Item_Field> data_copy;
	public TextView tt_date;
	public int position_item;
	private WebView wb_weight;
	/**
	 * Graph points as "[millis,value]," pairs. Each pair ends with a comma, and StringAppn strips
	 * the last one before it inserts the points.
	 */
	StringBuffer data_weight;
	StringBuffer data_fitness;
	String str_date;
	/**
	 * str_enddate is the day after the selected date and backday is six days before it, both in
	 * yyyy-MM-dd form; together they bound the graph window.
	 */
	String str_enddate;
	LinearLayout view_graph;
	String backday;
	/**
	 * Index in data of the last card whose image loaded. Trimtask cuts the list from this index.
	 */
	int selected_position = 0;
	SimpleDateFormat sdf_midnight;
	SimpleDateFormat sdf_date;
	ImageView hmlogin;
	ImageView img_graph;
	boolean toggle = true;
	ViewFlipper viewFlipper;
	LinearLayout openView;
	LinearLayout main;
	int dividerHeight;
	Button addchild;
	Bitmap urlDrawable;
	private LayoutInflater mInflater;
	ToggleButton deletedoneButton;
	private WebView we_fitness;
	LayoutInflater linflater;
	ImageView addfitness, animationView;
	ListAdapter list_adapter;
	int currentId = 0;
	LinearLayout l;
	Animation anim_out_right, anim_out_left;
	public int positionss = -1;
	File picFile;
	Object b;
	ImageView  share;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, because Android throws once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flip);
		main = (LinearLayout) findViewById(R.id.parent);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		openView = (LinearLayout) findViewById(R.id.openView);
		db_help = new DB_Healfi(getApplicationContext());
		addfitness = (ImageView) findViewById(R.id.img_add);
		hmlogin = (ImageView) findViewById(R.id.img_hm);
		view_graph = (LinearLayout) findViewById(R.id.il_grapg);
		list = (ListView) findViewById(R.id.lv_list);
		img_graph = (ImageView) findViewById(R.id.img_graph);
		tt_date = (TextView) findViewById(R.id.txt_date);
		txt_weight = (TextView) findViewById(R.id.txt_weight);
		txt_fit = (TextView) findViewById(R.id.txt_fitness);
		wb_weight = (WebView) findViewById(R.id.wb_weight);
		we_fitness = (WebView) findViewById(R.id.wb_fitness);
		anim_out_left = AnimationUtils.loadAnimation(this, R.anim.out_left);
		anim_out_left.setAnimationListener(this);
		anim_out_right = AnimationUtils.loadAnimation(this, R.anim.out_right);
		anim_out_right.setAnimationListener(this);
		txt_weight.setOnClickListener(this);
		txt_fit.setOnClickListener(this);
		// In sdf_midnight the digits and colon are literal text, not pattern letters, so it only
		// parses strings ending in " 00:00". It gives the same local midnight as sdf_date does for
		// the date alone.
		sdf_date = new SimpleDateFormat("yyyy-MM-dd");
		sdf_midnight = new SimpleDateFormat("yyyy-MM-dd 00:00");
		WebSettings weightSettings = wb_weight.getSettings();
		weightSettings.setJavaScriptEnabled(true);
		WebSettings fitnessSettings = we_fitness.getSettings();
		fitnessSettings.setJavaScriptEnabled(true);
		// Initial scale 1, together with overview mode and a wide viewport, makes the page start
		// zoomed out to the view width. The fitness view below gets the same settings.
		wb_weight.setInitialScale(1);
		wb_weight.getSettings().setLoadWithOverviewMode(true);
		wb_weight.getSettings().setUseWideViewPort(true);
		wb_weight.getSettings().setDomStorageEnabled(true);
		wb_weight.requestFocusFromTouch();
		wb_weight.getSettings().setBuiltInZoomControls(true);
		wb_weight.setWebViewClient(new WebViewClient());
		wb_weight.setWebChromeClient(new WebChromeClient());
		wb_weight.setBackgroundColor(Color.TRANSPARENT);
		wb_weight.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wb_weight.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		we_fitness.getSettings().setLoadWithOverviewMode(true);
		we_fitness.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		we_fitness.getSettings().setUseWideViewPort(true);
		we_fitness.getSettings().setDomStorageEnabled(true);
		we_fitness.requestFocusFromTouch();
		we_fitness.setInitialScale(1);
		we_fitness.getSettings().setBuiltInZoomControls(true);
		we_fitness.setWebViewClient(new WebViewClient());
		we_fitness.setWebChromeClient(new WebChromeClient());
		we_fitness.setBackgroundColor(Color.TRANSPARENT);
		we_fitness.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		list.setFastScrollEnabled(true);
		list.setScrollingCacheEnabled(false);
		// onResume always follows onCreate, so two loads start at launch. Whichever finishes later
		// sets the lists.
		new Asktask().execute();

		view_graph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("onclicccccccccccc", "00000000000000");
				// Going back to the list only makes sense when there is more than one entry, so
				// the full set in data_all is restored into data, which Trimtask may have shortened.
				if (data_all.size() > 1) {
					Log.i("onclicccccccccccc", "11111111111111111111");
					view_graph.startAnimation(anim_out_right);
					view_graph.setVisibility(View.GONE);
					data = new ArrayList<Item_Field>();
					data.addAll(data_all);
					((BaseAdapter) list_adapter).notifyDataSetChanged();

				}

			}
		});

		hmlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getApplicationContext(), HmLogin.class);
				startActivity(it);

			}
		});
		share = (ImageView) findViewById(R.id.img_share);
		share.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		            // Captures the whole window, writes it to external storage and then shares it.
		            // If the write throws, it is logged and the share is skipped.
		            Bitmap bitmap = takeScreenshot();
		            saveBitmap(bitmap);

		        }

		        private void saveBitmap(Bitmap bitmap) {
		            File imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");
		            FileOutputStream fos;
		            try {
		                fos = new FileOutputStream(imagePath);
		                // Written as JPEG at quality 100, which matches the image/jpeg type set on
		                // the share intent.
		                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		                fos.flush();
		                fos.close();
		            } catch (FileNotFoundException e) {
		                Log.e("GREC", e.getMessage(), e);
		                return;
		            } catch (IOException e) {
		                Log.e("GREC", e.getMessage(), e);
		                return;
		            }

		           shareIt();


		        }

		        private void shareIt() {
		        	  getFileStreamPath("screenshot.png");

		              Intent shareIntent = new Intent();
		              shareIntent.setAction(Intent.ACTION_SEND);
		              // Passes the same external storage path that saveBitmap wrote to as a file
		              // URI, and the chooser lets the user pick the app that receives it.
		              shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/"+ "screenshot.png")));
		              shareIntent.setType("image/jpeg");
		              shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		              startActivity(Intent.createChooser(shareIntent, "send"));

		        }


		        private Bitmap takeScreenshot() {
		            View rootView = findViewById(android.R.id.content).getRootView();
		            // With the drawing cache enabled, getDrawingCache renders the view tree into a
		            // bitmap.
		            rootView.setDrawingCacheEnabled(true);
		            return rootView.getDrawingCache();
		        }
		    });

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {

				// Only records the position and shows the panel. The panel's image, texts and
				// graphs are filled by the card click listener set in Data_Adapter.getView.
				position_item = position;
				view_graph.setVisibility(View.VISIBLE);

			}
		});

		addfitness.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add icon opens ChildInfo with record id 0.
				callChildInfoActivity(0);
			}
		});

	}

	/**
	 * The id is stored as a string extra under "recordid", so the receiver has to read it with
	 * getString.
	 */
	private void callChildInfoActivity(int recid) {

		Intent intent = new Intent(this, ChildInfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("recordid", String.valueOf(recid));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made while the activity was paused show up in the
		// list and graphs.
		new Asktask().execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_weight:
			// Shows the weight graph, which the card click hides while it rebuilds the graphs. The
			// fitness text does the same for the fitness graph.
			wb_weight.setVisibility(View.VISIBLE);

			Log.i("values offf", "ccccccccccccccccccccccccccccccccccccc");

			break;

		case R.id.txt_fitness:
			we_fitness.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}

	// Fills the placeholders of the graph template and loads it into both web views.
	public void StringAppn() {

		String str = null;
		String str_fitness = null;
		try {
			// The whole asset is read into one buffer and decoded twice, which gives two
			// independent copies of the template, one for each graph.
			InputStream is = getAssets().open("linegraph1.html");

			// available() is taken as the full size of the asset, and a single read is expected to
			// fill the buffer.
			int size = is.available();
			Log.i("sizesizesizesizesize", "" + size);

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			str = new String(buffer);
			str_fitness = new String(buffer);

			str = str.replace("Graph Unit", "Weight" + "	" + "(Kgs)");

			// backday is built by WeekDate as six days before the selected date, and " 00:00" is
			// appended so it matches the sdf_midnight pattern; a null backday makes the parse fail and
			// both graphs get no data.
			java.util.Date date = sdf_midnight.parse(backday + " 00:00");
			// getTime gives epoch milliseconds, the same unit as the x values in the point
			// strings. The window runs from midnight six days before the selected day to midnight
			// after it, so selecting day 10 gives day 4 00:00 to day 11 00:00.
			str = str.replace("min_date", "" + date.getTime());
			java.util.Date date2 = sdf_date.parse(str_enddate);
			str = str.replace("max_date", "" + date2.getTime());

			Log.i("dataIntense", data_weight.toString());
			// substring drops the trailing comma. An empty buffer makes substring throw, and the
			// catch then leaves str with only the earlier placeholders filled and str_fitness as
			// the raw template, and both are still loaded.
			str = str.replace("fitnessData",
					data_weight.toString()
							.substring(0, data_weight.toString().length() - 1));
			// replace changes every occurrence. This line must stay after the fitnessData
			// replacement; run earlier, it would turn "fitnessData" into "fitness10" and the
			// points would never be inserted.
			str = str.replace("Data", "10");
			str = str.replace("Graph Title", "Weight");

			// fitness

			str_fitness = str_fitness.replace("Graph Unit", "Fitness" + "	"
					+ "(min)");

			str_fitness = str_fitness.replace("min_date", "" + date.getTime());
			str_fitness = str_fitness.replace("max_date", "" + date2.getTime());

			str_fitness = str_fitness.replace("fitnessData", data_fitness
					.toString().substring(0,
							data_fitness.toString().length() - 1));
			str_fitness = str_fitness.replace("Data", "10");
			str_fitness = str_fitness.replace("Graph Title", "Fitness");

		} catch (Exception e) {
			Log.e("Error", e.toString());

		}
		// Relative URLs in the template resolve against the app's assets folder.
		wb_weight.loadDataWithBaseURL("file:///android_asset/", str,
				"text/html", "UTF-8", null);
		we_fitness.loadDataWithBaseURL("file:///android_asset/", str_fitness,
				"text/html", "UTF-8", null);

		Log.i("bbbbbbbbbbbbbbbbbbbbb", "sdgdsfghr");

	}

	public String WeekDate(String todate) {
		String strback = null;
		try {

			// Calendar subtracts the six days and rolls across month and year ends, so day 10
			// gives day 4 and day 3 gives a date in the previous month. Any failure is swallowed
			// and null is returned, which then makes StringAppn's parse fail.
			java.util.Date date = sdf_date.parse(todate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, -6);
			date.setTime(calendar.getTimeInMillis());
			strback = sdf_date.format(date);

		} catch (Exception e) {

		}

		return strback;

	}

	public String oneDate(String dated) {
		String strfuture = null;
		try {

			// Works like WeekDate but adds one day, so the last day of a month gives day 1 of the
			// next. Only ParseException is caught, and null is returned.
			java.util.Date date = sdf_date.parse(dated);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, +1);
			date.setTime(calendar.getTimeInMillis());
			strfuture = sdf_date.format(date);

		} catch (ParseException e) {
			e.printStackTrace();

		}

		return strfuture;

	}

	/**
	 * Reloads every stored entry, newest first, into data and data_all and builds the graph point
	 * strings. It runs again on every onResume, which replaces the lists that the adapter reads.
	 */
	class Asktask extends AsyncTask<Void, Void, String> {
		// filled in the background and handed to data and data_all on the UI thread
		ArrayList<Item_Field> rows;

		@Override
		protected String doInBackground(Void... params) {
			// Opens the helper before using the static DB_Healfi.db handle, and closes it after
			// the cursor once the loop ends.
			db_help.open();
			// New buffers on each load, so points from an earlier load are not kept.
			data_weight = new StringBuffer();
			data_fitness = new StringBuffer();
			rows = new ArrayList<Item_Field>();
			// GROUP BY date keeps one row per date. Descending order on yyyy-MM-dd strings puts
			// the newest date first, so a higher index means an older entry, which Trimtask relies
			// on.
			Cursor cursor = DB_Healfi.db.rawQuery(
					"select * from healfi_user GROUP BY date ORDER BY date desc;",
					null);
			Log.i("cou_publiccou_public", "" + cursor.getCount());
			while (cursor.moveToNext()) {

				Item_Field items = new Item_Field();
				String uri = cursor.getString(cursor
						.getColumnIndex("selfie_image"));

				selectedImageUri = Uri.parse(uri);
				txt_date = cursor.getString(cursor
						.getColumnIndex("date"));
				str_weight = cursor.getString(cursor
						.getColumnIndex("weight_kg"));
				str_fit = cursor.getString(cursor
						.getColumnIndex("fitness_min"));

				try {
					Log.i("txt_date txt_date", "" + txt_date);
					// The date is parsed before anything is stored, so a row whose date does not
					// match yyyy-MM-dd is left out of both the list and the graph strings.
					java.util.Date date = sdf_date.parse(txt_date);
					items.setImage(uri);
					items.setDate(txt_date);
					items.setWeight(str_weight);
					items.setFitn(str_fit);
					rows.add(items);
					// For example, a row with weight "70" appends "[<midnight millis of its
					// date>,70],".
					data_weight = data_weight.append("[").append(date.getTime())
							.append(",").append(str_weight).append("]")
							.append(",");
					data_fitness = data_fitness.append("[")
							.append(date.getTime()).append(",").append(str_fit)
							.append("]").append(",");

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Exception ", e.toString());
				}
			}
			cursor.close();
			db_help.close();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The lists are set here on the UI thread, only after the background loop has finished
			// building rows.
			data = rows;
			// data_all is a separate list, so later reassignments of data leave it whole for the
			// panel click to restore.
			data_all = new ArrayList<Item_Field>(rows);

			// With no rows, the panel and any existing adapter are left as they are.
			if (data_all.size() > 0) {

				// A single entry goes straight to the detail panel with its graph. With two or
				// more entries the panel is hidden and a new adapter is set on every load.
				if (data_all.size() == 1) {
					view_graph.setVisibility(View.VISIBLE);
					view_graph.startAnimation(anim_out_left);
					img_graph.setImageURI(Uri.parse(data.get(0).getImage()));
					tt_date.setText(data.get(0).getDate());
					txt_weight.setText(Html.fromHtml("<b>"
							+ data.get(0).getWeight() + "</b> kg"));
					txt_fit.setText(Html.fromHtml("<b>" + data.get(0).getFitn()
							+ "</b> min"));
					// The single entry's graph uses the point strings built by doInBackground,
					// which hold only that entry.
					str_enddate = oneDate(data.get(0).getDate());
					backday = WeekDate(data.get(0).getDate());
					StringAppn();
				} else {
					view_graph.setVisibility(View.GONE);
					if (data.size() > 1) {

						list_adapter = new Data_Adapter(getApplicationContext());
						list.setAdapter(list_adapter);

					}
				}

			}
		}

	}

	/**
	 * Adapter over the outer data field, read again on each call, so reassigning data changes what
	 * the list shows once it redraws.
	 */
	public class Data_Adapter extends BaseAdapter {
		private Context act;
		private LayoutInflater inflater = null;

		public Data_Adapter(Context applicationContext) {

			act = applicationContext;

		}

		@Override
		public int getCount() {

			// The count follows the current data list, which Trimtask can shorten.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup mParent)
				throws IndexOutOfBoundsException {

			inflater = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = convertView;
			// Recycled rows are reused as they are, and only new rows are inflated.
			if (convertView == null)
				vi = inflater.inflate(R.layout.list, null);

			ImageView img = (ImageView) vi.findViewById(R.id.img);
			TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
			FrameLayout card = (FrameLayout) vi.findViewById(R.id.fl_linr);

			// If the entry or its image fails, the error is ignored and the row keeps what it had.
			// Running out of memory while decoding the image shows the app icon instead.
			try {

				txt_date.setText(data.get(position).getDate());
				img.setImageURI(Uri.parse(data.get(position).getImage()));
				Log.i("Image offffffffffffffffffff",
						""
								+ data.get(position).getImage()
										.toString());
			} catch (Exception e) {

			} catch (OutOfMemoryError ex) {
				img.setImageResource(R.drawable.healfieicon);
			}

			// A listener is set on every bind and captures this call's position.
			card.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					view_graph.setVisibility(View.VISIBLE);
					view_graph.startAnimation(anim_out_left);
					try {
						img_graph.setImageURI(Uri.parse(data.get(position)
								.getImage()));
						// selected_position is updated only if the image loads without throwing, so
						// Trimtask may trim from an earlier position.
						selected_position = position;
					} catch (OutOfMemoryError ex) {
						img_graph.setImageResource(R.drawable.healfieicon);
					} catch (Exception e) {
						img_graph.setImageResource(R.drawable.healfieicon);
					}
					tt_date.setText(data.get(position).getDate());
					txt_weight.setText(Html.fromHtml("<b>"
							+ data.get(position).getWeight() + "</b> kg"));
					txt_fit.setText(Html.fromHtml("<b>"
							+ data.get(position).getFitn() + "</b> min"));
					// Same window as the single-entry case in Asktask: the day after the selected
					// date and six days before it.
					str_enddate = oneDate(data.get(position).getDate());
					backday = WeekDate(data.get(position).getDate());
					// The points are rebuilt here from the listed entries instead of using
					// Asktask's strings, so only the selected day and earlier days are plotted.
					data_weight = new StringBuffer();
					data_fitness = new StringBuffer();
					// Both graphs stay hidden until the user taps the weight or fitness text.
					we_fitness.setVisibility(View.INVISIBLE);
					wb_weight.setVisibility(View.INVISIBLE);

					try {
						
						
						java.util.Date date1 = sdf_date.parse(str_enddate);
						// The loop runs up to data_all.size() but reads from data; once Trimtask has
						// shortened data, this can throw, and the exception is swallowed with the
						// graph only partly filled.
						for (int i = 0; i < data_all.size(); i++) {
							Log.i("data.get(i).getDate()",
									data.get(i).getDate() + " Size "
											+ data.size());
							java.util.Date date2 = sdf_date.parse(data.get(i)
									.getDate());
							// date1 is midnight after the selected day, so after() keeps the
							// selected day and every earlier one; selecting day 10 keeps days 10
							// and 9 but skips day 11.
							if (date1.after(date2)) {
								Log.i("iiiiiiiiiiiii", "" + i);
								data_weight = data_weight.append("[")
										.append(date2.getTime()).append(",")
										.append(data.get(i).getWeight())
										.append("]")
										.append(",");
								data_fitness = data_fitness
										.append("[")
										.append(date2.getTime())
										.append(",")
										.append(data.get(i).getFitn()).append("]")
										.append(",");
								
							}

						}
					} catch (Exception e) {
					}

					StringAppn();
					// This runs after StringAppn, so the graph is built from the list as it stood
					// before Trimtask cuts it down to the entries after selected_position.
					new Trimtask().execute();
				}
			});

			return vi;
		}
	}

	/**
	 * Replaces data with copies of the entries after selected_position; since data is ordered
	 * newest first, these are the older entries. The adapter is then told to redraw.
	 */
	class Trimtask extends AsyncTask<Void, Void, String> {
		// filled in the background and handed to data on the UI thread, before the adapter is told
		ArrayList<Item_Field> trimmed;

		@Override
		protected String doInBackground(Void... params) {

			// Copies data first, so the loop reads a fixed list even if data is reassigned
			// meanwhile.
			data_copy = new ArrayList<Item_Field>();
			data_copy.addAll(data);
			trimmed = new ArrayList<Item_Field>();
			Log.i("vvvvvvvvvvvvvvv", "" + selected_position);
			// If selected_position is the last index, data ends up empty and the list shows nothing.
			for (int i1 = (selected_position + 1); i1 < data_copy.size(); i1++) {
				Log.i("pppppppppppppppppppppppppppppppppp", "" + selected_position);
				// Each kept entry is copied field by field into a new Item_Field. With
				// selected_position 2 and five entries, indices 3 and 4 are kept.
				Item_Field items = new Item_Field();
				items.setDate(data_copy.get(i1).getDate());
				items.setFitn(data_copy.get(i1).getFitn());
				items.setWeight(data_copy.get(i1).getWeight());
				items.setImage(data_copy.get(i1).getImage());

				trimmed.add(items);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// data is swapped on the UI thread before the adapter is notified, so the redraw reads
			// the trimmed list.
			data = trimmed;
			((BaseAdapter) list_adapter).notifyDataSetChanged();
		}

	}

	

}
