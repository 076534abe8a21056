/*
 * Shows a review list of counted inventory adjustments for the current session and lets the user
 * delete or edit rows, start a new item count, or send all counts onward. initialize() must run
 * first: it reads the size, font and colour properties, works out pixel sizes from screen
 * percentages and adds a hidden full-size frame to the program. setItems() wraps each
 * InventoryItem in an ItemPanel row, then calls show(), which rebuilds the heading, the column
 * headers, the one-column grid and the button panel inside that frame. Row touches, the row icons
 * and the dialogs hand their work to the shared AccuCount program object.
 */
package mobile.accucount;

import QuasaRen.InventoryItem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

public class ReviewAdjustmentsScreen 
{
	
	/**
	 * Owning program object; every context, literal, colour, image and navigation call on this
	 * screen goes through it.
	 */
	AccuCount program = null;

	/**
	 * Full-size frame created once by initialize() and added to the program; show() empties and
	 * refills it, and hide(), bringToFront() and isShowing() only toggle or read its visibility.
	 */
	FrameLayout main = null;
	RelativeLayout buttonPanel = null;
	LinearLayout mainPanel = null;
	LinearLayout headingView = null;
	LinearLayout headingLine1View = null;
	LinearLayout sessionView = null;
	LinearLayout gridHeader = null;
	GridView gridView = null;
	Button thisBackButton = null;
	Button newItemCountButton = null;
	Button sendToAccountingButton = null;
	
	ItemsAdapter gridViewAdapter;
	
	/**
	 * Holds ItemPanel rows, not raw InventoryItem objects; a panel's place in this vector matches
	 * its position field because setItems() builds both from the same loop index.
	 */
	Vector itemList = null;
	
	/**
	 * These four are percentages of the device screen read from the properties; initialize() turns
	 * them into the pixel values viewTop, viewLeft, viewWide and viewHigh.
	 */
	int top = 0;
	int left = 0;
	int width = 0;
	int height = 0;
	int viewWide = 0;
	int viewHigh = 0;
	int viewTop = 0;
	int viewLeft = 0;
	int fontSize = 20;
	int fontSmallSize;
	int fontLargeSize;
	boolean allowPartialQuantity = false;
	
	/**
	 * Derived in initialize(): border is 1% of the view width, column is one of three button
	 * slots, row is a tenth of the view height, and headingHigh is a twentieth.
	 */
	int border = 0;
	int column = 0;
	int row = 0;
	int headingHigh = 0;
	int iconSize = 0;
	
	Typeface typeface = null;
	Typeface typefaceBold = null;
	Typeface typefaceItalic = null;
		
	boolean portrait = true;
	
	int background = 0;
	int headingBackground = 0;
	int headingTextColor = 0;
	int selectedColor = Color.BLUE;
	int stripeColor = 0;
	int textColor = 0;
	int selectedTextColor = 0;
	
	/**
	 * First visible grid row, restored by show(); -1 means no position to restore.
	 */
	int lastScrollPosition = -1;
	
	/**
	 * Set when a delete confirmation opens so a second tap cannot open another; cleared by "No" or
	 * by the next setItems() call.
	 */
	boolean deleteInProgress = false;

	public ReviewAdjustmentsScreen(AccuCount program)
	{
		this.program = program;
	}
	
	/**
	 * Throws if initialize() has not yet created the frame.
	 */
	public void hide()
	{
		this.main.setVisibility(View.INVISIBLE);
	}
	
	public void bringToFront()
	{
		this.main.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads optional screen properties, derives every pixel size used by show(), and installs the
	 * hidden frame in the program. With a null table the percentages stay 0, so the view gets zero
	 * width and height, and the colours and typefaces are left unset.
	 */
	public void initialize(Hashtable screenProperties)
	{		
		this.mainPanel = new LinearLayout(this.program.getContext());
		String propertyValue = null;
		
		//determine dpi
		DisplayMetrics dm = new DisplayMetrics();
		// The DisplayMetrics filled here are read into densityDpi, but the sizes below come from
		// getDeviceScreenSize instead.
		this.program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int densityDpi = dm.densityDpi;
		
		if (screenProperties != null)
		{
			propertyValue = (String) screenProperties.get("Top");
			if (propertyValue != null && propertyValue.length() > 0)
				this.top = Integer.parseInt(propertyValue);
			
			propertyValue = (String) screenProperties.get("Left");
			if (propertyValue != null && propertyValue.length() > 0)
				this.left = Integer.parseInt(propertyValue);
			
			propertyValue = (String) screenProperties.get("Width");
			if (propertyValue != null && propertyValue.length() > 0)
				this.width = Integer.parseInt(propertyValue);
			
			propertyValue = (String) screenProperties.get("Height");
			if (propertyValue != null && propertyValue.length() > 0)
				this.height = Integer.parseInt(propertyValue);
			
			// Any value other than "Landscape", including a missing one, keeps portrait layout.
			propertyValue = (String) screenProperties.get("Orientation");
			
			if (propertyValue != null && propertyValue.compareToIgnoreCase("Landscape") == 0)
				this.portrait = false;
			
			// A name beginning "android:" selects a built-in family, anything else a .ttf asset;
			// underscores in the property stand for spaces.
			String fontName = "android:arial";
			propertyValue = (String) screenProperties.get("FontName");
			if (propertyValue != null && propertyValue.length() > 0)
				fontName = propertyValue.replaceAll("_", " ");
			
			int fontStyle = Typeface.NORMAL;
			propertyValue = (String) screenProperties.get("FontStyle");
			// Unrecognised styles such as "Plain" leave the style NORMAL.
			if (propertyValue == null)
				propertyValue = "Plain";
				
			if (propertyValue.compareToIgnoreCase("BOLD") == 0)
				fontStyle = Typeface.BOLD;
			if (propertyValue.compareToIgnoreCase("ITALIC") == 0)
				fontStyle = Typeface.ITALIC;
			if (propertyValue.compareToIgnoreCase("BOLDITALIC") == 0)
				fontStyle = Typeface.BOLD_ITALIC;
			
			propertyValue = (String) screenProperties.get("FontSize");
			if (propertyValue != null && propertyValue.length() > 0)
			{
				// A value that is not numeric, or a missing key, gives the size 20.
				try
				{
					this.fontSize = Integer.parseInt(propertyValue);
				}
				catch (NumberFormatException ex)
				{
					fontSize = 20;
				}
			}
			
			// A missing key leaves this size at 0; only a value that fails to parse falls back to
			// 14.
			propertyValue = (String) screenProperties.get("FontSmallSize");
			if (propertyValue != null && propertyValue.length() > 0)
			{
				try
				{
					this.fontSmallSize = Integer.parseInt(propertyValue);
				}
				catch (NumberFormatException ex)
				{
					fontSmallSize = 14;
				}
			}

			// As above, a missing key gives 0 and an unparsable value gives 30.
			propertyValue = (String) screenProperties.get("FontLargeSize");
			if (propertyValue != null && propertyValue.length() > 0)
			{
				try
				{
					this.fontLargeSize = Integer.parseInt(propertyValue);
				}
				catch (NumberFormatException ex)
				{
					fontLargeSize = 30;
				} 
			}
			
			propertyValue = (String) screenProperties.get("AllowPartialQuantity");
			if (propertyValue != null && ! propertyValue.isEmpty())
			{
				try
				{
					// Boolean.parseBoolean accepts only "true" in any case; every other text gives
					// false without throwing.
					this.allowPartialQuantity = Boolean.parseBoolean(propertyValue);
				}
				catch (Exception ex)
				{
					allowPartialQuantity = false;
				}
			}
			
			// Colours are looked up by fixed style keys in the program and shared by the heading,
			// grid rows and striping.
			this.background = this.program.getBackgroundColor("SESSION_BACKGROUND");
			this.headingBackground = this.program.getBackgroundColor("SESSION_HEADING");
			this.headingTextColor = this.program.getTextColor("SESSION_HEADING");
			this.textColor = this.program.getTextColor("SESSION_ROW");
			this.stripeColor = this.program.getBackgroundColor("SESSION_STRIPE");
			this.selectedColor = this.program.getBackgroundColor("SESSION_SELECTED");
			this.selectedTextColor = this.program.getTextColor("SESSION_SELECTED");
			
			// The default "android:arial" becomes "arial" after the eight-character prefix is cut
			// off; only this branch fills the bold and italic typefaces.
			if (fontName.toLowerCase().contains("android:"))
			{
				fontName = fontName.substring(8);
				
				this.typeface = Typeface.create(fontName, fontStyle);
				this.typefaceBold = Typeface.create(fontName, Typeface.BOLD);
				this.typefaceItalic = Typeface.create(fontName, Typeface.ITALIC);
			}
			else
			{
				// The asset lookup uses the lowercased name plus ".ttf"; if it fails a toast is
				// shown and typeface stays null, so rows use the default font.
				fontName = fontName + ".ttf";
				try
				{
					this.typeface = Typeface.createFromAsset(this.program.getAssets(), fontName.toLowerCase());
				}
				catch (Exception ex)
				{
					//Font does not exist
					Toast.makeText(this.program.getContext(), "Font " + fontName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		Point screenSize = program.getDeviceScreenSize(this.portrait, true);
		int screenWide = screenSize.x;
		int screenHigh = screenSize.y;
		
		// Integer maths truncates before Math.round sees the value; for example width 100 on a
		// 1080-pixel screen gives 1080 * 100 / 100 = 1080.
		viewWide = Math.round(this.width * screenWide / 100);
		viewHigh = Math.round(this.height * screenHigh / 100);
		viewLeft = Math.round(this.left * screenWide / 100);
		viewTop = Math.round(this.top * screenHigh / 100);
		
		this.mainPanel.setOrientation(LinearLayout.VERTICAL);
		this.mainPanel.setBackgroundColor(this.background);
		
		// With viewWide 1080 and viewHigh 1920: border 10, column (1080 - 30) / 3 = 350, row 192,
		// headingHigh 96, iconSize 96 / 4 * 3 = 72.
		this.border = viewWide / 100;
		this.column = ((viewWide - this.border * 3) / 3);
		this.row = viewHigh / 10;
		this.headingHigh = viewHigh / 20;
		this.iconSize = ((headingHigh / 4)*3);
		
		this.main = new FrameLayout(this.program.getContext());
	
		// Returning false lets key events pass on to the activity rather than being consumed here.
		this.main.setOnKeyListener(new View.OnKeyListener()
		{
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                return false;
            }
        });
        
        this.mainPanel.setOnKeyListener(new View.OnKeyListener()
		{
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                return false;
            }
        });
        
        // Giving the panel a click listener makes it clickable, so taps on its empty areas are
        // consumed instead of reaching views beneath the frame.
        this.mainPanel.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
              	//ignore all clicks
            }
        });
        
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.viewWide, this.viewHigh);
		layoutParams.setMargins(this.viewLeft, this.viewTop, 0, 0);
		layoutParams.gravity = Gravity.TOP;
		
		// This white fill replaces the background colour set just above; the panel is a
		// placeholder that show() discards.
		this.mainPanel.setBackgroundColor(Color.WHITE);
		this.main.addView(this.mainPanel, layoutParams);
		
		//Keep the main view hidden until shown
		this.main.setVisibility(View.INVISIBLE);
		this.mainPanel.requestLayout();
		program.addView(this.main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

	}
	
	/**
	 * Rebuilds the whole view tree from scratch each time, so any change to items or properties
	 * only appears after another call. The vertical parts add up to the view height: two headings
	 * of headingHigh, a grid of row * 7 - 2 * border and a button panel of row * 2 + 2 * border;
	 * with viewHigh 1920 that is 96 + 96 + 1324 + 404 = 1920.
	 */
	public void show()
	{
		if (this.portrait)
			this.program.setPortrait();
		else
			this.program.setLandscape();
		
		// Removes the previous panel so repeated calls do not stack panels in the frame.
		this.main.removeAllViews();
		
		this.mainPanel = new LinearLayout(this.program.getContext());
		this.headingView = new LinearLayout(this.program.getContext());
		this.headingLine1View = new LinearLayout(this.program.getContext());
		this.sessionView = new LinearLayout(this.program.getContext());
		this.gridHeader = new LinearLayout(this.program.getContext());
		this.buttonPanel = new RelativeLayout(this.program.getContext());
		this.gridView = new GridView(this.program.getContext());		

		this.mainPanel.setBackgroundColor(this.background);
		this.gridView.setBackgroundColor(this.background);
		this.headingView.setBackgroundColor(this.headingBackground);
		this.gridHeader.setBackgroundColor(this.headingBackground);
		this.buttonPanel.setBackgroundColor(this.background);
		
		this.mainPanel.setOrientation(LinearLayout.VERTICAL);
		this.headingView.setOrientation(LinearLayout.VERTICAL);
		this.headingView.setGravity(Gravity.CENTER);
		this.headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
		this.headingLine1View.setGravity(Gravity.CENTER_VERTICAL);
		this.sessionView.setOrientation(LinearLayout.HORIZONTAL);
		this.sessionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		this.sessionView.setBackgroundColor(this.headingBackground);
		this.gridHeader.setOrientation(LinearLayout.HORIZONTAL);
		
		this.headingView.setFocusable(false);
		this.gridHeader.setFocusable(false);
		
		//pad the grid by the border width on all sides
		this.gridView.setPadding(this.border, this.border, this.border, this.border);
		
		// Read before the adapter is attached, and applied later with setSelection only when rows
		// exist.
		if (this.itemList != null)
			this.lastScrollPosition = this.gridView.getFirstVisiblePosition();
		else
			this.lastScrollPosition = -1;
		
		Drawable graphic = null;
		ImageView graphicView = null;
		
	    // The same edit graphic used on each row's edit icon is shown beside the session name in
	    // the heading.
	    graphic = this.program.getActivity().getResources().getDrawable(R.drawable.edit2);
	    
		graphicView = new ImageView(this.program.getContext());
		graphicView.setImageDrawable(graphic);
		graphicView.setScaleType(ScaleType.FIT_XY);
		graphicView.setBackgroundColor(this.headingBackground);
		
		TextView nameView = new TextView(this.program.getContext());
		nameView.setBackgroundColor(this.headingBackground);
		nameView.setGravity(Gravity.LEFT);
		nameView.setTextColor(this.headingTextColor);
		nameView.setText(this.program.getLiteral("Review"));
		nameView.setTextSize(this.fontSize);
		
		TextView sessionNameHeading = new TextView(this.program.getContext());
		sessionNameHeading.setBackgroundColor(this.headingBackground);
		sessionNameHeading.setGravity(Gravity.LEFT);
		sessionNameHeading.setTextColor(this.headingTextColor);
		sessionNameHeading.setTextSize(this.fontSize);
		sessionNameHeading.setSingleLine();
		
		TextView sessionName = new TextView(this.program.getContext());
		sessionName.setBackgroundColor(this.headingBackground);
		sessionName.setGravity(Gravity.RIGHT);
		sessionName.setTextColor(this.headingTextColor);
		// The session name is passed through getLiteral like the fixed captions.
		sessionName.setText(this.program.getLiteral(this.program.currentSession.name));
		sessionName.setTextSize(this.fontSize);
		
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.headingHigh);
		headerLayoutParams.gravity = Gravity.TOP;
		headerLayoutParams.setMargins(0, 0, 0, 0);
		
		LinearLayout.LayoutParams headerLine1LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLine1LayoutParams.gravity = Gravity.LEFT;
		headerLine1LayoutParams.setMargins(0, 0, 0, 0);
		
		// The title takes a third and the session block two thirds of the width, with weights 2
		// and 1 dividing any remaining space.
		LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(this.viewWide / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		nameLayoutParams.gravity = Gravity.LEFT;
		nameLayoutParams.setMargins(8, 0, 0, 0);
		nameLayoutParams.weight = 2;
		
		LinearLayout.LayoutParams sessionNameLayoutParams = new LinearLayout.LayoutParams(this.viewWide / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		sessionNameLayoutParams.gravity = Gravity.RIGHT;
		sessionNameLayoutParams.setMargins(0, 0, 8, 0);
		sessionNameLayoutParams.weight = 1;
		
		LinearLayout.LayoutParams sessionTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sessionTextLayoutParams.gravity = Gravity.RIGHT;
		sessionTextLayoutParams.setMargins(0, 0, 8, 0);

		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
		iconLayoutParams.gravity = Gravity.RIGHT| Gravity.CENTER_VERTICAL;
		iconLayoutParams.setMargins(0, 2, 0, 0);
		
		// viewWide / 8 * 4 gives each column header half the width, e.g. 1080 / 8 * 4 = 540.
		LinearLayout.LayoutParams nameHeadingLayoutParams = new LinearLayout.LayoutParams(this.viewWide / 8 * 4, this.headingHigh);
		nameHeadingLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
		nameHeadingLayoutParams.setMargins(this.border * 2, 0, 0, 0);
		
		LinearLayout.LayoutParams countHeadingLayoutParams = new LinearLayout.LayoutParams(this.viewWide / 8 * 4, this.headingHigh);
		countHeadingLayoutParams.gravity = Gravity.TOP;
		countHeadingLayoutParams.setMargins(0, 0, 0, 0);
		
		TextView nameHeading = new TextView(this.program.getContext());
		nameHeading.setBackgroundColor(this.headingBackground);
		nameHeading.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		nameHeading.setTextColor(this.headingTextColor);
		nameHeading.setText(this.program.getLiteral("Description"));
		nameHeading.setTextSize(this.fontSize);
		
		TextView countHeading = new TextView(this.program.getContext());
		countHeading.setBackgroundColor(this.headingBackground);
		countHeading.setGravity(Gravity.CENTER);
		countHeading.setTextColor(this.headingTextColor);
		countHeading.setPadding(0, 0, 0, 0);
		countHeading.setText(this.program.getLiteral("Count"));
		countHeading.setTextSize(this.fontSize);
		
		this.headingLine1View.addView(nameView, nameLayoutParams);
		this.sessionView.addView(graphicView, iconLayoutParams);
		this.sessionView.addView(sessionNameHeading, sessionTextLayoutParams);
		this.sessionView.addView(sessionName, sessionTextLayoutParams);
		this.headingLine1View.addView(this.sessionView, sessionNameLayoutParams);
		this.headingView.addView(this.headingLine1View, headerLine1LayoutParams);
		
		this.mainPanel.addView(this.headingView, headerLayoutParams);
		
		this.gridHeader.addView(nameHeading, nameHeadingLayoutParams);
		this.gridHeader.addView(countHeading, countHeadingLayoutParams);
		
		this.mainPanel.addView(this.gridHeader, headerLayoutParams);
		
		//********************************************************
		//Add the Back Button
		//********************************************************
		this.thisBackButton = new Button(this.program.getContext());
		// The button face, including its caption, is a generated drawable sized to one column by
		// one row; the Button itself gets no text.
		Drawable inactiveGraphic = this.program.getGraphicImage("UNSELECTED_BUTTON", this.column, this.row, this.program.getLiteral("Back"));
		Drawable activeGraphic = this.program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", inactiveGraphic, true);
		
		//set images
		StateListDrawable backgroundGraphic = new StateListDrawable();
		// StateListDrawable matches states in the order added, so pressed must come before the
		// empty fallback state.
		backgroundGraphic.addState(new int[] {android.R.attr.state_pressed}, activeGraphic);
		backgroundGraphic.addState(new int[] {android.R.attr.state_focused}, inactiveGraphic);
		backgroundGraphic.addState(new int[] { }, inactiveGraphic);
		
		this.thisBackButton.setBackgroundDrawable(backgroundGraphic);
		
		// Fixed ids let the other buttons anchor to this one with RIGHT_OF and BELOW rules.
		this.thisBackButton.setId(953);
		this.thisBackButton.setPadding(0, 0, 0, 0);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(this.column, this.row);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.setMargins(0, this.border, this.border / 2, this.border);
		
		this.thisBackButton.setLayoutParams(params1);
		this.buttonPanel.addView(this.thisBackButton);
			
		this.thisBackButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				program.showPreviousScreen();
			}
		});
		this.thisBackButton.setFocusable(false);
		
		//********************************************************
		//Add the New Item Count Button
		//********************************************************
		this.newItemCountButton = new Button(this.program.getContext());
		Drawable mnuInactiveGraphic = this.program.getGraphicImage("UNSELECTED_BUTTON", this.column, this.row, this.program.getLiteral("New Item Count"));
		Drawable mnuActiveGraphic = this.program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", mnuInactiveGraphic, true);
		
		//set images
		StateListDrawable mnuBackgroundGraphic = new StateListDrawable();
		mnuBackgroundGraphic.addState(new int[] {android.R.attr.state_pressed}, mnuActiveGraphic);
		mnuBackgroundGraphic.addState(new int[] {android.R.attr.state_focused}, mnuInactiveGraphic);
		mnuBackgroundGraphic.addState(new int[] { }, mnuInactiveGraphic);
	
		this.newItemCountButton.setBackgroundDrawable(mnuBackgroundGraphic);
		
		this.newItemCountButton.setId(954);
		this.newItemCountButton.setPadding(0, 0, 0, 0);
		
		params1 = new RelativeLayout.LayoutParams(this.column, this.row);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.RIGHT_OF, this.thisBackButton.getId());
		// The left margin of one column plus two borders, on top of RIGHT_OF the Back button,
		// pushes this button past the middle slot toward the right.
		params1.setMargins(this.column + this.border * 2, this.border, 0, this.border);
		
		this.newItemCountButton.setLayoutParams(params1);
		this.buttonPanel.addView(this.newItemCountButton);
		
		this.newItemCountButton.setEnabled(true);							
		
		this.newItemCountButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				program.showSearchAdjustmentItemsScreen();
			}
		});
		
		this.newItemCountButton.setFocusable(false);
		
		//********************************************************
		//Add the Send to Accounting Button
		//********************************************************
		this.sendToAccountingButton = new Button(this.program.getContext());
		// The caption and later messages switch between Accounting and Inventory wording according
		// to hasAccounting().
		String lit = "";
		if (this.program.hasAccounting())
			lit = this.program.getLiteral("Send Counts To Accounting");
		else
			lit = this.program.getLiteral("Send Counts To Inventory");
		// The wide button spans all three columns plus three borders, e.g. 350 * 3 + 10 * 3 = 1080
		// for the sizes traced above.
		Drawable sendInactiveGraphic = this.program.getGraphicImage("SELECTED_BUTTON_WIDE", (this.column * 3) + (this.border * 3), this.row, this.program.getLiteral(lit));
		Drawable sendInactiveDisabledGraphic = this.program.getGraphicImage("UNSELECTED_BUTTON_WIDE", (this.column * 3) + (this.border * 3), this.row, this.program.getLiteral(lit));
		Drawable sendActiveGraphic = this.program.getPressedStateImage("SELECTED_BUTTON_DOWN_WIDE", sendInactiveDisabledGraphic, true);
		
		//set images
		StateListDrawable sendBackgroundGraphic = new StateListDrawable();
		sendBackgroundGraphic.addState(new int[] {android.R.attr.state_pressed}, sendActiveGraphic);
		sendBackgroundGraphic.addState(new int[] {android.R.attr.state_focused}, sendInactiveGraphic);
		// With the button enabled, the enabled entry matches before the checkable entry, so the
		// checkable entry only comes into play for a disabled, non-checkable button.
		sendBackgroundGraphic.addState(new int[] {android.R.attr.state_enabled}, sendInactiveGraphic);
		sendBackgroundGraphic.addState(new int[] {-android.R.attr.state_checkable}, sendActiveGraphic);
		sendBackgroundGraphic.addState(new int[] { }, sendInactiveGraphic);
		
		this.sendToAccountingButton.setBackgroundDrawable(sendBackgroundGraphic);
		
		this.sendToAccountingButton.setId(956);
		this.sendToAccountingButton.setPadding(0, 0, 0, 0);
		
		params1 = new RelativeLayout.LayoutParams((this.column * 3) + (this.border * 3), this.row);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.BELOW, this.thisBackButton.getId());
		params1.setMargins(0, 0, 0, this.border);
		
		this.sendToAccountingButton.setLayoutParams(params1);
		this.buttonPanel.addView(this.sendToAccountingButton);
		
		this.sendToAccountingButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The button itself does no checks; confirmSend() validates the rows and asks
				// before exporting.
				confirmSend();
			}
		});
		
		this.sendToAccountingButton.setFocusable(false);
		
		// Seven rows of height minus the top and bottom padding added to the grid.
		LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(this.viewWide, (this.row * 7) - (this.border * 2));
		gridLayoutParams.gravity = Gravity.CENTER;
		
		this.mainPanel.addView(gridView, gridLayoutParams);
		
		this.gridView.setStretchMode(GridView.NO_STRETCH);
		this.gridView.setSmoothScrollbarEnabled(true);
		// A single column makes the GridView act as a list of full-width ItemPanel rows.
		this.gridView.setNumColumns(1);
		this.gridView.setHorizontalSpacing(5);
		this.gridView.setVerticalSpacing(2);
		this.gridView.setFocusable(false);
		
		// With no rows no adapter is attached, so the grid stays empty.
		if (this.itemList != null && this.itemList.size() > 0)
		{
			try
			{
				this.gridViewAdapter = new ItemsAdapter(this.program.getContext(), this.itemList);
				this.gridView.setAdapter(gridViewAdapter);
				
			}
			catch (Exception ex)
			{
				ex.getMessage();
			}
			
			
			if (this.lastScrollPosition > -1)
				this.gridView.setSelection(this.lastScrollPosition);	
		}

		this.thisBackButton.setFocusable(false);
		this.newItemCountButton.setFocusable(false);
		
		
		// Landscape hides and disables Back; the slot stays reserved because INVISIBLE still takes
		// part in layout.
		if (! this.portrait)
		{	
			this.thisBackButton.setEnabled(false);
			this.thisBackButton.setVisibility(View.INVISIBLE);
		}	
		
		LinearLayout.LayoutParams buttonPanelLayoutParams = new LinearLayout.LayoutParams(this.viewWide, (this.row * 2) + (this.border * 2));
		buttonPanelLayoutParams.gravity = Gravity.BOTTOM;
		buttonPanelLayoutParams.setMargins(0, 0, 0, 0);

		this.mainPanel.addView(buttonPanel, buttonPanelLayoutParams);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.viewWide, this.viewHigh);
		layoutParams.setMargins(this.viewLeft, this.viewTop, 0, 0);
		layoutParams.gravity = Gravity.TOP;
		
		this.main.addView(this.mainPanel, layoutParams);
		this.mainPanel.requestLayout();
		
		//Make the main view visible
		this.main.setVisibility(View.VISIBLE);
		
		// Raises the frame above sibling views in the program's container.
		this.main.bringToFront();
		this.main.invalidate();
	}
	
	/**
	 * Does nothing for an empty or missing list. If any row's item lookup is null, an error dialog
	 * is shown and no export is offered; otherwise a non-cancelable Yes/No dialog asks before
	 * calling requestExportItemAdjustments() on the program.
	 */
	public void confirmSend()
	{
		if (itemList == null || itemList.size() == 0)
			return;

		ItemPanel item = null;
		int count = this.itemList.size();
		
		boolean allItemsExist = true;
		// Stops at the first row whose item is missing; one such row is enough to block the send.
		for (int i=0; i < count; i++)
		{
			item = (ItemPanel) this.itemList.get(i);
			if (item.inventoryitem.item == null)
			{
				allItemsExist = false;
				break;
			}
		}
		
		if (! allItemsExist)
		{
			String message = "";
			if (this.program.hasAccounting())
				message = "There are items in this session that no longer exist." + " Unable to send these Adjustment(s) to Accounting.";
			else
				message = "There are items in this session that no longer exist." + " Unable to send these Adjustment(s) to Inventory.";
			
			this.program.showExceptionDialog(this.program.getLiteral(message));
			return;

		}
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.program.getContext());
		if (this.program.hasAccounting())
			alert.setTitle(this.program.getLiteral("Are you sure you want to send adjustments to Accounting?"));
		else
			alert.setTitle(this.program.getLiteral("Are you sure you want to send adjustments to Inventory?"));
		
		alert.setPositiveButton(this.program.getLiteral("Yes"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				program.requestExportItemAdjustments();
			}
		});
		alert.setNegativeButton(this.program.getLiteral("No"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});
		AlertDialog dialog = alert.create();
        // Not cancelable, so back or an outside tap cannot dismiss it; only Yes or No close it.
        dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * False before initialize() because the frame does not exist yet.
	 */
	public boolean isShowing()
	{
		if (this.main != null &&
				this.main.getVisibility() == View.VISIBLE)
			return true;
		else
			return false;
	}
	
	//********************************************************************
	//Adapter for the items grid
	//********************************************************************
	public class ItemsAdapter extends BaseAdapter
	{
		/**
		 * Rows come from the shared vector of ItemPanel objects, which the adapter hands back as
		 * the row views themselves.
		 */
		private Context context;
		private Vector items = null;
		
		public ItemsAdapter(Context context, Vector items)
		{
			this.context = context;
			this.items = items;
		}

		/**
		 * No item object is exposed; rows are supplied only through getCount() and getView().
		 */
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		public int getCount()
		{
			int count = 0;
			if (this.items == null)
				count = 0;
			else
				count = this.items.size();

			return count;
		}



		/**
		 * Even indexes use the background colour and odd ones the stripe colour, so index 3
		 * unselected gets the stripe; a selected row takes the selected colour regardless of
		 * index.
		 */
		public void setBackgroundColor(ItemPanel item, int index)
		{
			if (index % 2 == 0)
				item.setBackgroundColor(background);
			else
				item.setBackgroundColor(stripeColor);

			if (item.selected)
				item.setBackgroundColor(selectedColor);

			item.setFocusable(false);
		}

		/**
		 * A row whose item lookup failed is always red, even when selected.
		 */
		public void setTextColor(TextView view, int index)
		{

			ItemPanel item = (ItemPanel) this.items.get(index);
			if (item.inventoryitem.item == null)// not found
				view.setTextColor(Color.RED);
			else if (item.selected)
				view.setTextColor(selectedTextColor);
			else
				view.setTextColor(textColor);
		}

		/**
		 * Applies the same striping and selection colour to a child view so the icons blend with
		 * their row.
		 */
		public void setRowColor(View view, int index)
		{
			int backColor = 0;
			if (index % 2 == 0)
				backColor = background;
			else
				backColor = stripeColor;

			if (((ItemPanel) this.items.get(index)).selected)
				view.setBackgroundColor(selectedColor);
			else
				view.setBackgroundColor(backColor);

			view.setFocusable(false);
		}

		// build or refresh the item panel for each row referenced by the Adapter
	   	public View getView(int index, View view, ViewGroup parent)
	   	{	   		
	   		ItemPanel item = null;
	   		if (view != null)// already an existing view
	   		{
	   			// recycle existing view
	   			item = (ItemPanel) view;
	   			if (item.position == index)
	   			{
	   				//use current line, this is the correct panel for it
	   				//just need to update properties for existing panel
	   				setBackgroundColor(item, index);
	   				setRowColor(item.deleteIcon, index);
	   				setRowColor(item.editicon, index);
	   				setTextColor(item.nameView, index);
	   				setTextColor(item.countView, index);
	   				
	   				return item;
	   			}
	   			else
	   				item = (ItemPanel) this.items.get(index);
	   			
	   		}
	   		else
	   			item = (ItemPanel) this.items.get(index);


	   		// otherwise rebuild the item panel
	   		
	   		item.removeAllViews();
	   		
	   		setBackgroundColor(item, index);
	   		
	   		// New icon and text views are built on every rebuild; the earlier children were
	   		// removed just above.
	   		item.deleteIcon = new ImageView(program.getContext());
	   		Drawable deleteIconDrawable = program.getActivity().getResources().getDrawable(R.drawable.rowdelete);
	   		item.deleteIcon.setImageDrawable(deleteIconDrawable);
	   		item.deleteIcon.setScaleType(ScaleType.FIT_XY);
	   		setRowColor(item.deleteIcon, item.position);
	   		
	   		item.deleteIcon.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The flag stops a second confirmation while one is open.
					if (! deleteInProgress)// prevent double calls to delete
						confirmDelete(index);
				}
			});
	   		
			item.nameView = new TextView(context);
			// Name takes five eighths and count two eighths of the width, with a right margin of
			// one eighth plus two borders; for viewWide 1080 that is 675, 270 and 135 + 20.
			LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(viewWide / 8 * 5, ViewGroup.LayoutParams.WRAP_CONTENT);
			nameLayoutParams.weight = 1;
			nameLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			nameLayoutParams.setMargins(border * 2, 0, 0, 0);
			item.nameView.setTextSize(fontSize);
			setTextColor(item.nameView, index);
			item.nameView.setTypeface(typeface);
			
			item.nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			String itemName = "";
			// Rows whose item lookup failed show a placeholder caption instead of a description.
			if (item.inventoryitem.item != null)
				itemName = item.inventoryitem.item.description.trim();
			else
				itemName = program.getLiteral("Item Not Found");
			item.nameView.setText(itemName);
			
			// Whole-number format by default, e.g. 12 shows as "12"; with partial quantities at
			// least two and up to four decimals, e.g. 2.5 shows as "2.50".
			DecimalFormat qtyFormat = new DecimalFormat("####0;-####0");
			if (allowPartialQuantity)
				qtyFormat = new DecimalFormat("####0.00##;-####0.00##");
			
			item.countView = new TextView(context);
			LinearLayout.LayoutParams countLayoutParams = new LinearLayout.LayoutParams(viewWide / 8 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
			countLayoutParams.weight = 1;
			countLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			countLayoutParams.setMargins(0, 0, viewWide / 8 + (border * 2), 0);
			item.countView.setTextSize(fontSize);
			setTextColor(item.countView, index);
			item.countView.setTypeface(typeface);
			
			item.countView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			item.countView.setText(qtyFormat.format(item.inventoryitem.count));
			
			LinearLayout.LayoutParams deleteIconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			deleteIconLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			deleteIconLayoutParams.setMargins(0, 2, 0, 0);
			
			LinearLayout.LayoutParams editIconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			editIconLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			editIconLayoutParams.setMargins(0, 2, 0, 0);
			
			// The code is captured now so the edit click refers to this row's item.
			final String barCode = item.inventoryitem.code;
			item.editicon = new ImageView(program.getContext());
	   		Drawable editIconDrawable = program.getActivity().getResources().getDrawable(R.drawable.edit2);
	   		item.editicon.setImageDrawable(editIconDrawable);
	   		  		
	   		item.editicon.setScaleType(ScaleType.FIT_XY);

	   		setRowColor(item.editicon, item.position);
	   		
			item.editicon.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					program.getItemForCount(barCode, false);
				}
			});
			
			// Child order gives delete icon on the left, then name, count and edit icon on the
			// right, matching the touch zones set up in setItems().
			item.addView(item.deleteIcon, deleteIconLayoutParams);
			item.addView(item.nameView, nameLayoutParams);
			item.addView(item.countView, countLayoutParams);
			item.addView(item.editicon, editIconLayoutParams);

			return item;
	   	}
	}

	/**
	 * One grid row bound to one InventoryItem; position is its index in the list when setItems()
	 * built it, and the child view fields are filled by the adapter's getView().
	 */
	class ItemPanel extends LinearLayout
	{
		InventoryItem inventoryitem = null;
		boolean selected = false;
		int position = 0;
		ImageView editicon = null;
		ImageView deleteIcon = null;
		TextView nameView = null;
		TextView countView = null;
		
		public ItemPanel(Context context, InventoryItem ii, int position)
		{
			super(context);
			this.inventoryitem = ii;
			this.position = position;
		}		
		
	}
	
	/**
	 * Marks only the given panel as selected and clears every other, so at most one row is
	 * highlighted, then redraws the grid and scrolls back to the first visible row held before the
	 * redraw.
	 */
	void setItemSelected(ItemPanel comp)
	{	
		//hold current position
		int currentPosition = this.gridView.getFirstVisiblePosition();
		
		//highlight the selected panel
		
		//set color for all, rather than setting two
		ItemPanel item = null;
		int count = this.itemList.size();
		for (int i = 0; i < count; i++)
		{
			item = (ItemPanel) this.itemList.get(i);
			if (item == comp)
				item.selected = true;
			else
				item.selected = false;
		}
		
		this.gridViewAdapter.notifyDataSetChanged();
		this.gridView.invalidateViews();
		this.gridView.setSelection(currentPosition);
		
	}
	
	/**
	 * Builds one ItemPanel per InventoryItem, keeping the item's index as its position, then
	 * resets the delete flag and scroll position and calls show(), so this is the call that
	 * displays fresh data. A null vector leaves the list null and shows an empty grid.
	 */
	public void setItems(Vector items)
	{
		if (items != null)
		{
			this.itemList = new Vector();
			int count = items.size();
			for (int i = 0; i < count; i++)
			{
				ItemPanel item = new ItemPanel(this.program.getContext(), (InventoryItem) items.get(i), i);
				item.setOnTouchListener(new View.OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent event)
					{
						// A press in the left 15% of the width starts a delete and one in the
						// right 15% starts an edit; with viewWide 1000, touchX up to 150 deletes,
						// 850 or more edits, and anything between falls through to selection.
						if (event.getAction() == MotionEvent.ACTION_DOWN)
						{
							//play default sound if exists
							((ItemPanel)v).playSoundEffect(AudioManager.FX_KEY_CLICK);
							float touchX = event.getX();
							
							double leftEdge = viewWide * .15;
							double rightEdge = viewWide * .85;
							
							if (touchX <= leftEdge)// delete
							{
								if (! deleteInProgress)// prevent double calls
									confirmDelete(((ItemPanel) v).position);
								// Returning here skips selection, so icon taps do not move the
								// highlight.
								return true;
							}
							else if (touchX >= rightEdge)// edit
							{
								program.getItemForCount(((ItemPanel) v).inventoryitem.code, false);
								return true;
							}
							
							
							ItemPanel item = (ItemPanel) v;
							// A middle tap on a row with a missing item shows an error and still
							// selects the row.
							if (item.inventoryitem.item == null)
							{
								String err = "Item: " + item.inventoryitem.code;
								if (program.hasAccounting())
									err = err + " does not exist. Please correct before sending to Accounting.";
								else
									err = err + " does not exist. Please correct before sending to Inventory.";
								
								program.showExceptionDialog(program.getLiteral(err));
							}
						}
						
						//select
						setItemSelected((ItemPanel) v);
						// Returning true consumes the touch, so the grid does not handle row
						// clicks itself.
						return true;
					}
				});
				
				item.setOrientation(LinearLayout.HORIZONTAL);
				// Width is the view width minus the grid's padding on both sides, so rows fit
				// inside the padded grid.
				item.setLayoutParams(new AbsListView.LayoutParams(viewWide - (border * 2), ViewGroup.LayoutParams.WRAP_CONTENT));
				item.setPadding(0, 5, 0, 5);
				
				this.itemList.add(item);
			}
		}
		else
			this.itemList = null;
		
		this.deleteInProgress = false;
		this.lastScrollPosition = -1;
		this.show();
	}
	
	/**
	 * Hands the row's InventoryItem to the program for removal; this list and the delete flag are
	 * left unchanged, so the rows on screen only change when the program calls setItems() again.
	 */
	public void deleteItem(int position)
	{
		ItemPanel item = null;
		if (this.itemList != null && this.itemList.size() >= position)
		{
			item = (ItemPanel) this.itemList.get(position);
			if (item.inventoryitem != null)
			{
				program.removeInventoryItem(item.inventoryitem);
			}
		}
	}
	
	/**
	 * Sets the flag before anything else so taps that arrive while the dialog is built are
	 * ignored. "Yes" calls deleteItem() and leaves the flag set until the next setItems(); "No"
	 * clears it.
	 */
	public void confirmDelete(final int itemIndex)
	{
		this.deleteInProgress = true;// set flag to true to avoid dual calls
		
		String itemName = "";
		if (this.itemList != null && this.itemList.size() >= itemIndex)
		{
			ItemPanel item = (ItemPanel) this.itemList.get(itemIndex);
			// The prompt names the item by description, or by its code when the lookup failed.
			if (item.inventoryitem.item != null)
				itemName = item.inventoryitem.item.description;
			else
				itemName = item.inventoryitem.code;
		}
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.program.getContext());
		alert.setTitle(this.program.getLiteral("Are you sure you want to delete") + " " + itemName + "?");
		alert.setPositiveButton(this.program.getLiteral("Yes"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				deleteItem(itemIndex);
			}
		});
		alert.setNegativeButton(this.program.getLiteral("No"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
				deleteInProgress = false;
			}
		});
		AlertDialog dialog = alert.create();
        // Not cancelable, so the dialog cannot be dismissed without choosing, which keeps the
        // delete flag from staying set.
        dialog.setCancelable(false);
		dialog.show();
	}

}
