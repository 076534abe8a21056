/*
 * Builds an overlay that shows the current item's code, description and price and takes the number
 * of barcode labels to print. initialize turns percentage and color parameters into pixel geometry
 * and colors, then attaches an empty, invisible FrameLayout to the program. show rebuilds the
 * whole view tree from the program's current item each time and makes it visible, with focus on
 * the quantity field. getBarcodeCount reads that field back, and hide cancels any focus timer and
 * hides the overlay. The calls must run in order: initialize before show, because show reuses main
 * and the computed sizes, and show before getBarcodeCount, because the text fields are only
 * created in show.
 */
package mobile.accucount;

import QuasaRen.Font;
import QuasaRen.InventoryItem;
import QuasaRen.Item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class PrintItemsScreen 
{
	
	/**
	 * Host application, used for context, fonts, colors, literals, the current item and message
	 * posting.
	 */
	AccuCount program = null;
	LinearLayout mainView = null;
	LinearLayout headingView = null;
	LinearLayout headingLine1View = null;
	LinearLayout headingLine2View = null;
	LinearLayout layoutView = null;
	LinearLayout line1View = null;
	LinearLayout line2View = null;
	LinearLayout line3View = null;
	LinearLayout line4View = null;
	FrameLayout main = null;
	TextView itemTextView = null;
	TextView descriptionTextView = null;
	TextView priceTextView = null;
	EditText barcodeQtyEditText = null;
	TextView printBarcodeTextView = null;
	/**
	 * Raw string settings given to initialize, kept after the position, size and color values have
	 * been read from them.
	 */
	Hashtable parameters;
	/**
	 * Top, left, width and height are percentages of the device screen, read from the parameters;
	 * the view* fields below hold the pixel results computed in initialize.
	 */
	int top = 0;
	int left = 0;
	int width = 100;
	int height = 100;
	int viewWide = 100;
	int viewHigh = 100;
	int viewTop = 0;
	int viewLeft = 0;
	/**
	 * Derived in initialize: headingHigh is a tenth of the screen height, and iconSize, row and
	 * column are taken from it or from the view size.
	 */
	int headingHigh = 0;
	int iconSize = 0;
	int row = 0;
	int column = 0;
	int border = 0;
	int titleHeight = 20;

	/**
	 * Only the Orientation parameter "Landscape", in any case, clears this; show uses it to switch
	 * the program's orientation.
	 */
	boolean portrait = true;
	boolean allowPartialQuantity = false;
	
	int fontSize = 20;
	int fontSmallSize = 15;
	
	Typeface typeface = null;
	Typeface italic = null;
	int background = 0;
	int textColor = Color.WHITE;
	int borderColor = 0;
	int stripeColor = 0;
	int headingBackground = 0;
	int headingTextColor = 0;
	
	
	public PrintItemsScreen(AccuCount program)
	{
		this.program = program;
	}
	
	
	/**
	 * Reads the parameters, loads fonts and colors, computes pixel geometry and adds an invisible
	 * placeholder overlay to the program. It must run before show, which reuses main and every
	 * size computed here.
	 */
	public void initialize(Hashtable parameters)
	{
		main = new FrameLayout(program.getContext());
		main.setFocusable(false);

		mainView = new LinearLayout(program.getContext());
		
		this.parameters = parameters;
		DisplayMetrics metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int scale = metrics.densityDpi;
		// Picks a title height for low, medium and high densities; any other density keeps the
		// default of 20.
		switch(scale) {
		case DisplayMetrics.DENSITY_LOW:
			titleHeight = 38;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			titleHeight = 50;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			titleHeight = 76;
			break;
		default:
			break;
			}

		// Position and size values go through Integer.parseInt with no catch, so a non-numeric
		// Top, Left, Width or Height throws out of initialize. A missing or empty key keeps the
		// field default: 0 for Top and Left, 100 for Width and Height.
		if (parameters != null)
		{
			String temp = (String) parameters.get("Top");
			if (temp != null && temp.length() > 0)
			{
				top = Integer.parseInt(temp);
			}
			temp = (String) parameters.get("Left");
			if (temp != null && temp.length() > 0)
			{
				left = Integer.parseInt(temp);
			}
			temp = (String) parameters.get("Width");
			if (temp != null && temp.length() > 0)
			{
				width = Integer.parseInt(temp);
			}
			temp = (String) parameters.get("Height");
			if (temp != null && temp.length() > 0)
			{
				height = Integer.parseInt(temp);
			}
			temp = (String) parameters.get("Orientation");
			if (temp != null && temp.compareToIgnoreCase("Landscape") == 0)
			{
				portrait = false;
			}
			temp = (String) parameters.get("BackgroundColor");
			if (temp != null && temp.length() > 0)
			{
				try
				{
					// An unparseable color falls back to a fixed default: white for the
					// background, transparent for the border and stripe, and blue for the text. A
					// missing key leaves the field initializer in place.
					background = Color.parseColor(temp);
				}
				catch(Exception ex)
				{
					background = Color.WHITE;
				}
			}
			temp = (String) parameters.get("BorderColor");
			if (temp != null && temp.length() > 0)
			{
				try
				{
					borderColor = Color.parseColor(temp);
				}
				catch(Exception ex)
				{
					borderColor = Color.TRANSPARENT;
				}
			}
			temp = (String) parameters.get("StripeColor");
			if (temp != null && temp.length() > 0)
			{
				try
				{
					stripeColor = Color.parseColor(temp);
				}
				catch(Exception ex)
				{
					stripeColor = Color.TRANSPARENT;
				}
			}
			temp = (String) parameters.get("TextColor");
			if (temp != null && temp.length() > 0)
			{
				try
				{
					textColor = Color.parseColor(temp);
				}
				catch(Exception ex)
				{
					textColor = Color.BLUE;
				}
			}
			temp = (String) parameters.get("AllowPartialQuantity");
			if (temp != null && !temp.isEmpty())
			{
				try
				{
					allowPartialQuantity = Boolean.parseBoolean(temp);
				}
				catch(Exception ex)
				{
					allowPartialQuantity = false;
				}
			}
		}

		// Fonts follow the program's isPortrait flag, not this screen's own portrait field, so
		// both must agree for the portrait font variants to match the layout. Font sizes are
		// truncated to whole numbers.
		Font temp;
		if (program.isPortrait)
			temp = program.getFont("NORMAL", "COUNT_TEXT_PORTRAIT");
		else
			temp = program.getFont("NORMAL", "COUNT_TEXT");
		typeface = temp.typeface;
		fontSize = (int)(temp.size);
		if (program.isPortrait)
			temp = program.getFont("ITALIC", "COUNT_TEXT_PORTRAIT");
		else
			temp = program.getFont("ITALIC", "COUNT_TEXT");
		italic =  temp.typeface;
		if (program.isPortrait)
			temp = program.getFont("NORMAL", "COUNT_TEXT_SMALL_PORTRAIT");
		else
			temp = program.getFont("NORMAL", "COUNT_TEXT_SMALL");
		fontSmallSize =  (int)(temp.size);
		headingBackground = program.getBackgroundColor("SESSION_HEADING");
		headingTextColor = program.getTextColor("SESSION_HEADING");

		// The screen size is requested for this screen's orientation, so the percentages apply to
		// the dimensions the overlay will be shown in.
		Point screenSize = program.getDeviceScreenSize(portrait, true);
		int screenWide = screenSize.x;
		int screenHigh = screenSize.y;
		
		// Integer arithmetic truncates before Math.round sees the value: Width 33 on a 1001-pixel
		// screen gives 33033 / 100 = 330 pixels.
		viewWide = Math.round(width * screenWide / 100);
		viewHigh = Math.round(height * screenHigh / 100);
		viewTop = Math.round(top * screenHigh / 100);
		viewLeft = Math.round(left * screenWide / 100);
		
		// Example for a 1000-pixel-high screen with Height 80: viewHigh is 800, border is 20,
		// headingHigh is 100, iconSize is 3 * 12 = 36 and row is 88.
		border = viewHigh / 40;
		headingHigh = screenHigh / 10;
		iconSize = 3 *(headingHigh / 8);
		row = viewHigh / 9;
		column = viewWide / 2;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWide, viewHigh);
		params.setMargins(viewLeft, viewTop, 0, 0);
		params.gravity = Gravity.TOP;
		
		mainView.setBackgroundColor(Color.WHITE);
		main.addView(mainView, params);
		// The overlay frame fills the whole window and carries a single child positioned by
		// margins, so the screen sits at viewLeft/viewTop above whatever the program already
		// shows.
		program.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mainView.requestLayout();
		
		// Stays hidden until show runs; isShowing reports false until then.
		main.setVisibility(View.INVISIBLE);
	}
	
	
	Timer autoFocusTimer = null;
	/**
	 * Wall-clock time in milliseconds; FocusTimer does nothing until the current time reaches it.
	 */
	long autoFocusResetTime = 0;
	int currentScan = 0;
	boolean sessionReceivedCountWasEdited = false;
	/**
	 * Each time it fires at or after autoFocusResetTime, it marks the received count as edited and
	 * asks the program's message handler to reset scan focus. It runs on the timer thread, so it
	 * touches no views directly and leaves the reset to the handler.
	 */
	class FocusTimer extends TimerTask 
	{
		public void run() 
		{
			if (System.currentTimeMillis() >=  autoFocusResetTime)
			{
				sessionReceivedCountWasEdited = true;
				program.getMessageHandler().sendEmptyMessage(AccuCount.MSG_RESET_RECEIVE_SCAN_FOCUS);
			}
		}
	}

	/**
	 * Cancels and purges any running focus timer before hiding, so no focus reset message is
	 * posted while the overlay is hidden. The view tree is kept, so getBarcodeCount still works
	 * after hide.
	 */
	public void hide()
	{
		if (autoFocusTimer != null)
		{
			autoFocusTimer.cancel();
			autoFocusTimer.purge();
			autoFocusTimer = null;
		}

		if (main != null)
			main.setVisibility(View.INVISIBLE);
	}
	
	public boolean isShowing()
	{
		if (main != null)
			return (main.getVisibility() == View.VISIBLE);
		else
			return false;
	}
	
	/**
	 * Returns 0 when the item field holds the invalid-item marker. Otherwise it parses the
	 * quantity field, and empty or non-numeric text also yields 0: "12" gives 12, while "" or "1a"
	 * gives 0. The fields read here are created in show.
	 */
	public int getBarcodeCount()
	{
		int qty = 0;
		if (itemTextView.getText().toString().contains("*Item_Invalid*"))
			return 0;
		String text = barcodeQtyEditText.getText().toString();
		try
		{
			qty = Integer.parseInt(text);
		}
		catch(Exception ex)
		{}
		return qty;
	}

	/**
	 * Rebuilds every view from scratch on each call, so the item, description and price always
	 * reflect the program's state at the moment it is shown. The field references are replaced, so
	 * earlier views are discarded.
	 */
	public void show(boolean focus)
	{
		if (portrait)
			program.setPortrait();
		else
			program.setLandscape();
		
		// Clears the placeholder from initialize or the previous show; without this, the frame
		// would stack a new mainView on top of the old one.
		main.removeAllViews();
		mainView = new LinearLayout(program.getContext());
		headingView = new LinearLayout(program.getContext());
		headingLine1View = new LinearLayout(program.getContext());
		headingLine2View = new LinearLayout(program.getContext());
		layoutView = new LinearLayout(program.getContext());
		line1View = new LinearLayout(program.getContext());
		line2View = new LinearLayout(program.getContext());
		line3View = new LinearLayout(program.getContext());
		line4View = new LinearLayout(program.getContext());

		mainView.setFocusable(false);
		headingView.setFocusable(false);
		headingView.setBackgroundColor(headingBackground);
		layoutView.setBackgroundColor(background);
		line1View.setBackgroundColor(background);
		line2View.setBackgroundColor(background);
		line3View.setBackgroundColor(background);
		line4View.setBackgroundColor(background);
		mainView.setBackgroundColor(Color.WHITE);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWide, viewHigh);
		params.setMargins(viewLeft, viewTop, 0, 0);
		params.gravity = Gravity.TOP;
		
		mainView.setOrientation(LinearLayout.VERTICAL);
		layoutView.setOrientation(LinearLayout.VERTICAL);
		layoutView.setGravity(Gravity.CENTER);
		line1View.setOrientation(LinearLayout.HORIZONTAL);
		line1View.setGravity(Gravity.CENTER);
		line2View.setOrientation(LinearLayout.HORIZONTAL);
		line2View.setGravity(Gravity.CENTER);
		line3View.setOrientation(LinearLayout.HORIZONTAL);
		line3View.setGravity(Gravity.CENTER);
		line4View.setOrientation(LinearLayout.HORIZONTAL);
		line4View.setGravity(Gravity.CENTER);
			
		headingView.setOrientation(LinearLayout.VERTICAL);
		headingView.setGravity(Gravity.CENTER);
		headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
		headingLine1View.setGravity(Gravity.CENTER_VERTICAL);
		headingLine2View.setOrientation(LinearLayout.HORIZONTAL);
		headingLine2View.setGravity(Gravity.CENTER_VERTICAL);

		TextView qtyTitle = new TextView(program.getContext());
		qtyTitle.setBackgroundColor(headingBackground);
		qtyTitle.setGravity(Gravity.LEFT);
		qtyTitle.setTextColor(headingTextColor);
		qtyTitle.setText(program.getLiteral("Enter Barcode Print Quantity"));
		qtyTitle.setTextSize((float)fontSmallSize);

    	TextView vendorTitle = new TextView(program.getContext());
		vendorTitle.setBackgroundColor(headingBackground);
		vendorTitle.setGravity(Gravity.LEFT);
		vendorTitle.setTextColor(headingTextColor);
		if(program.currentReceiving != null && program.currentReceiving.vendor != null)
			vendorTitle.setText(program.getLiteral(program.currentReceiving.vendor.name));
		else
			vendorTitle.setText("");
		vendorTitle.setTextSize((float)fontSize);
		vendorTitle.setSingleLine();
		vendorTitle.setEllipsize(TextUtils.TruncateAt.END);
		
		TextView itemPrompt = new TextView(program.getContext());
		itemPrompt.setBackgroundColor(background);
		itemPrompt.setGravity(Gravity.CENTER_HORIZONTAL);
		itemPrompt.setTextColor(Color.GRAY);
		itemPrompt.setText(program.getLiteral("Item code"));
		itemPrompt.setTypeface(italic);
		itemPrompt.setTextSize((float)fontSize);

		itemTextView = new TextView(program.getContext());
		itemTextView.setBackgroundColor(background);
		itemTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		itemTextView.setTextColor(Color.BLACK);
		if(program.currentItem != null)
			itemTextView.setText(program.currentItem);
		itemTextView.setTypeface(italic);
		itemTextView.setTextSize((float)fontSize);
		
		TextView descriptionPrompt = new TextView(program.getContext());
		descriptionPrompt.setBackgroundColor(background);
		descriptionPrompt.setGravity(Gravity.RIGHT);
		descriptionPrompt.setTextColor(Color.GRAY);
		descriptionPrompt.setText(program.getLiteral("Description"));
		descriptionPrompt.setTypeface(italic);
		descriptionPrompt.setTextSize((float)fontSize);

		// The description comes from looking up the current item code. If the lookup returns
		// nothing, or an entry with no item, a placeholder with an "Item Not Found" description is
		// used and the text turns red.
		InventoryItem printItem = null;
		descriptionTextView = new TextView(program.getContext());
		descriptionTextView.setBackgroundColor(background);
		descriptionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		descriptionTextView.setTextColor(Color.BLACK);
		if(program.currentItem != null)
		{
			printItem = program.getCurrentPrintItem(program.currentItem);
			if (printItem != null && printItem.item != null)
			{
				descriptionTextView.setText(printItem.item.description);
			}
			else
			{
				printItem = new InventoryItem();				
				printItem.item = new Item();
				printItem.item.description = program.getLiteral("Item Not Found");					
				descriptionTextView.setText(program.getLiteral("Item Not Found"));
				descriptionTextView.setTextColor(Color.RED);
			}			
		}
		
		// With no current item, an empty placeholder still gives the price and barcode-count reads
		// below a non-null item to work with.
		if (printItem == null)
		{
			printItem = new InventoryItem();
			printItem.item = new Item();
		}
		descriptionTextView.setTypeface(italic);
		descriptionTextView.setTextSize((float)fontSize);
		descriptionTextView.setSingleLine();
		descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
		
		TextView pricePrompt = new TextView(program.getContext());
		pricePrompt.setBackgroundColor(background);
		pricePrompt.setGravity(Gravity.RIGHT);
		pricePrompt.setTextColor(Color.GRAY);
		pricePrompt.setText(program.getLiteral("Price"));
		pricePrompt.setTypeface(italic);
		pricePrompt.setTextSize((float)fontSize);

		// Prints between two and four decimals: 3.5 gives "3.50" and 1.23456 gives "1.2346".
		// Negative values get a leading minus.
		DecimalFormat dec = new DecimalFormat("####0.00##;-####0.00##");
		priceTextView = new TextView(program.getContext());
		priceTextView.setBackgroundColor(background);
		priceTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		priceTextView.setTextColor(Color.BLACK);
		priceTextView.setText(dec.format(printItem.item.price));
		priceTextView.setTypeface(italic);
		priceTextView.setTextSize((float)fontSize);

		DecimalFormat wholePart = new DecimalFormat("####0;-####0");
		DecimalFormat part = null;
		if (allowPartialQuantity)
			part = new DecimalFormat("####0.00##;-####0.00##");
		

		printBarcodeTextView = new TextView(program.getContext());
		printBarcodeTextView.setBackgroundColor(background);
		printBarcodeTextView.setGravity(Gravity.LEFT);
		printBarcodeTextView.setTextColor(Color.GRAY);
		printBarcodeTextView.setText(program.getLiteral("Barcode Print Qty"));
		printBarcodeTextView.setTypeface(italic);
		printBarcodeTextView.setTextSize((float)fontSize); 


		barcodeQtyEditText = new EditText(program.getContext());
		barcodeQtyEditText.setBackgroundColor(background);
		barcodeQtyEditText.setGravity(Gravity.LEFT);
		barcodeQtyEditText.setTextColor(Color.BLACK);

		barcodeQtyEditText.setTextSize((float)fontSize);
		barcodeQtyEditText.setPadding(0, 0, 0, 0);
		// A previously stored positive count is shown again. Zero or a negative count starts the
		// field at "1".
		if (printItem.barcodeCount > 0)
		{
			barcodeQtyEditText.setText(""+printItem.barcodeCount);			
		}
		else
		{
			barcodeQtyEditText.setText("1");	
		}
		barcodeQtyEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

		// Use a black cursor drawable in the edit field
		try
		{
			java.lang.reflect.Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(barcodeQtyEditText, R.drawable.blackcursor);
		}
		catch (Exception ex)
		{

		}

		// Consumes every touch, so the EditText's own touch handling never runs. On release it
		// focuses the field and selects all its text, and on every touch action the soft keyboard
		// is hidden.
		barcodeQtyEditText.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) 
			{
				InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				
				int action = motionEvent.getAction();
				switch(action)
				{
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					
					barcodeQtyEditText.requestFocusFromTouch();
					barcodeQtyEditText.selectAll();
					imm.hideSoftInputFromWindow(barcodeQtyEditText.getWindowToken(), 0);
					return true;
				}
				imm.hideSoftInputFromWindow(barcodeQtyEditText.getWindowToken(), 0);
				return true;
			}
		});
		
		// Back is consumed on both press and release, but onBackPressed runs only on release, so
		// one key press triggers it once.
		barcodeQtyEditText.setOnKeyListener(new View.OnKeyListener() 
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent keyEvent) 
	        {
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (keyEvent.getAction() == KeyEvent.ACTION_UP)
						program.onBackPressed();
					return true;
				}
				int deviceId = keyEvent.getDeviceId();
				int source = keyEvent.getSource();
				// Keys from any other device than 360 without a source are consumed
				if ((deviceId != 360 || source != InputDevice.SOURCE_UNKNOWN)) 
				return true;

				// For keys that get this far, Enter resets the quantity to "1" with the cursor at
				// the end. Returning false for other keys lets the EditText handle them normally.
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					barcodeQtyEditText.setText("1");
					barcodeQtyEditText.setSelection(barcodeQtyEditText.getText().length());			       	
			          return true;
				}
				return false;
			}
		});
		
		barcodeQtyEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
			}
			@Override
			public void afterTextChanged(Editable editableText) 
			{


			}
		});
		
		// Each detail line gets a bottom gap of a twentieth of the body height: viewHigh 800 with
		// headingHigh 100 gives 700 / 10 / 2 = 35 pixels.
		int offset = ((viewHigh - headingHigh) / 10) / 2;
		LinearLayout.LayoutParams line1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		line1Params.gravity = Gravity.LEFT;
		line1Params.setMargins(border, 0, 0, offset);
		LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		line2Params.gravity = Gravity.LEFT;
		line2Params.setMargins(border, 0, 0, offset);
		LinearLayout.LayoutParams line3Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		line3Params.gravity = Gravity.LEFT;
		line3Params.setMargins(border, 0, 0, offset);
		LinearLayout.LayoutParams line4Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		line4Params.gravity = Gravity.LEFT;
		line4Params.setMargins(border, 0, 0, offset);
		
		
		LinearLayout.LayoutParams priceTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		priceTitleParams.gravity = Gravity.LEFT;
		priceTitleParams.setMargins(border, 0, 0, 0);

		

		// The quantity field is a tenth of the overlay width, for example 40 pixels on a 400-pixel
		// view.
		LinearLayout.LayoutParams qtyEditParams = new LinearLayout.LayoutParams(viewWide / 10 * 1, LinearLayout.LayoutParams.WRAP_CONTENT);
		qtyEditParams.gravity = Gravity.CENTER;
		qtyEditParams.setMargins(border * 2, 0, 0, 0);
		
		
		// The body takes the overlay height minus the heading, so the heading and the body
		// together fill viewHigh.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWide, viewHigh - headingHigh);
		layoutParams.gravity = Gravity.TOP;
		layoutParams.setMargins(0, 0, 0, 0);

		LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headingHigh);
		headingParams.gravity = Gravity.TOP;
		headingParams.setMargins(0, 0, 0, 0);

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.LEFT;
		titleParams.setMargins(0, 0, 0, 0);

		LinearLayout.LayoutParams qtyTitleParams = new LinearLayout.LayoutParams(viewWide / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		qtyTitleParams.gravity = Gravity.LEFT;
		qtyTitleParams.setMargins(8, 0, 0, 0);
		qtyTitleParams.weight = (float) 2.0;

		LinearLayout.LayoutParams vendorParams = new LinearLayout.LayoutParams(viewWide / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		vendorParams.gravity = Gravity.RIGHT;
		vendorParams.setMargins(0, 0, 8, 0);
		vendorParams.weight = (float) 1.0;

		LinearLayout.LayoutParams pagesTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pagesTitleParams.gravity = Gravity.RIGHT;
		pagesTitleParams.setMargins(0, 0, 8, 0);
		
		LinearLayout.LayoutParams specialTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		specialTitleParams.gravity = Gravity.LEFT;
		specialTitleParams.setMargins(8, 0, 0, 0);
		specialTitleParams.weight = (float) 2.0;

		LinearLayout.LayoutParams specialLineParams = new LinearLayout.LayoutParams(viewWide / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		specialLineParams.gravity = Gravity.RIGHT;
		specialLineParams.setMargins(0, 0, 8, 0);
		specialLineParams.weight = (float) 1.0;

		LinearLayout.LayoutParams iconLeftParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconLeftParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		iconLeftParams.setMargins(0, 2, 0, 0);
		LinearLayout.LayoutParams iconRightParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconRightParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		iconRightParams.setMargins(0, 2, 0, 0);

		// Only the quantity prompt is placed in the heading. The second heading line stays empty.
		headingLine1View.addView(qtyTitle, qtyTitleParams);
		
		headingView.addView(headingLine1View, titleParams);
		headingView.addView(headingLine2View, titleParams);

		line1View.addView(itemPrompt, line1Params);
		line1View.addView(itemTextView, line1Params);
		line2View.addView(descriptionPrompt, line2Params);
		line2View.addView(descriptionTextView, line2Params);
		line3View.addView(pricePrompt, line3Params);
		line3View.addView(priceTextView, line3Params);
		line4View.addView(printBarcodeTextView, priceTitleParams);
		line4View.addView(barcodeQtyEditText, qtyEditParams);

		// Lines are stacked top to bottom: item code, description, price, then the barcode
		// quantity prompt and field.
		layoutView.addView(line1View, line1Params);
		layoutView.addView(line2View, line2Params);
		layoutView.addView(line3View, line3Params);
		layoutView.addView(line4View, line4Params);

		
		mainView.addView(headingView, headingParams);
		mainView.addView(layoutView, layoutParams);
		// Reuses the margins and size computed in initialize, so the rebuilt screen sits exactly
		// where the placeholder did.
		main.addView(mainView, params);

		mainView.requestLayout();
		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
		// Focuses the quantity field and selects its contents, so the first digit typed replaces
		// the preset quantity instead of being appended to it.
		barcodeQtyEditText.requestFocus();
		barcodeQtyEditText.requestFocusFromTouch();
		barcodeQtyEditText.selectAll(); //selects existing quantity
	}


}
