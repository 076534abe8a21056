/*
 * Shows the items of one adjustment session as a single-column list of description and count rows,
 * and lets the user resend that session's adjustments. initialize must run first: it reads
 * position, size, font and color settings from a Hashtable, converts percentages to pixels and
 * adds a hidden full-screen frame to the program. Each show call stores the session in a static
 * field, wraps its items in fresh ItemPanel rows through setItems, rebuilds the whole view tree
 * and makes it visible. Touching a row selects it, and the send button goes through confirmSend,
 * which refuses to export while any row lacks its underlying item. ItemsAdapter hands the prebuilt
 * ItemPanel rows to the grid and fills in their text.
 */
package mobile.accucount;

import QuasaRen.AdjustmentSession;
import QuasaRen.InventoryItem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Owns every view of the screen; hide, bringToFront and isShowing all act on the frame created by
 * initialize.
 */
public class ResendAdjustmentsScreen
{
	AccuCount program = null;

	/**
	 * Full-screen outer frame added to the program; mainPanel sits inside it at the computed
	 * offset.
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
    Button sendToAccountingButton = null;
    /**
     * ItemPanel row views built by setItems, in the same order as the session's items; the adapter
     * reads this same Vector.
     */
    Vector itemList = null;
    ItemsAdapter gridViewAdapter;

	/**
	 * Position and size of the panel as whole percentages of the screen, read from the settings in
	 * initialize.
	 */
	int top = 0;
	int left = 0;
	int width = 0;
	int height = 0;
	/**
	 * Pixel equivalents of top, left, width and height, derived in initialize.
	 */
	int viewWide = 0;
	int viewHigh = 0;
	int viewTop = 0;
	int viewLeft = 0;
	/**
	 * Layout units derived from viewWide and viewHigh; every button, header and grid size below is
	 * built from them.
	 */
	int border = 0;
	int column = 0;
	int row = 0;
	int headingHigh = 0;
	int iconSize = 0;
	int fontSize = 20;
	int fontSmallSize;
	int fontLargeSize;

    Typeface typeface = null;
    Typeface typefaceBold = null;
    Typeface typefaceItalic = null;
    
    boolean portrait = true;
    boolean allowPartialQuantity = false;
    
    int background = 0;
    int headingBackground = 0;
    int headingTextColor = 0;
    int selectedColor = Color.BLUE;
    int stripeColor = 0;
    int textColor = 0;
    int selectedTextColor = 0;
	int lastScrollPosition = -1;
	
	/**
	 * Static, so it is shared by all instances; the confirmation dialog's Yes handler reads it
	 * rather than a parameter.
	 */
	static AdjustmentSession resendSession = null;

    public ResendAdjustmentsScreen(AccuCount program)
	{
		this.program = program;
	}

    /**
     * Calling this or bringToFront before initialize throws NullPointerException, because main is
     * still null.
     */
    public void hide()
    {
        main.setVisibility(View.INVISIBLE);
     }

    public void bringToFront()
    {
        main.setVisibility(View.VISIBLE);
    }

    /**
     * When data is null the whole settings block is skipped, so width and height stay 0 and the
     * panel has no size.
     */
    public void initialize(Hashtable data)
    {
        mainPanel = new LinearLayout(program.getContext());

		DisplayMetrics metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);	
		int fontDpi = metrics.densityDpi;

        if(data != null)
        {
            // Unlike the font sizes, these four values are parsed with no fallback, so a
            // non-numeric value throws NumberFormatException out of initialize.
            String value = (String)data.get("Top");
            if(value != null && value.length() > 0)
            {
                top = Integer.parseInt(value);
            }

            value = (String)data.get("Left");
            if(value != null && value.length() > 0)
            {
                left = Integer.parseInt(value);
            }

            value = (String)data.get("Width");
            if(value != null && value.length() > 0)
            {
                width = Integer.parseInt(value);
            }

            value = (String)data.get("Height");
            if(value != null && value.length() > 0)
            {
                height = Integer.parseInt(value);
            }

            // Any value other than "Landscape" (any case), including a missing one, keeps portrait
            // mode.
            value = (String)data.get("Orientation");
            if(value != null && value.compareToIgnoreCase("Landscape") == 0)
                portrait = false;

            // Underscores become spaces; with no name the "android:" branch below picks a system
            // font.
            String fontName = (String)data.get("FontName");
            if(fontName != null && fontName.length() > 0)
                fontName = fontName.replaceAll("_", " ");
            else
                fontName = "android:arial";

            String fontStyle = (String)data.get("FontStyle");

            // An unparseable size falls back to a default, and a missing one keeps the default of
            // 20.
            value = (String)data.get("FontSize");
            if(value != null && value.length() > 0)
            {
                try
                {
                    fontSize = Integer.parseInt(value);
                }
                catch(NumberFormatException e)
                {
                    fontSize = 20;
                }
            }

            // An unparseable value falls back to 14 here and to 30 for the large size; a missing
            // value leaves the field at 0.
            value = (String)data.get("FontSmallSize");
            if(value != null && value.length() > 0)
            {
                try
                {
                    fontSmallSize = Integer.parseInt(value);
                }
                catch(NumberFormatException e)
                {
                    fontSmallSize = 14;
                }
            }

            value = (String)data.get("FontLargeSize");
            if(value != null && value.length() > 0)
            {
                try
                {
                    fontLargeSize = Integer.parseInt(value);
                }
                catch(NumberFormatException e)
                {
                    fontLargeSize = 30;
                }
            }

			// Boolean.parseBoolean yields true only for "true" in any case, so any other text
			// keeps counts shown as whole numbers.
			value = (String)data.get("AllowPartialQuantity");
			if(value != null && !value.isEmpty())
			{
				try
				{
					allowPartialQuantity = Boolean.parseBoolean(value);
				}
				catch(Exception e)
				{
					allowPartialQuantity = false;
				}
			}
			
			// Colors are looked up from the program by role name and reused by show and by the
			// adapter's row coloring.
			background = program.getBackgroundColor("SESSION_BACKGROUND");
			headingBackground = program.getBackgroundColor("SESSION_HEADING");
			headingTextColor = program.getTextColor("SESSION_HEADING");
			textColor = program.getTextColor("SESSION_ROW");
			stripeColor = program.getBackgroundColor("SESSION_STRIPE");
			selectedColor = program.getBackgroundColor("SESSION_SELECTED");
			selectedTextColor =  program.getTextColor("SESSION_SELECTED");

			// An unrecognised or missing style stays Typeface.NORMAL; the three tests cannot match
			// together, so their order does not matter.
			int style = Typeface.NORMAL;
			if(fontStyle == null)
				fontStyle = "Plain";
			if(fontStyle.compareToIgnoreCase("BOLD") == 0)
				style = Typeface.BOLD;
			if(fontStyle.compareToIgnoreCase("ITALIC") == 0)
				style = Typeface.ITALIC;
			if(fontStyle.compareToIgnoreCase("BOLDITALIC") == 0)
				style = Typeface.BOLD_ITALIC;

			// substring(8) drops the eight characters of "android:", so "android:arial" creates
			// the "arial" family. Only this branch builds the bold and italic variants.
			if(fontName.toLowerCase().contains("android:"))
			{
				String androidFontName = fontName.substring(8);
				typeface = Typeface.create(androidFontName, style);
				typefaceBold = Typeface.create(androidFontName, Typeface.BOLD);
				typefaceItalic = Typeface.create(androidFontName, Typeface.ITALIC);
			}
			else
			{
				// "My Font" becomes the asset name "my font.ttf"; if it cannot be loaded, a toast
				// is shown and typeface stays null.
				fontName = fontName + ".ttf";
				try
				{
					typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
				}
				catch(Exception ex)
				{
					Toast.makeText(program.getContext(), "Font " + fontName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
				}
			}			
		}		

		Point devicePoint = program.getDeviceScreenSize(portrait, true);
		int screenWide = devicePoint.x;
		int screenHigh = devicePoint.y;
    	// Integer arithmetic truncates before Math.round: width 90 on a 1080-pixel-wide screen
    	// gives 90 * 1080 / 100 = 972.
    	viewWide = Math.round(( width * screenWide / 100));
    	viewHigh = Math.round(( height * screenHigh /100));
    	viewLeft = Math.round((left * screenWide / 100));
    	viewTop = Math.round((top * screenHigh / 100));

        mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(background);

		// With viewWide 972 and viewHigh 1500: border 9, column (972 - 27) / 3 = 315, row 150,
		// headingHigh 75, iconSize (75 / 4) * 3 = 54.
		border = viewWide / 100;
		column = (viewWide - 3 * border) / 3;
		row = viewHigh / 10;
		headingHigh = viewHigh / 20;
		iconSize = (headingHigh / 4) * 3;
		
        main = new FrameLayout(program.getContext());
        // Both key listeners return false, so key events are never consumed here and go on to
        // other handlers.
        main.setOnKeyListener(new View.OnKeyListener() 
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				return false;
			}
		});

		mainPanel.setOnKeyListener(new View.OnKeyListener() 
		{
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
                return false;
            }
        });

        mainPanel.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) 
			{
				//	disable clicks on underlying screen
			}
		});

		// The margins place the panel at viewLeft and viewTop inside the full-screen frame.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWide, viewHigh);
        lp.setMargins(viewLeft, viewTop, 0, 0);
		lp.gravity = Gravity.TOP;
		// This first panel only reserves the frame; show removes all of main's views and builds a
		// new panel each time.
		mainPanel.setBackgroundColor(Color.WHITE);
		main.addView(mainPanel, lp);
		main.setVisibility(View.INVISIBLE);				//  make this panel invisible
        mainPanel.requestLayout();

		// main must fill its parent so the margins above are measured from the screen's top-left
		// corner.
		program.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}


    /**
     * A null session is ignored and the screen stays as it was. Each call rebuilds the rows, so
     * any earlier selection is lost.
     */
    public void show(AdjustmentSession session)
    {
    	if(session == null)
    		return;
		resendSession = session;
    	setItems(session.itemList);

		// Orientation is requested before the layout is rebuilt, using the value read in
		// initialize.
		if(portrait)
			program.setPortrait();
		else
			program.setLandscape();

        // Every view and listener is recreated here; references from the previous call are
        // dropped.
        main.removeAllViews();
        mainPanel = new LinearLayout(program.getContext());
        headingView = new LinearLayout(program.getContext());
        headingLine1View = new LinearLayout(program.getContext());
        sessionView = new LinearLayout(program.getContext());
		gridHeader = new LinearLayout(program.getContext());
        buttonPanel = new RelativeLayout(program.getContext());
        gridView = new GridView(program.getContext());

        mainPanel.setBackgroundColor(background);
		gridView.setBackgroundColor(background);
        headingView.setBackgroundColor(headingBackground);
		gridHeader.setBackgroundColor(headingBackground);
        buttonPanel.setBackgroundColor(background);

        mainPanel.setOrientation(LinearLayout.VERTICAL);
        headingView.setOrientation(LinearLayout.VERTICAL);
        headingView.setGravity(Gravity.CENTER);
        headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
        headingLine1View.setGravity(Gravity.CENTER_VERTICAL);
        sessionView.setOrientation(LinearLayout.HORIZONTAL);
        sessionView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		gridHeader.setOrientation(LinearLayout.HORIZONTAL);

        headingView.setFocusable(false);
		gridHeader.setFocusable(false);
        gridView.setPadding(border, border, border, border);

		if(itemList != null)
			lastScrollPosition = gridView.getFirstVisiblePosition();
		else
		    lastScrollPosition = -1;

		TextView summaryText = new TextView(program.getContext());
		summaryText.setBackgroundColor(headingBackground);
		summaryText.setGravity(Gravity.LEFT);
		summaryText.setTextColor(headingTextColor);
		summaryText.setText(program.getLiteral("Counts Review"));
		summaryText.setTextSize(fontSize);

		TextView sessionType = new TextView(program.getContext());
		sessionType.setBackgroundColor(headingBackground);
		sessionType.setGravity(Gravity.LEFT);
		sessionType.setTextColor(headingTextColor);
		sessionType.setTextSize(fontSize);
		sessionType.setSingleLine();

		TextView sessionName = new TextView(program.getContext());
		sessionName.setBackgroundColor(headingBackground);
		sessionName.setGravity(Gravity.RIGHT);
		sessionName.setTextColor(headingTextColor);
		// The session name is passed through getLiteral like the fixed labels.
		sessionName.setText(program.getLiteral(session.name));
		sessionName.setTextSize(fontSize);

		LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, headingHigh);
		summaryParams.gravity = Gravity.TOP;
		summaryParams.setMargins(0, 0, 0, 0);
		

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.LEFT;
		textParams.setMargins(0, 0, 0, 0);

		// The left title and right session block are each half the width, with weights 2 and 1.
		LinearLayout.LayoutParams textLeftParams = new LinearLayout.LayoutParams(viewWide / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		textLeftParams.gravity = Gravity.LEFT;
		textLeftParams.setMargins(8, 0, 0, 0);
		textLeftParams.weight = 2;

		LinearLayout.LayoutParams textRightParams = new LinearLayout.LayoutParams(viewWide / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		textRightParams.gravity = Gravity.RIGHT;
		textRightParams.setMargins(0, 0, 8, 0);
		textRightParams.weight = 1;

		LinearLayout.LayoutParams textRightNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textRightNameParams.gravity = Gravity.RIGHT;
		textRightNameParams.setMargins(0, 0, 8, 0);

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		iconParams.setMargins(0, 2, 0, 0);

		// Column widths divide before multiplying, so a 972-pixel panel gives 121 * 5 = 605 for
		// the description and 242 for the count; getView uses the same widths so headers line up
		// with rows.
		LinearLayout.LayoutParams gridHeaderDesParams = new LinearLayout.LayoutParams(viewWide / 8 * 5, headingHigh);
		gridHeaderDesParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		gridHeaderDesParams.setMargins(border * 2, 0, 0, 0);
		LinearLayout.LayoutParams gridHeaderCountParams = new LinearLayout.LayoutParams(viewWide / 8 * 2, headingHigh);
		gridHeaderCountParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		gridHeaderCountParams.setMargins(viewWide / 16, 0, 0, 0);

		TextView descriptionText = new TextView(program.getContext());
		descriptionText.setBackgroundColor(headingBackground);
		descriptionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		descriptionText.setTextColor(headingTextColor);
		descriptionText.setText(program.getLiteral("Description"));
		descriptionText.setTextSize(fontSize);

		TextView countText = new TextView(program.getContext());
		countText.setBackgroundColor(headingBackground);
		countText.setGravity(Gravity.CENTER);
		countText.setTextColor(headingTextColor);
		countText.setPadding(0, 0, 0, 0);		
		countText.setText(program.getLiteral("Count"));
		countText.setTextSize(fontSize);

		headingLine1View.addView(summaryText, textLeftParams);
		sessionView.addView(sessionType, textRightNameParams);
		sessionView.addView(sessionName, textRightNameParams);
		headingLine1View.addView(sessionView, textRightParams);
        headingView.addView(headingLine1View, textParams);
		mainPanel.addView(headingView, summaryParams);
		
		gridHeader.addView(descriptionText, gridHeaderDesParams);
		gridHeader.addView(countText, gridHeaderCountParams);
		// summaryParams is reused, so the column header has the same headingHigh height as the
		// title bar.
		mainPanel.addView(gridHeader, summaryParams);

		thisBackButton = new Button(program.getContext());
		// The Back image is one column wide and one row high with its label drawn by the program;
		// the pressed image is derived from it.
		Drawable buttonImage = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Back"));
		Drawable pressedImage =  program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", buttonImage, true);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressedImage );
		drawable.addState(new int[]{android.R.attr.state_focused}, buttonImage );
		drawable.addState(new int[] { }, buttonImage );
		thisBackButton.setBackgroundDrawable(drawable);
		// The ids let the send button's RIGHT_OF rule refer to the Back button inside the
		// RelativeLayout.
		thisBackButton.setId(953);
		thisBackButton.setPadding(0, 0, 0, 0);

		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(column, row);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.setMargins(0, border, border / 2, border);
		thisBackButton.setLayoutParams(backParams);
		buttonPanel.addView(thisBackButton);

		thisBackButton.setOnClickListener(new View.OnClickListener() 
			{
		        public void onClick(View v) 
				{
					program.showPreviousScreen();
				}
			});

		sendToAccountingButton = new Button(program.getContext());
		String imageText;
		// The label, and the texts in confirmSend and the row touch warning, name Accounting or
		// Inventory depending on program.hasAccounting().
		if(program.hasAccounting())
			imageText = program.getLiteral("Re-Send Counts To Accounting");
		else
			imageText = program.getLiteral("Re-Send Counts To Inventory");

		buttonImage = program.getGraphicImage("SELECTED_BUTTON", column * 2, row, program.getLiteral(imageText));
		Drawable unselectedImage = program.getGraphicImage("UNSELECTED_BUTTON", column * 2, row, program.getLiteral(imageText));
		pressedImage = program.getPressedStateImage("SELECTED_BUTTON_DOWN", unselectedImage, true);
		// A StateListDrawable uses the first entry whose states match, so pressed wins; because
		// the enabled entry precedes the not-checkable one, pressedImage shows only when the
		// button is pressed or disabled.
		drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressedImage );
		drawable.addState(new int[]{android.R.attr.state_focused}, buttonImage );
		drawable.addState(new int[]{android.R.attr.state_enabled}, buttonImage );
		drawable.addState(new int[]{-android.R.attr.state_checkable}, pressedImage );
		drawable.addState(new int[] { }, buttonImage );
		sendToAccountingButton.setBackgroundDrawable(drawable);
		sendToAccountingButton.setId(954);
		sendToAccountingButton.setPadding(0, 0, 0, 0);

		// Two columns plus a border wide: with column 315 and border 9 that is 639, which with
		// Back's 315 and the two 4-pixel half-border margins fills 962 of 972 pixels.
		RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(column*2 + border, row);
		sendParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sendParams.addRule(RelativeLayout.RIGHT_OF, thisBackButton.getId());
		sendParams.setMargins(border / 2, border, 0, border);
		sendToAccountingButton.setLayoutParams(sendParams);

		buttonPanel.addView(sendToAccountingButton);

		sendToAccountingButton.setOnClickListener(new View.OnClickListener() 
			{
		        public void onClick(View v) 
				{
                    // The send button only opens confirmSend; no export starts without the user's
                    // confirmation there.
                    confirmSend();
				}
			});


		// Eight rows minus two borders; with the two headingHigh bars and the button panel of row
		// + 2 borders the parts add up to viewHigh, e.g. 1182 + 75 + 75 + 168 = 1500.
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(viewWide, row * 8 - (border * 2));
		gridParams.gravity = Gravity.CENTER;
		mainPanel.addView(gridView, gridParams);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setSmoothScrollbarEnabled(true);
		// A single column makes the grid behave as a vertical list of rows.
		gridView.setNumColumns(1);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(2);
		gridView.setFocusable(false);

		// With no items no adapter is set and the grid stays empty; an exception while setting the
		// adapter is caught and the screen still opens.
		if(itemList != null && itemList.size() > 0)
		{
			try
			{
				gridViewAdapter = new ItemsAdapter(program.getContext(), itemList);
				gridView.setAdapter(gridViewAdapter);
			}
			catch(Exception ex)
			{
				String message = ex.getMessage();
			}
			if(lastScrollPosition > -1)
				gridView.setSelection(lastScrollPosition);
		}

		thisBackButton.setFocusable(false);

		// In landscape the Back button is disabled and invisible, but INVISIBLE keeps its space,
		// so the send button stays in the same place to its right.
		if(!portrait)
		{
			thisBackButton.setEnabled(false);
			thisBackButton.setVisibility(View.INVISIBLE);
		}

		LinearLayout.LayoutParams buttonPanelParams = new LinearLayout.LayoutParams(viewWide, row + border * 2);
		buttonPanelParams.gravity = Gravity.BOTTOM;
		buttonPanelParams.setMargins(0, 0, 0, 0);

        mainPanel.addView(buttonPanel, buttonPanelParams);

        // The rebuilt panel gets the same size and offset that initialize computed.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWide, viewHigh);
	    lp.setMargins(viewLeft, viewTop, 0, 0);
		lp.gravity = Gravity.TOP;
		main.addView(mainPanel, lp);
		mainPanel.requestLayout();
		main.setVisibility(View.VISIBLE);				//  make this panel visible
		main.bringToFront();				//  bring this panel to front
		main.invalidate();				//  force repaint
	}

	/**
	 * False before initialize has run and after hide.
	 */
	public boolean isShowing()
    {
        if(main == null || main.getVisibility() != View.VISIBLE)
            return false;
        return true;
    }
	
	/**
	 * Marks only the given panel as selected, compared by reference, and clears every other one.
	 * It needs the adapter, which show sets only when the list is non-empty.
	 */
	void setItemSelected(ItemPanel item)	//  should instead refresh nth row only.
	{
		// This local shadows the field of the same name, so the field keeps its earlier value.
		int lastScrollPosition = gridView.getFirstVisiblePosition();
		int n = itemList.size();

		for(int i = 0; i < n; i++)
		{
			ItemPanel temp = (ItemPanel)itemList.get(i);

			if(temp == item)
			{
				temp.selected = true;
			}
			else
				temp.selected = false;
		}

		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
		gridView.setSelection(lastScrollPosition);	//	restore the scroll position after the refresh
	}

	/**
	 * Each InventoryItem gets a new ItemPanel whose position is its index; null input sets
	 * itemList to null, while an empty Vector gives an empty list.
	 */
	public void setItems(Vector items)
	{
		if(items != null)
		{
			itemList = new Vector();
			int n = items.size();
			for(int i = 0; i < n; i++)
			{
				ItemPanel view = new ItemPanel(program.getContext(), (InventoryItem)items.get(i), i);

				// On ACTION_DOWN a row with no underlying item shows a warning, yet is still
				// selected; returning true consumes every touch event on the row.
				view.setOnTouchListener(new View.OnTouchListener() 
				{
		             public boolean onTouch(View view, MotionEvent motion) 
					{
						 ItemPanel item = (ItemPanel)view;
		                 if (motion.getAction() == MotionEvent.ACTION_DOWN 
						) 
						{
							if(item.inventoryitem.item == null)
							{
								String message = "Item: " + item.inventoryitem.code;
								if(program.hasAccounting())
									message += " does not exist. Please correct before sending to Accounting.";
								else
									message += " does not exist. Please correct before sending to Inventory.";

								program.showExceptionDialog(program.getLiteral(message));
							}
		                     setItemSelected(item);
						 }
		                 return true; 
		             }
		         });


				view.setOrientation(LinearLayout.HORIZONTAL);
				// Row width is viewWide less two borders, matching the grid's padding on each
				// side.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(viewWide - (2 * border), LinearLayout.LayoutParams.WRAP_CONTENT);
				
				view.setLayoutParams(lp);
				view.setPadding(0, 5, 0, 5);
				itemList.add(view);
			}
		}
		else
			itemList = null;

		// A new item list invalidates any saved scroll position.
		lastScrollPosition = -1;
	}

    /**
     * Does nothing without items. If any row lacks its underlying item, the resend is refused with
     * an error dialog; otherwise a non-cancelable dialog asks for confirmation first.
     */
    public void confirmSend()
    {
		if(itemList == null || itemList.size() == 0)
		    return;

		int items = itemList.size();
		boolean nullSkus = false;
		for(int i = 0; i < items; i++)
		{
			ItemPanel itemPanel = (ItemPanel)itemList.get(i);
			if(itemPanel.inventoryitem.item == null)
			{
				nullSkus = true;
				break;
			}
		}

		if(nullSkus == false)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(program.getContext());

			if(program.hasAccounting())
				builder.setTitle(program.getLiteral("Are you sure you want to resend adjustments to Accounting?"));
			else
				builder.setTitle(program.getLiteral("Are you sure you want to resend adjustments to Inventory?"));

			builder.setPositiveButton(program.getLiteral("Yes"), new
					DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// The stored session is made current in the program before the export
							// is requested.
							program.setSession(resendSession, false);
							program.requestExportItemAdjustments();
						}
					});

			builder.setNegativeButton(program.getLiteral("No"), new
					DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});

			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();
			return;
		}
		else
		{
			String message = "There are items in this session that no longer exist.";
			if(program.hasAccounting())
				message += " Unable to resend these Adjustment(s) to Accounting.";
			else
				message += " Unable to resend these Adjustment(s) to Inventory.";

			program.showExceptionDialog(program.getLiteral(message));
			return;
		}
    }

	/**
	 * One list row: holds its InventoryItem, selection flag and index, plus the two text views
	 * that getView creates.
	 */
	class ItemPanel extends LinearLayout
	{
		InventoryItem inventoryitem = null;
		boolean selected = false;
		int position = 0;
		TextView nameView = null;
		TextView countView = null;

		public ItemPanel(Context context, InventoryItem inventoryObject, int position)
		{
			super(context);
			inventoryitem = inventoryObject;
			this.position = position;
		}
	}


	/**
	 * Serves the prebuilt ItemPanel rows by position. getItem always returns null and getItemId
	 * always returns 0, so callers must use the panels directly.
	 */
	public class ItemsAdapter extends BaseAdapter
	{
		private Vector items = null;
		private Context context;

		public ItemsAdapter(Context c, Vector i)
		{
			context = c;
			items = i;
		}

		@Override
		public int getCount()
		{
			if(items == null)
				return 0;
			else
			return items.size();
		}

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
		
		/**
		 * Even rows take the background color and odd rows the stripe color, so row 3 is striped
		 * unless it is selected; selection overrides both.
		 */
		public void setBackgroundColor(ItemPanel view, int position)
		{
			if(position % 2 == 0)
				view.setBackgroundColor(background);
			else
				view.setBackgroundColor(stripeColor);
			if(view.selected)
				view.setBackgroundColor(selectedColor);
			view.setFocusable(false);
		}

		/**
		 * Missing items are drawn in red even when selected; otherwise selected rows use the
		 * selected text color.
		 */
		public void setTextColor(TextView view, int position)
		{
			ItemPanel item = (ItemPanel)items.get(position);
			if(item.inventoryitem.item == null)
				view.setTextColor(Color.RED);
			else if(item.selected)
				view.setTextColor(selectedTextColor);
			else
				view.setTextColor(textColor);
		}

		/**
		 * Same striping and selection rule as setBackgroundColor, but works on any View and reads
		 * the selection flag from the list by position.
		 */
		public void setRowColor(View row, int position)
		{
			if(position % 2 == 0)
				row.setBackgroundColor(background);
			else
				row.setBackgroundColor(stripeColor);
			if(((ItemPanel)items.get(position)).selected)
				row.setBackgroundColor(selectedColor);

			row.setFocusable(false);
		}

		// builds the row panel showing the item description and its count
		@Override
		public View getView(int position, View row, ViewGroup parent)
		{
			// A recycled view that is already the panel for this position only has its colors
			// refreshed; any other request takes the position's own panel from the list and
			// rebuilds its children.
			ItemPanel item = null;
			if(row != null)
			{
				item = (ItemPanel)row;
				if(item.position == position )
				{
					setBackgroundColor(item, position);

					TextView text = item.nameView;
					setTextColor(text, position);
					text = item.countView;
					setTextColor(text, position);

					return item;
				}
				item = (ItemPanel)items.get(position);
			}
			else
				item = (ItemPanel)items.get(position);

			// Old text views are removed first, so a rebuilt row never holds two sets of children.
			item.removeAllViews();
			setBackgroundColor(item, position);

			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(viewWide / 8 * 5, LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.weight = 1;
			textParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			textParams.setMargins(border * 2, 0, 0, 0);

			item.nameView = new TextView(context);
			item.nameView.setTextSize(fontSize);
			setTextColor(item.nameView, position);
			item.nameView.setTypeface(typeface);
			item.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Rows whose item is missing show a translated "Item Not Found" instead of a
			// description.
			if(item.inventoryitem.item != null)
				item.nameView.setText(item.inventoryitem.item.description.trim());
			else
				item.nameView.setText(program.getLiteral("Item Not Found"));


			// The default pattern shows whole numbers, so 12.7 prints as "13"; with partial
			// quantities at least two and at most four decimals show, so 2.5 prints as "2.50".
			DecimalFormat f1 = new DecimalFormat("####0;-####0");

			if(allowPartialQuantity)
				f1 = new DecimalFormat("####0.00##;-####0.00##");


			// The count column is two eighths of the width, and its right margin of one eighth
			// plus two borders keeps it clear of the panel edge.
			LinearLayout.LayoutParams originalParams = new LinearLayout.LayoutParams(viewWide / 8 * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			originalParams.weight = 1;
			originalParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			originalParams.setMargins(0, 0, viewWide / 8 + border * 2, 0);

			item.countView = new TextView(context);
			item.countView.setTextSize(fontSize);
			setTextColor(item.countView, position);
			item.countView.setTypeface(typeface);
			item.countView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			item.countView.setText(f1.format(item.inventoryitem.count));
			item.addView(item.nameView, textParams);
			item.addView(item.countView, originalParams);
			return item;
		}
	}
}
