/*
 * Builds and drives an overlay screen that lists the receipt lines of the current vendor
 * receiving, with a heading for vendor name and P.O. number, a one-column grid of rows and two
 * buttons at the bottom. initialize must run first: it reads the layout, colour and font
 * parameters, works out all sizes from screen percentages, and adds a hidden FrameLayout to the
 * program. setItems wraps each InventoryItem in an ItemPanel row and then calls show, which
 * rebuilds the whole view tree and attaches an ItemsAdapter that serves those same panels. Touches
 * on a row pick it as the selected row and, by horizontal zone, start a delete confirmation, open
 * the item for editing, or report an unknown item. The deleteInProgress flag, shared by the touch
 * handlers, the row delete icons and the dialog, keeps a second delete confirmation from opening
 * while one is pending.
 */
package mobile.accucount;

import QuasaRen.InventoryItem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

public class EditVendorReceiptsScreen {
	/**
	 * Host object that supplies the context, activity, resources, literal lookups and the
	 * navigation calls made by the listeners below.
	 */
	AccuCount program = null; 
	FrameLayout main= null;
	RelativeLayout buttonPanel = null;
	LinearLayout mainPanel = null;
	LinearLayout headingView = null;
	LinearLayout headingLine1View = null;
	LinearLayout headingLine2View = null;
	LinearLayout vendorNameView = null;
	LinearLayout poNumberView = null;
	LinearLayout gridHeader = null;
	GridView gridView = null;

	Button receiveButton = null;
	Button doneButton = null;
	ItemsAdapter gridViewAdapter;

	/**
	 * Holds ItemPanel rows built by setItems, not the raw InventoryItems. It is null before the
	 * first setItems call or after one passed null, and show then builds the grid without an
	 * adapter.
	 */
	Vector itemList = null;

	/**
	 * Position and size of the screen as percentages (0 to 100) of the display, taken from the
	 * Top, Left, Width and Height parameters.
	 */
	int top = 0, left = 0, width = 0, height = 0;
	/**
	 * Pixel geometry derived from the percentages in initialize; every layout size in show and
	 * getView is computed from these.
	 */
	int viewWide = 0, viewHigh = 0, viewTop = 0, viewLeft = 0;
	/**
	 * Derived from viewWide and viewHigh in initialize: border is 1% of the width, column is a
	 * third of the width left after three borders, and row and headingHigh are each a tenth of the
	 * height.
	 */
	int border = 0, column = 0, row = 0, headingHigh = 0, iconSize = 0;
	Typeface typeface = null, typefaceBold = null, typefaceItalic = null;
	int fontSmallSize, fontSize, fontLargeSize;

	boolean portrait = true;
	boolean allowPartialQuantity = false;

	int backgroundColor = Color.TRANSPARENT;
	int selectedColor = Color.BLUE;
	int stripeColor = Color.TRANSPARENT;
	int textColor = Color.TRANSPARENT;
	int selectedTextColor = Color.TRANSPARENT;

	/**
	 * First visible grid position to restore in show; -1 means do not restore. setItems resets it
	 * to -1 before rebuilding.
	 */
	int lastScrollPosition = -1;
	/**
	 * True from the moment confirmDelete opens its dialog until the No button or the next setItems
	 * call clears it. While true, row touches and delete icons do not open another dialog.
	 */
	boolean deleteInProgress = false;

	/**
	 * Only stores the host; no views exist until initialize runs, so hide, bringToFront and show
	 * before that would hit a null main.
	 */
	public EditVendorReceiptsScreen(AccuCount program) {
		this.program = program;
	}

	/**
	 * Hides the overlay without removing it, so its views and state stay in place for
	 * bringToFront.
	 */
	public void hide() {
		main.setVisibility(View.INVISIBLE);
	}

	public void bringToFront(){
		main.setVisibility(View.VISIBLE);
	}
	// Set the parameters for this page
	public void initialize(Hashtable parameters) {

		// Temporary panel used only by initialize; show discards it and builds a new one every
		// time it runs.
		mainPanel = new LinearLayout(program.getContext());

		// The density bucket read here only chooses the title bar height used further down for
		// older Android versions.
		DisplayMetrics metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int titleHeight = 0; 

		// Fixed title bar heights for the low, medium and high density buckets; any other density
		// leaves titleHeight at 0.
		switch(metrics.densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:			
			titleHeight = 50; break;
		case DisplayMetrics.DENSITY_HIGH:			
			titleHeight = 76; break;
		case DisplayMetrics.DENSITY_LOW: 
			titleHeight = 38; break;
		default:
				titleHeight = 0;
		}

		// Each parameter below is applied only when present and non-empty; a missing key leaves
		// the field at its earlier value (TRANSPARENT for most colours, BLUE for the selection
		// colour, 0 for the font sizes).
		backgroundColor = Color.TRANSPARENT;
		if (parameters != null) {

			// Top, Left, Width and Height must be integer percentage strings; Integer.parseInt
			// throws NumberFormatException on anything else because these calls have no catch.
			String temp =  (String) parameters.get("Top");
			if (temp != null && temp.length() > 0)
				top=Integer.parseInt(temp);

			temp =  (String) parameters.get("Left");
			if (temp != null && temp.length() > 0)
				left=Integer.parseInt(temp);    

			temp =  (String) parameters.get("Width");
			if (temp != null && temp.length() > 0)
				width=Integer.parseInt(temp);

			temp =  (String) parameters.get("Height");
			if (temp != null && temp.length() > 0)
				height=Integer.parseInt(temp); 

			// Any Orientation value other than Landscape, compared case-insensitively, keeps the
			// portrait default.
			temp =  (String) parameters.get("Orientation");
			if (temp != null && temp.compareToIgnoreCase("Landscape") == 0)
				portrait = false;
			
			// Color.parseColor accepts forms such as #RRGGBB or a colour name; a value it rejects
			// drops the field to the fallback in the catch instead of failing the screen.
			temp =  (String) parameters.get("BackgroundColor");
			if (temp != null && temp.length() > 0)				
			try { backgroundColor = Color.parseColor(temp); } catch (Exception e) { backgroundColor  = Color.TRANSPARENT; }

			temp =  (String) parameters.get("TextColor");
			if (temp != null && temp.length() > 0)				
			try { textColor  = Color.parseColor(temp); } catch (Exception e) { textColor = Color.BLACK; }

			temp =  (String) parameters.get("StripeColor");
			if (temp != null && temp.length() > 0)				
			try { stripeColor  = Color.parseColor(temp); } catch (Exception e) { stripeColor = Color.LTGRAY; }

			temp =  (String) parameters.get("SelectedColor");
			if (temp != null && temp.length() > 0)				
			try { selectedColor = Color.parseColor(temp); } catch (Exception e) { selectedColor = Color.BLUE; }

			temp =  (String) parameters.get("SelectedTextColor");
			if (temp != null && temp.length() > 0)				
			try { selectedTextColor  = Color.parseColor(temp); } catch (Exception e) { selectedTextColor = Color.BLACK; }

			// ----------------------------------------------------------
			String fontName = (String) parameters.get("FontName");
			// Underscores stand for spaces in the font name, so My_Font becomes My Font; without a
			// FontName the android:arial system family is used.
			if (fontName != null && fontName.length() > 0) 
				fontName = fontName.replaceAll("_", " ");			
			else
				fontName = "android:arial";

			// FontStyle is read here but only applied further down, after the sizes and the
			// partial quantity flag.
			String fontStyle = (String) parameters.get("FontStyle");
			String fontSizeText = (String) parameters.get("FontSize");
			// Each size falls back to its own default (20, 14 or 30) only when the value is
			// present but not an integer; when absent the field keeps its earlier value.
			if (fontSizeText != null && fontSizeText.length() > 0) 
				try {
					this.fontSize=Integer.parseInt(fontSizeText);
				} catch (NumberFormatException e) {
					this.fontSize = 20; 
				}

			String fontSmallSizeText = (String) parameters.get("FontSmallSize");
			if (fontSmallSizeText != null && fontSmallSizeText.length() > 0) 
				try {
					this.fontSmallSize=Integer.parseInt(fontSmallSizeText);
				} catch (NumberFormatException e) {
					this.fontSmallSize = 14; 
				}

			String fontLargeSizeText = (String) parameters.get("FontLargeSize");
			if (fontLargeSizeText != null && fontLargeSizeText.length() > 0) 
				try {
					this.fontLargeSize=Integer.parseInt(fontLargeSizeText);
				} catch (NumberFormatException e) {
					this.fontLargeSize = 30; 
				}

			// Boolean.parseBoolean gives true only for the text true in any case; any other text,
			// such as yes or 1, gives false. The flag later switches the count column to a decimal
			// format.
			temp = (String) parameters.get("AllowPartialQuantity");
			if (temp!= null  && ! temp.isEmpty()) {
				try { this.allowPartialQuantity = Boolean.parseBoolean(temp); }
				catch (Exception e) { this.allowPartialQuantity = false; }
			}

			// Only the exact names Bold, Italic and BoldItalic, in any case, change the style;
			// anything else, including a missing value, stays NORMAL.
			if (fontStyle == null) fontStyle = "Plain";
			int fontStyleNumber = Typeface.NORMAL;

			// Selectable FontStyles: Plain, Bold, Italic, BoldItalic
			if (fontStyle.compareToIgnoreCase("BOLD") == 0) fontStyleNumber = Typeface.BOLD;
			if (fontStyle.compareToIgnoreCase("ITALIC") == 0) fontStyleNumber = Typeface.ITALIC;
			if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0) fontStyleNumber = Typeface.BOLD_ITALIC;

			// A name containing android: is treated as a system font family and the text after the
			// tag's length is passed to Typeface.create; bold and italic variants are made only on
			// this path.
			String nameTag = "android:";

			if (fontName.toLowerCase().contains(nameTag)) {
				String thisFontName = fontName.substring(nameTag.length());

				typeface = Typeface.create(thisFontName, fontStyleNumber);
				typefaceBold = Typeface.create(thisFontName, Typeface.BOLD);
				typefaceItalic = Typeface.create(thisFontName, Typeface.ITALIC);
			} else { 

				// Other names are loaded as a lowercased .ttf asset, so Big Font becomes big
				// font.ttf; if loading throws, a toast names the file and typeface keeps its
				// earlier value.
				String thisFontName = fontName + ".ttf";

				try {
					typeface = Typeface.createFromAsset(program.getAssets(), thisFontName.toLowerCase());
				} catch (Exception e) {
					Toast toast =  Toast.makeText(program.getContext(), "Font " + thisFontName + " doesn't exist for this app", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}	
		
		// Raw display size in pixels for the current rotation, before any swap for a requested
		// portrait layout.
		int screenWidth = program.getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = program.getContext().getResources().getDisplayMetrics().heightPixels;
	
		// The screen counts as tall only when the display is taller than wide and at its natural
		// rotation 0.
		boolean tallScreen = false;
		int rotation = program.getActivity().getWindowManager().getDefaultDisplay().getRotation();
		if (screenHeight > screenWidth && rotation == Surface.ROTATION_0) { 
			tallScreen = true;
		} 
		
		// When portrait is requested but the display is not yet tall, width and height are swapped
		// so percentages apply to the portrait shape. The else belongs to the inner SDK check:
		// before KitKat the title bar height moves from the height to the width.
		if (portrait && !tallScreen) 
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				screenWidth = program.getContext().getResources().getDisplayMetrics().heightPixels;
				screenHeight = program.getContext().getResources().getDisplayMetrics().widthPixels;
			} else {
				screenWidth = program.getContext().getResources().getDisplayMetrics().heightPixels;
				screenHeight = program.getContext().getResources().getDisplayMetrics().widthPixels;
				screenWidth += titleHeight;
				screenHeight -= titleHeight;
			}
		
		// Percentages become pixels with integer division, truncating the result. For example,
		// Width 90 on a 1080 pixel wide screen gives 90 * 1080 / 100 = 972.
		viewWide = (width * screenWidth) / 100;
		viewHigh = (height * screenHeight) / 100;

		viewLeft = (left * screenWidth) / 100;
		viewTop = (top * screenHeight) / 100;
		 
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(backgroundColor);

		// Worked example with viewWide 972 and viewHigh 1728: border is 9, column is (972 - 27) /
		// 3 = 315, and row and headingHigh are both 172.
		border = viewWide / 100;  
		column = (viewWide - (border * 3)) / 3;
		row = viewHigh / 10;	
		headingHigh = viewHigh / 10;
		// Divides before multiplying, so the result is truncated at the first step; headingHigh
		// 172 gives (172 / 8) * 3 = 21 * 3 = 63, not 64.
		iconSize = (headingHigh / 8) * 3;

		// Full-screen host frame; the visible panel sits inside it at viewLeft and viewTop with
		// size viewWide by viewHigh.
		main = new FrameLayout(program.getContext());

		// Disable all Background controls
		main.setOnKeyListener(new android.view.View.OnKeyListener( )  {
			// Returning false consumes no key events, so keys still reach other handlers.
			public boolean onKey( View v, int keyCode, KeyEvent event )   {
				return false;
			}} ) ;

			mainPanel.setOnKeyListener(new android.view.View.OnKeyListener( )  {
				public boolean onKey( View v, int keyCode, KeyEvent event )   {
					return false;
				}} ) ;

				// Setting even an empty click listener makes the panel clickable, so taps on it
				// are consumed instead of reaching views stacked beneath the overlay.
				mainPanel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});

				FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(viewWide, viewHigh);					
				mainParams.setMargins(viewLeft, viewTop,	0, 0);
				mainParams.gravity = Gravity.TOP;

				mainPanel.setBackgroundColor(Color.WHITE);
				main.addView(mainPanel, mainParams);
				// The screen is added hidden; it first appears through show or bringToFront.
				main.setVisibility(View.INVISIBLE);
				mainPanel.requestLayout();
				
				// Added to the program once per initialize call; show later replaces only the
				// children of main, never main itself.
				program.addView(main, new FrameLayout.LayoutParams
						(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Rebuilds every view from scratch on each call, so headings, vendor name, P.O. number and
	 * rows always reflect current program state. It is called by setItems and needs initialize to
	 * have created main.
	 */
	public void show()  {

		// Asks the host for the orientation chosen in initialize before the layout is built.
		if (portrait) 
				program.setPortrait();
			else
				program.setLandscape();
		
		// Drops the previous panel and all its rows, so no listener or view from an earlier show
		// remains attached to main.
		main.removeAllViews();
		mainPanel = new LinearLayout( program.getContext() );
		headingView = new LinearLayout( program.getContext() );
		headingLine1View = new LinearLayout( program.getContext() );
		headingLine2View = new LinearLayout( program.getContext() );
		vendorNameView = new LinearLayout( program.getContext() );
		poNumberView = new LinearLayout( program.getContext() );
		gridHeader = new LinearLayout( program.getContext() );

		buttonPanel = new RelativeLayout(program.getContext());
		gridView = new GridView( program.getContext() );

		mainPanel.setBackgroundColor(backgroundColor);	
		headingView.setBackgroundColor(Color.BLACK);
		gridHeader.setBackgroundColor(Color.GRAY);
		buttonPanel.setBackgroundColor(Color.BLACK);

		mainPanel.setOrientation(LinearLayout.VERTICAL);
		headingView.setOrientation(LinearLayout.VERTICAL);
		headingView.setGravity(Gravity.CENTER);
		headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
		headingLine1View.setGravity(Gravity.CENTER_VERTICAL);
		headingLine2View.setOrientation(LinearLayout.HORIZONTAL);
		headingLine2View.setGravity(Gravity.CENTER_VERTICAL);

		vendorNameView.setOrientation(LinearLayout.HORIZONTAL);
		vendorNameView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		poNumberView.setOrientation(LinearLayout.HORIZONTAL);
		poNumberView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		gridHeader.setOrientation(LinearLayout.HORIZONTAL);

		headingView.setFocusable(false);
		gridHeader.setFocusable(false);

		gridView.setPadding(border, border, border, border);

		// Reads the first visible position of the grid created just above when items exist; the
		// value is reapplied with setSelection after the adapter is attached.
		if (itemList != null)
			lastScrollPosition = gridView.getFirstVisiblePosition();
		else
			lastScrollPosition = -1;
		
		// One edit drawable is shared by the two heading icons that mark the vendor name and P.O.
		// number as tappable.
		ImageView editicon1 = new ImageView( program.getContext() );
		Drawable icon = program.getActivity().getResources().getDrawable(R.drawable.edit);
		editicon1.setImageDrawable(icon);
		editicon1.setScaleType(ImageView.ScaleType.FIT_XY);
		editicon1.setBackgroundColor(Color.BLACK);
		
		ImageView editicon2 = new ImageView( program.getContext() );
		editicon2.setImageDrawable(icon);
		editicon2.setScaleType(ImageView.ScaleType.FIT_XY);
		editicon2.setBackgroundColor(Color.BLACK);
		
		TextView heading1Text = new TextView(program.getContext());
		heading1Text.setBackgroundColor(Color.BLACK);
		heading1Text.setGravity(Gravity.LEFT);
		heading1Text.setTextColor(Color.GRAY);
		heading1Text.setText(program.getLiteral("Edit Receipt View for Vendor:"));
		heading1Text.setTextSize(fontSmallSize); 

		TextView heading2Text = new TextView(program.getContext());
		heading2Text.setBackgroundColor(Color.BLACK);
		heading2Text.setGravity(Gravity.LEFT);
		heading2Text.setTextColor(Color.GRAY);
		// Shows an empty vendor line when there is no current receiving or it has no vendor.
		if (program.currentReceiving != null && program.currentReceiving.vendor != null)
			heading2Text.setText(program.getLiteral(program.currentReceiving.vendor.name));
		else
			heading2Text.setText("");
		
		heading2Text.setTextSize(fontSize); 
		heading2Text.setSingleLine();
		heading2Text.setEllipsize(TextUtils.TruncateAt.END);
		
		TextView heading3Text = new TextView(program.getContext());
		heading3Text.setBackgroundColor(Color.BLACK);
		heading3Text.setGravity(Gravity.RIGHT);
		heading3Text.setTextColor(Color.GRAY);
		heading3Text.setText(program.getLiteral(""));
		heading3Text.setTextSize(fontSmallSize); 

		TextView heading4Text = new TextView(program.getContext());
		heading4Text.setBackgroundColor(Color.BLACK);
		heading4Text.setGravity(Gravity.RIGHT);
		heading4Text.setTextColor(Color.GRAY); 
		// Falls back to the Set P.O. prompt when there is no receiving or its P.O. number is
		// empty.
		if (program.currentReceiving != null && ! program.currentReceiving.poNumber.isEmpty())
			heading4Text.setText(program.currentReceiving.poNumber);
		else
			heading4Text.setText(program.getLiteral("Set P.O."));
		
		heading4Text.setTextSize(fontSize); 
		
		// Tapping the vendor icon or name opens vendor selection, passing the constant that
		// identifies this screen as the caller.
		vendorNameView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				program.showSelectVendorScreen(AccuCount.SET_VENDOR_SCREEN_FROM_VENDOR_RECEIPTS);
			}
		});
		
		// Tapping the P.O. area opens P.O. entry, again tagged with this screen as the caller.
		poNumberView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				program.showSetPOScreen(AccuCount.SET_PO_SCREEN_FROM_VENDOR_RECEIPTS); 
			}
		});
		
		// The heading takes one tenth of the panel height and the column heading below it half of
		// that; with headingHigh 172 they are 172 and 86 pixels.
		LinearLayout.LayoutParams headingViewParams =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						headingHigh);
		headingViewParams.gravity = Gravity.TOP;
		headingViewParams.setMargins(0, 0, 0, 0);

		LinearLayout.LayoutParams gridHeaderParams =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						(headingHigh / 2));
		gridHeaderParams.gravity = Gravity.TOP;
		gridHeaderParams.setMargins(0, 0, 0, 0);

		LinearLayout.LayoutParams headingLineParams =
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
		headingLineParams.gravity = Gravity.LEFT;
		headingLineParams.setMargins(0, 0, 0, 0);

		// The left heading text takes two thirds of the width with weight 2 and the right text one
		// third with weight 1, about 648 and 324 pixels for a 972 pixel panel.
		LinearLayout.LayoutParams headingLeftTextParams =
				new LinearLayout.LayoutParams((viewWide / 3) * 2,
						LayoutParams.WRAP_CONTENT);
		headingLeftTextParams.gravity = Gravity.LEFT;
		headingLeftTextParams.setMargins(8, 0, 0, 0);
		headingLeftTextParams.weight = 2f;

		LinearLayout.LayoutParams headingRightTextParams =
				new LinearLayout.LayoutParams(viewWide / 3,
						LayoutParams.WRAP_CONTENT);
		headingRightTextParams.gravity = Gravity.RIGHT;
		headingRightTextParams.setMargins(0, 0, 8, 0);
		headingRightTextParams.weight = 1f;

		LinearLayout.LayoutParams heading2RightTextParams =
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
		heading2RightTextParams.gravity = Gravity.RIGHT;
		heading2RightTextParams.setMargins(0, 0, 8, 0);

		LinearLayout.LayoutParams headingLeftViewParams =
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
		headingLeftViewParams.gravity = Gravity.LEFT;
		headingLeftViewParams.setMargins(8, 0, 0, 0);
		headingLeftViewParams.weight = 2f;

		LinearLayout.LayoutParams headingRightViewParams =
				new LinearLayout.LayoutParams(viewWide / 2,
						LayoutParams.WRAP_CONTENT);
		headingRightViewParams.gravity = Gravity.RIGHT;
		headingRightViewParams.setMargins(0, 0, 8, 0);
		headingRightViewParams.weight = 1f;
		
		LinearLayout.LayoutParams headingIconLeftParams =
				new LinearLayout.LayoutParams(iconSize, iconSize);
		headingIconLeftParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		headingIconLeftParams.setMargins(0, 2, 0, 0);
		
		LinearLayout.LayoutParams headingIconRightParams =
				new LinearLayout.LayoutParams(iconSize, iconSize);
		headingIconRightParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		headingIconRightParams.setMargins(0, 2, 0, 0);

		// Column heading widths follow an eighths grid: Item takes 5/8, Count takes 2/8, and
		// Count's right margin of 1/8 leaves room above the edit icon column. For 972 pixels that
		// is 605, 242 and 121.
		LinearLayout.LayoutParams gridHeadingText1Params =
				new LinearLayout.LayoutParams((viewWide / 8) * 5,
						(headingHigh / 2));
		gridHeadingText1Params.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
		gridHeadingText1Params.setMargins((border * 2), 0, 0, 0);

		LinearLayout.LayoutParams gridHeadingText2Params =
				new LinearLayout.LayoutParams((viewWide / 8) * 2,
						(headingHigh / 2));
		gridHeadingText2Params.gravity = Gravity.CENTER_VERTICAL;
		gridHeadingText2Params.setMargins(0, 0, (viewWide / 8), 0);

		TextView gridHeadingText1 = new TextView
				(program.getContext());
		gridHeadingText1.setBackgroundColor(Color.GRAY);
		gridHeadingText1.setGravity(Gravity.LEFT);
		gridHeadingText1.setTextColor(Color.BLACK);
		gridHeadingText1.setText(program.getLiteral("Item:"));
		gridHeadingText1.setTextSize(fontSize);

		TextView gridHeadingText2 = new TextView
				(program.getContext());
		gridHeadingText2.setBackgroundColor(Color.GRAY);
		gridHeadingText2.setGravity(Gravity.CENTER);
		gridHeadingText2.setTextColor(Color.BLACK);
		gridHeadingText2.setPadding(0, 0, 0, 0);
		gridHeadingText2.setText(program.getLiteral("Count:"));
		gridHeadingText2.setTextSize(fontSize);

		headingLine1View.addView(heading1Text, headingLeftTextParams);
		headingLine1View.addView(heading3Text, headingRightTextParams);
		
		vendorNameView.addView(editicon1,headingIconLeftParams);
		vendorNameView.addView(heading2Text,headingLeftTextParams);
		
		poNumberView.addView(editicon2,headingIconRightParams);		
		poNumberView.addView(heading4Text,heading2RightTextParams);
		
		headingLine2View.addView(vendorNameView, headingLeftViewParams);
		headingLine2View.addView(poNumberView, headingRightViewParams);
		
		headingView.addView(headingLine1View, headingLineParams);
		headingView.addView(headingLine2View, headingLineParams);
		
		mainPanel.addView(headingView, headingViewParams);		
		
		gridHeader.addView(gridHeadingText1, gridHeadingText1Params);
		gridHeader.addView(gridHeadingText2, gridHeadingText2Params);

		mainPanel.addView(gridHeader, gridHeaderParams);

		receiveButton = new Button
				(program.getContext());

		// getIdentifier returns 0 when no drawable has that name, so a missing greenup image falls
		// back to the number image.
		int resid = program.getActivity().getResources().getIdentifier("greenup", "drawable",  program.getActivity().getPackageName());

		if (resid <= 0) 
			resid = program.getActivity().getResources().getIdentifier("number", "drawable",  program.getActivity().getPackageName()); 

		int residdown = program.getActivity().getResources().getIdentifier("greendown", "drawable",
				program.getActivity().getPackageName());

		// StateListDrawable uses the first state that matches, so pressed and focused are added
		// before the empty state set, which matches everything and must come last.
		StateListDrawable states = new StateListDrawable();

		states.addState(new int[] {android.R.attr.state_pressed},
				program.getActivity().getResources().getDrawable(residdown));
		states.addState(new int[] {android.R.attr.state_focused},
				program.getActivity().getResources().getDrawable(resid));
		states.addState(new int[] { },
				program.getActivity().getResources().getDrawable(resid));

		receiveButton.setBackgroundDrawable(states);
		// The id is set before the Done button's rules are built, because its RIGHT_OF rule refers
		// to this id.
		receiveButton.setId(953);

		receiveButton.setTextSize(fontSmallSize);
		receiveButton.setTextColor(Color.BLACK);
		receiveButton.setPadding(0, 0, 0, 0);

		// The Receive button spans two columns plus one border, and the Done button one column;
		// with column 315 and border 9 that is 639 and 315 pixels, separated by two half-border
		// margins.
		RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(column * 2 + border, row);
		paramsBack.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsBack.setMargins(0, border, border/2, border);
		receiveButton.setLayoutParams(paramsBack);
		buttonPanel.addView(receiveButton);

		receiveButton.setText(program.getLiteral(program.getLiteral("Receive New Item")));

		// Set font style
		receiveButton.setTypeface(typeface);

		receiveButton.setOnClickListener(new View.OnClickListener() {			

			public void onClick(View arg0) {
				program.showSearchItemsScreen();
			}
		});

		doneButton = new Button(program.getContext());

		resid = program.getActivity().getResources().getIdentifier("number", "drawable",  program.getActivity().getPackageName());
		if (resid <= 0) 
			resid = program.getActivity().getResources().getIdentifier("number", "drawable",  program.getActivity().getPackageName()); 

		residdown = program.getActivity().getResources().getIdentifier("numberdown", "drawable",
				program.getActivity().getPackageName());

		states = new StateListDrawable();

		states.addState(new int[] {android.R.attr.state_pressed},
				program.getActivity().getResources().getDrawable(residdown));
		states.addState(new int[] {android.R.attr.state_focused},
				program.getActivity().getResources().getDrawable(resid));
		states.addState(new int[] { },
				program.getActivity().getResources().getDrawable(resid));

		doneButton.setBackgroundDrawable(states);
		doneButton.setId(954);

		doneButton.setTextSize(fontSmallSize);
		doneButton.setTextColor(Color.BLACK);
		doneButton.setPadding(0, 0, 0, 0);

		// Pinned to the top of the button panel and placed to the right of the Receive button by
		// its id.
		RelativeLayout.LayoutParams paramsSelect = new RelativeLayout.LayoutParams(column, row);
		paramsSelect.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsSelect.addRule(RelativeLayout.RIGHT_OF, receiveButton.getId());
		paramsSelect.setMargins(border/2, border, 0, border);
		doneButton.setLayoutParams(paramsSelect);
		buttonPanel.addView(doneButton);

		doneButton.setText(program.getLiteral("Done"));

		// Set font style
		doneButton.setTypeface(typeface);

		doneButton.setOnClickListener(new View.OnClickListener() {			

			public void onClick(View arg0) {
				program.showSearchItemsScreen();
			}
		});

		// The grid gets eight rows of height minus the half-height column heading; with row 172
		// that is 1376 - 86 = 1290 pixels.
		LinearLayout.LayoutParams gridViewParams =
				new LinearLayout.LayoutParams(viewWide,
						(row * 8) - (headingHigh /2));
		gridViewParams.gravity = Gravity.CENTER;

		mainPanel.addView(gridView, gridViewParams);

		gridView.setStretchMode(GridView.NO_STRETCH); 
		gridView.setSmoothScrollbarEnabled(true);
		// One column turns the GridView into a vertical list with one ItemPanel per line.
		gridView.setNumColumns(1);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(2);
		gridView.setFocusable(false);

		// The adapter is only attached when there is at least one row; an empty or null list
		// leaves the grid without an adapter.
		if (itemList != null && itemList.size() > 0) {

			try {
				gridViewAdapter = new ItemsAdapter(program.getContext(), itemList);
				gridView.setAdapter(gridViewAdapter);
			} catch (Exception e) {
				String error = e.getMessage();
			}
			// Restores the saved position only when one was recorded, which happens only when
			// itemList was non-null at the start of show.
			if (lastScrollPosition > -1)
				gridView.setSelection(lastScrollPosition);
		}

		// Buttons are made non-focusable so they do not hold focus within the panel.
		receiveButton.setFocusable(false);
		doneButton.setFocusable(false);

		// The button panel is one row plus a border above and below, matching the vertical margins
		// each button sets.
		LinearLayout.LayoutParams buttonPanelParams =
				new LinearLayout.LayoutParams(viewWide,
						(row + (border * 2)));
		buttonPanelParams.gravity = Gravity.BOTTOM;
		buttonPanelParams.setMargins(0, 0, 0, 0);

		mainPanel.addView(buttonPanel, buttonPanelParams);

		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(viewWide, viewHigh);					
		mainParams.setMargins(viewLeft, viewTop,	0, 0);
		mainParams.gravity = Gravity.TOP;

		main.addView(mainPanel, mainParams);
	
		mainPanel.requestLayout();

		main.setVisibility(View.VISIBLE);
		main.bringToFront(); 
		main.invalidate();
	}

	/**
	 * Reports false before initialize has created main, and whenever main is INVISIBLE or GONE.
	 */
	public boolean isShowing() {
		boolean visible = false;

		if (main != null) {
			int vis = main.getVisibility();

			if (vis == View.VISIBLE)
				visible = true;
		}

		return visible;
	}

	/**
	 * Row view for one receipt line. The adapter returns these panels directly, so each keeps its
	 * item, its selection flag and its list index between refreshes.
	 */
	class ItemPanel extends LinearLayout { 
		/**
		 * Supplies the code, count and looked-up item for the row; a null item means the code
		 * matched no known item.
		 */
		InventoryItem inventoryItem = null;
		/**
		 * Set by setItemSelected and read by the adapter to choose the row's background and text
		 * colours.
		 */
		boolean selected = false; 
		/**
		 * Index of this row in itemList, fixed when setItems builds the panel. The touch handler
		 * passes it to confirmDelete and getView compares it with the requested position.
		 */
		int position  = 0;
		/**
		 * Kept on the panel so getView can recolour it when a view is reused without being
		 * rebuilt.
		 */
		ImageView editicon =  null;
		
		public ItemPanel(Context context, InventoryItem inventoryItem, int position) {
			super(context);
			this.inventoryItem = inventoryItem;
			this.position = position;
		}
	} 

	/**
	 * Marks only the given panel as selected, comparing by identity, and clears the flag on all
	 * others. It is reached only from a row touch, so the adapter already exists.
	 */
	void setItemSelected(ItemPanel item) {
		// Captures the top visible row before refreshing, so the setSelection call below keeps the
		// list from jumping after the data set changes.
		int itemAtTop = gridView.getFirstVisiblePosition();
		int len = itemList.size();

		for (int i = 0; i < len; i++) {
			ItemPanel panel = (ItemPanel) itemList.get(i);
			if (panel == item)   	  		
				panel.selected = true;
			else
				panel.selected = false;
		}

		gridViewAdapter.notifyDataSetChanged();

		gridView.invalidateViews();
		gridView.setSelection(itemAtTop);
	} 
 
	/**
	 * Replaces the rows with new panels built from the given InventoryItems and then redraws the
	 * screen. Passing null clears the list and shows an empty grid.
	 */
	public void setItems(Vector items) {

		if (items != null) {

			// A new list each time, so panels from an earlier call, with their selection state,
			// are not reused.
			itemList = new Vector<ItemPanel>();

			int len = items.size();

			for (int i = 0; i < len; i++) {

				// Each panel keeps its index i, which later selects the row for deletion and is
				// compared in getView.
				final ItemPanel panel = new ItemPanel(program.getContext(), (InventoryItem) items.get(i), i);

				panel.setOnTouchListener(new OnTouchListener() {

					// Runs for every touch event on the row; selection is updated each time, but
					// actions happen only on ACTION_DOWN.
					public boolean onTouch(View arg0, MotionEvent event) {

						setItemSelected((ItemPanel) arg0);

						// The row is split into three zones by the x position within the panel.
						// With viewWide 972 the left zone ends at 145.8 and the right zone starts
						// at 826.2 pixels.
						if (event.getAction()==MotionEvent.ACTION_DOWN) {

							ItemPanel thisPanel = (ItemPanel) arg0;
							thisPanel.playSoundEffect(SoundEffectConstants.CLICK);
							float touchX = event.getX();
							double xLeft = viewWide * 0.15;
							double xRight = viewWide * 0.85;

							// Left 15%: asks to delete this row unless a delete dialog is already
							// pending.
							if (touchX <= xLeft) {
								if (! deleteInProgress)
									confirmDelete(thisPanel.position);
							}
							else
							if (touchX >= xRight) {
								// Right 15%: opens the item for editing by its code, with the same
								// arguments the row's edit icon uses.
								program.getItemForReceipt(thisPanel.inventoryItem.code, false, true);
							} else {
								// Middle area: only rows whose code matched no item react, with a
								// message whose wording depends on whether an accounting link is
								// configured.
								if (thisPanel.inventoryItem.item == null) {
									String message = "Item: " + thisPanel.inventoryItem.code;
									
									if (program.hasAccounting()) 
										message += " does not exist. Please correct or remove Item Receipt before sending to Accounting.";
									else
										message += " does not exist. Please correct or remove Item Receipt before sending to Inventory.";
									
									program.showExceptionDialog(program.getLiteral(message));
								}
							}
						}
						// Returning true consumes every touch event on the row, so the grid's own
						// click handling does not receive it.
						return true;
					}
				});

				panel.setOrientation(LinearLayout.HORIZONTAL);
				// Rows are narrower than the panel by the grid's left and right padding; with 972
				// and border 9 each row is 954 pixels wide.
				panel.setLayoutParams(new AbsListView.LayoutParams(viewWide - (border * 2), LayoutParams.WRAP_CONTENT));
				panel.setPadding(0, 5, 0, 5);
				itemList.add(panel);
			}
		} else {
			itemList = null;
		}
		
		// A fresh list ends any pending delete state and drops the saved scroll position, so show
		// starts at the top.
		deleteInProgress = false; 
		lastScrollPosition = -1;
		
		this.show();
	}

	/**
	 * Asks the host to remove the receipt line at index; an index at or past the end, or a row
	 * without an item, does nothing. deleteInProgress is not cleared here.
	 */
	public void deleteItem(int index) {
		if (itemList != null && itemList.size() > index) {
			ItemPanel thisPanel = ((ItemPanel) itemList.get(index));
			if (thisPanel.inventoryItem != null)
				program.removeItemReceiving(thisPanel.inventoryItem);
		}
	}

	/**
	 * Opens a Yes/No dialog for deleting the row at index and raises deleteInProgress first, so
	 * further taps are ignored while it is showing.
	 */
	public void confirmDelete(int index) {
		deleteInProgress = true;
		final int itemIndex = index;
		
		String  itemDesc  = ""; 

		// Names the row by item description, or by code when the item is unknown; an index out of
		// range leaves the name empty.
		if (itemList != null && itemList.size() > index){
			ItemPanel thisPanel = ((ItemPanel) itemList.get(index));
			if (thisPanel.inventoryItem.item != null)
				itemDesc = thisPanel.inventoryItem.item.description;
			else
				itemDesc = thisPanel.inventoryItem.code;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(program.getContext());
		// The whole sentence, description included, is passed to getLiteral as a single key.
		builder.setTitle(program.getLiteral("Are you sure you want to delete " + itemDesc + "?"));
		builder.setPositiveButton(program.getLiteral("Yes"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)  {
				deleteItem(itemIndex);
			}
		});
		
		builder.setNegativeButton(program.getLiteral("No"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				deleteInProgress = false;
			}
		});
		
		AlertDialog alertDialog = builder.create();
		// The dialog cannot be dismissed with back or an outside tap, so it closes only through
		// Yes or No.
		alertDialog.setCancelable(false);   
		alertDialog.show();
	}

	/**
	 * Serves the prebuilt ItemPanel rows from itemList to the grid and fills each row with delete
	 * icon, description, count and edit icon.
	 */
	public class ItemsAdapter  extends BaseAdapter {

		private Context context;
		private Vector items = null;

		public ItemsAdapter(Context c, Vector items) {
			context = c;
			this.items = items;
		}

		// ---returns the number of item rows---
		public int getCount() {
			// A null list counts as zero rows.
			return items == null ? 0 : items.size();
		}

		/**
		 * getItem and getItemId return fixed placeholder values; rows are looked up from the
		 * adapter's list by position instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Even positions use the background colour and odd ones the stripe colour, so position 3
		 * is striped; a selected row overrides both with the selection colour.
		 */
		public void setBackgroundColor(ItemPanel view, int position){
			if (position % 2 == 0)
				view.setBackgroundColor(backgroundColor);
			else
				view.setBackgroundColor(stripeColor);

			if (view.selected)
				view.setBackgroundColor(selectedColor);

			view.setFocusable(false);
		}

		/**
		 * An unknown item is always shown in red, even when selected; otherwise the selected or
		 * normal text colour applies.
		 */
		public void setTextColor(TextView textView, int position){
			ItemPanel thisRow = ((ItemPanel) items.get(position));

			if (thisRow.inventoryItem.item == null) 
				textView.setTextColor(Color.RED);
			else {
				if (thisRow.selected)
					textView.setTextColor(selectedTextColor);
				else
					textView.setTextColor(textColor);
			}
		}
		/**
		 * Same colouring rule as the row background, but for a child view, reading the selection
		 * from the panel stored at that position.
		 */
		public void setRowColor(View view, int position){
			if (position % 2 == 0)
				view.setBackgroundColor(backgroundColor);
			else
				view.setBackgroundColor(stripeColor);

			ItemPanel thisRow = ((ItemPanel) items.get(position));

			if (thisRow.selected)
				view.setBackgroundColor(selectedColor);

			view.setFocusable(false);
		}

		/**
		 * Rows are not recycled across positions: each position always returns its own panel from
		 * the list, rebuilt with new children unless it is already the reused view.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			ItemPanel currentView;

			if (convertView != null) {
				currentView = (ItemPanel) convertView;
				
				// A reused view that is already this position's panel keeps its children and only
				// gets its colours refreshed, which is how selection changes show without
				// rebuilding.
				if (currentView.position == position)  {
					setBackgroundColor(currentView, position);
					setRowColor(currentView.editicon, position); 
					return currentView;
				} else 
					currentView = (ItemPanel) items.get(position);
			} else  
				currentView = (ItemPanel) items.get(position);
				
			// Clears old children so rebuilding the same panel never adds a second set of icons
			// and texts.
			currentView.removeAllViews();

			setBackgroundColor(currentView, position);

			// this is how you pass things to button listeners.
			final int index = position;

			// Delete icon on the left; its click opens the same confirmation as a touch in the
			// row's left zone and is blocked while a delete is pending.
			ImageView deleteIcon = new ImageView( program.getContext() );
			Drawable xicon = program.getActivity().getResources().getDrawable(R.drawable.rowdelete);
			deleteIcon.setImageDrawable(xicon);
			deleteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			setRowColor(deleteIcon, currentView.position);

			deleteIcon.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View arg0) {
					if (! deleteInProgress)
						confirmDelete(index);
				}
			});

			TextView nameView = new 
					TextView(context);
			LinearLayout.LayoutParams nameViewParams =
					new LinearLayout.LayoutParams((viewWide / 8) * 5,
							LayoutParams.WRAP_CONTENT);
			nameViewParams.weight = 1f;
			nameViewParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
			nameViewParams.setMargins(border * 2, 0, 0, 0);

			nameView.setTextSize(fontSize);
			setTextColor(nameView, position);

			nameView.setTypeface(typeface);

			nameView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			if (currentView.inventoryItem.item != null)
				nameView.setText(currentView.inventoryItem.item.description.trim());
			else
				nameView.setText(program.getLiteral("Item Not Found"));

			// Counts show as whole numbers with no grouping, so 3 shows as 3; with partial
			// quantities there are two to four decimals, so 3 shows as 3.00 and 2.125 as 2.125.
			DecimalFormat decimal = new DecimalFormat("####0;-####0");

			if (allowPartialQuantity)
				decimal = new DecimalFormat("####0.00##;-####0.00##"); 

			TextView countView = new 
					TextView(context);
			LinearLayout.LayoutParams countViewParams =
					new LinearLayout.LayoutParams((viewWide / 8) * 2,
							LayoutParams.WRAP_CONTENT);
			countViewParams.weight = 1f;
			countViewParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
			// The right margin reserves one eighth of the width plus two borders next to the count
			// for the edit icon.
			countViewParams.setMargins(0, 0, ((viewWide / 8) + (border * 2)), 0);

			countView.setTextSize(fontSize);
			setTextColor(countView, position);

			countView.setTypeface(typeface);

			countView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT); 
			countView.setText(decimal.format(currentView.inventoryItem.count));
			
			LinearLayout.LayoutParams deleteIconLeftParams =
					new LinearLayout.LayoutParams(iconSize, iconSize);
			deleteIconLeftParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			deleteIconLeftParams.setMargins(0, 2, 0, 0);
			
			LinearLayout.LayoutParams editIconRightParams =
					new LinearLayout.LayoutParams(iconSize, iconSize);
			editIconRightParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			editIconRightParams.setMargins(0, 2, 0, 0);
			
			// Copied into a final local so the edit icon's click listener can use the code.
			final String selectedItem = currentView.inventoryItem.code; 
			
			// A new edit icon is created on each rebuild and stored on the panel so a later reuse
			// of the same position can recolour it.
			currentView.editicon = new ImageView( program.getContext() );
			Drawable icon = program.getActivity().getResources().getDrawable(R.drawable.edit2);			
			currentView.editicon.setImageDrawable(icon);
			currentView.editicon.setScaleType(ImageView.ScaleType.FIT_XY);
			setRowColor(currentView.editicon, currentView.position);
			
			currentView.editicon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					program.getItemForReceipt(selectedItem, false, true);
				}
			});
			
			// Children are added left to right in the order delete icon, description, count, edit
			// icon.
			currentView.addView(deleteIcon, deleteIconLeftParams);
			currentView.addView(nameView, nameViewParams);
			currentView.addView(countView, countViewParams);	
			currentView.addView(currentView.editicon, editIconRightParams);
			
			return currentView;
		}
	}
	
}
