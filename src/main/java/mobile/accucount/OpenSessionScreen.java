/*
 * Builds and shows a screen that lists adjustment sessions in a one-column grid, under a title bar
 * with a refresh icon and a Session/Count header, above Back, Open and Start New Session buttons.
 * initialize reads the project settings once (percent position and size, orientation, font,
 * quantity format, import reminder), works out pixel sizes and adds a hidden frame to the host; it
 * must run before show, hide, bringToFront or isShowing, because they use the frame it creates.
 * show rebuilds the whole view tree on each call, reloads the rows through setSessions and may pop
 * an overdue-import dialog. The rows are SessionPanel views held in sessionList. Their selected
 * flags are set by setSessionSelected and clearSelected, read by getSelectedSession for the Open
 * button, and read by SessionsAdapter to pick row and text colours.
 */
package mobile.accucount;

import QuasaRen.AdjustmentSession;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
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

public class OpenSessionScreen
{
	AccuCount program = null;
	FrameLayout main = null;
	RelativeLayout buttonPanel = null;
	LinearLayout mainPanel = null;
	LinearLayout headingView = null;
	LinearLayout gridHeader = null;
	GridView gridView = null;		
	Button thisBackButton = null;
	Button thisOpenButton = null;
	Button thisStartButton = null;
	/**
	 * Holds one SessionPanel per session from program.getAdjustmentSessions(), in the same order;
	 * it is null when that call returned null.
	 */
	Vector sessionList = null;
	SessionsAdapter gridViewAdapter;
	
	int top = 0;						// Setup variables from project definition
	int left = 0;
	int width = 0;
	int height = 0;
	/**
	 * Pixel values worked out in initialize from the percentage fields above and the device screen
	 * size, and used to size every view on the screen.
	 */
	int viewWide = 0;
	int viewHigh = 0;
	int viewTop = 0;
	int viewLeft = 0;
	/**
	 * Gap used for margins and padding, set to one hundredth of viewWide.
	 */
	int border = 0;
	/**
	 * Width of each of the three bottom buttons.
	 */
	int column = 0;
	/**
	 * One tenth of viewHigh; it sets the button height and the grid height, which is eight rows.
	 */
	int row = 0;
	int headingHigh = 0;
	int fontSize = 20;
	/**
	 * fontSmallSize and fontLargeSize stay 0 unless their keys are present; 14 and 30 apply only
	 * when a present value fails to parse.
	 */
	int fontSmallSize;
	int fontLargeSize;
	int iconSize = 0;

	Typeface typeface = null;
	Typeface typefaceBold = null;
	Typeface typefaceItalic = null;

	boolean portrait = true;
	boolean allowPartialQuantity = false;
	
	int selectedColor = Color.BLUE;
	int stripeColor = Color.TRANSPARENT;
	int textColor = Color.TRANSPARENT;
	int selectedTextColor = Color.TRANSPARENT;
	int background = Color.TRANSPARENT;
	int headingBackground = Color.TRANSPARENT;
	int headingTextColor = Color.TRANSPARENT;
	/**
	 * A value of -1 means no scroll position is to be restored.
	 */
	int lastScrollPosition = -1;
	
	// Whether/when to warn user that it is time to import another inventory count file
	boolean showImportReminder = true;
	/**
	 * Days that may pass since the last adjustment before show warns the user; the warning fires
	 * only when the count is strictly greater.
	 */
	int importReminderInterval = 30;

    public OpenSessionScreen(AccuCount pObject)
    {
        this.program = pObject;
    	}

    public void hide()
    {
    	main.setVisibility(View.INVISIBLE);
    }

    public void bringToFront()
    {
    	main.setVisibility(View.VISIBLE);
    	}

	public void initialize(Hashtable pProject)
	{
		// This panel is only a placeholder; show discards it and builds a new one each time.
		mainPanel = new LinearLayout(this.program.getContext());
		
		// With no project table every setting keeps its field default, so width and height stay 0
		// and the screen gets a zero size.
		if (pProject != null)
		{
			String value = (String) pProject.get("Top");
			if ((value != null) && (value.length() > 0))
				{
				// Top, Left, Width and Height are not guarded: a non-numeric value throws
				// NumberFormatException out of initialize.
				this.top = Integer.parseInt(value);
				}

			value = (String) pProject.get("Left");
			if ((value != null) && (value.length() > 0))
				{
				this.left = Integer.parseInt(value);
				}

			value = (String) pProject.get("Width");
			if ((value != null) && (value.length() > 0))
				{
				this.width = Integer.parseInt(value);
				}

			value = (String) pProject.get("Height");
			if ((value != null) && (value.length() > 0))
				{
				this.height = Integer.parseInt(value);
				}

			value = (String) pProject.get("Orientation");
			// A missing Orientation, or any value other than "Landscape", keeps portrait.
			if ((value != null) && (value.compareToIgnoreCase("Landscape") == 0))
				this.portrait = false;
			
			// Setup Font to use on this screen
			String fontName;
			value = (String) pProject.get("FontName");
			if ((value != null) && (value.length() > 0))
				{
				// Underscores stand for spaces, so "My_Font" becomes "My Font".
				fontName = value.replaceAll("_", " ");
				}
			else
				fontName = "android:arial";

			String style = (String) pProject.get("FontStyle");
			
			value = (String) pProject.get("FontSize");
			if ((value != null) && (value.length() > 0))
				{
				try
					{
					// A font size that is absent, empty or fails to parse falls back to 20.
					this.fontSize = Integer.parseInt(value);
					}
				catch(NumberFormatException nfe)
					{
					// May not be possible to successfully parse something that is not a number.
					this.fontSize = 20;
			        }
				}

			value = (String) pProject.get("FontSmallSize");
			if ((value != null) && (value.length() > 0))
				{
				try
					{
					this.fontSmallSize = Integer.parseInt(value);
					}
				catch(NumberFormatException nfe)
					{
					// May not be possible to successfully parse something that is not a number.
					this.fontSmallSize = 14;
			        }
				}

			value = (String) pProject.get("FontLargeSize");
			if ((value != null) && (value.length() > 0))
				{
				try
					{
					this.fontLargeSize = Integer.parseInt(value);
					}
				catch(NumberFormatException nfe)
					{
					// May not be possible to successfully parse something that is not a number.
					this.fontLargeSize = 30;
			        }
				}

			// Do we allow decimal quantities or require whole numbers
			value = (String) pProject.get("AllowPartialQuantity");
			// Boolean.parseBoolean gives true only for "true" in any letter case; any other text
			// gives false.
			if ((value != null) && (!value.isEmpty()))
				{
				try
					{
					this.allowPartialQuantity = Boolean.parseBoolean(value);
					}
				catch(Exception excp)
					{
					this.allowPartialQuantity = false;
					}
				}
			
			//	Define import interval reminder
			value = (String) pProject.get("ShowImportReminder");
			if ((value != null) && (!value.isEmpty()))
				{
				try
					{
					this.showImportReminder = Boolean.parseBoolean(value);
					}
				catch(Exception excp)
					{
					this.showImportReminder = false;
					}
				}
			// The interval is read only when the reminder is on; otherwise it keeps 30 but is not
			// used.
			if (this.showImportReminder)
				{
				value = (String) pProject.get("ImportReminderInterval");
				if ((value != null) && (!value.isEmpty()))
					{
					try
						{
						this.importReminderInterval = Integer.parseInt(value);
						}
					catch(Exception excp)
						{
						// An unparseable interval becomes 0, so the dialog appears once even one
						// day has passed.
						this.importReminderInterval = 0;
						}
					}
				}
			
			// Setup Colors to use on this screen 
			this.background = this.program.getBackgroundColor("SESSION_BACKGROUND");
			this.headingBackground = this.program.getBackgroundColor("SESSION_HEADING");
			this.headingTextColor = this.program.getTextColor("SESSION_HEADING");
			this.textColor = this.program.getTextColor("SESSION_ROW");
			this.stripeColor = this.program.getBackgroundColor("SESSION_STRIPE");
			this.selectedColor = this.program.getBackgroundColor("SESSION_SELECTED");
			this.selectedTextColor = this.program.getTextColor("SESSION_SELECTED");

	        // Try getting the style of the font to use
			int styleCode = Typeface.NORMAL;			
			// The style is matched case-insensitively: "Bold", "Italic" and "BoldItalic" are
			// mapped, and anything else, or a missing style, stays NORMAL.
			if (style == null)
				style = "Plain";
			if (style.compareToIgnoreCase("BOLD") == 0)
				styleCode = Typeface.BOLD;	    				
			if (style.compareToIgnoreCase("ITALIC") == 0)
				styleCode = Typeface.ITALIC;	    				
			if (style.compareToIgnoreCase("BOLDITALIC") == 0)
				styleCode = Typeface.BOLD_ITALIC;	    				
			
			//	Now try applying that style to the font
	    	// If using a system font, just set typeface
			if (fontName.toLowerCase().contains("android:"))
				{
				// Drops the eight characters of the "android:" prefix, so the default
				// "android:arial" becomes the family "arial".
				String sysfont = fontName.substring(8);
				this.typeface = Typeface.create(sysfont, styleCode);
				this.typefaceBold = Typeface.create(sysfont, Typeface.BOLD);
				this.typefaceItalic = Typeface.create(sysfont, Typeface.ITALIC);
				}
			else // if using external font, need to get font then set typeface
				{
				// Outside fonts are loaded from the app assets as the lower-cased name plus
				// ".ttf", so "My_Font" is looked up as "my font.ttf"; on failure typeface stays
				// null and a toast names the file.
				String fontFile = fontName + ".ttf";
		    	try
		    		{
		    			 this.typeface = Typeface.createFromAsset(this.program.getAssets(), fontFile.toLowerCase()); // create a typeface from the font file
		     		}
		    	catch (Exception error)
	    			{
		    		// leave Typeface null, can't get font
	    			Toast.makeText(this.program.getContext(), "Font " + fontFile + " doesn't exist for this app", Toast.LENGTH_LONG).show();
	    			}
				}
			}
		
		Point deviceScreenSize = this.program.getDeviceScreenSize(this.portrait, true);
		int deviceWide = deviceScreenSize.x;
		int deviceHigh = deviceScreenSize.y;
		// Integer division truncates before Math.round runs. For example, Width 50 on a
		// 1081-pixel-wide device gives 54050 / 100 = 540 pixels.
		viewWide = Math.round((width * deviceWide) / 100);
		viewHigh = Math.round((height * deviceHigh) / 100);
		viewLeft = Math.round((left * deviceWide) / 100);
		viewTop = Math.round((top * deviceHigh) / 100);
        
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(background);
		
		// Example: viewWide 1080 gives border 10 and column (1080 - 30) / 3 = 350.
		border = viewWide / 100;
		
		column = (viewWide - (border * 3)) / 3;
		// Example: viewHigh 1920 gives row 192, headingHigh 96 and iconSize (96 / 4) * 3 = 72.
		row = viewHigh / 10;
		headingHigh = viewHigh / 20;
		iconSize = (headingHigh / 4) * 3;
		
		main = new FrameLayout(this.program.getContext());
		
		// Both key listeners return false, so key events are never consumed here and continue to
		// normal handling.
		main.setOnKeyListener(new View.OnKeyListener()
		    {
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    	{
		    	return false;
		    	}
		    });
		mainPanel.setOnKeyListener(new View.OnKeyListener()
		    {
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
					// Disable touch events from lower screens
					}
		    });
	    
		// The panel is placed at the computed left/top offset inside a full-size frame, so the
		// screen can take up only part of the host.
		FrameLayout.LayoutParams main_params = new FrameLayout.LayoutParams(viewWide, viewHigh);
		main_params.setMargins(viewLeft, viewTop, 0, 0);
		main_params.gravity = Gravity.TOP;

		// This white background replaces the background colour set a few lines above.
		mainPanel.setBackgroundColor(Color.WHITE);
		
		main.addView(mainPanel, main_params);
		// The frame starts hidden; show or bringToFront makes it visible.
		main.setVisibility(View.INVISIBLE);
		mainPanel.requestLayout();

		// The frame is attached to the host once, here; show only swaps its children.
		this.program.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}

	public void show()
	{
		// Each show call forces the device orientation this screen was set up for.
		if (portrait)
			this.program.setPortrait();
		else
			this.program.setLandscape();
		
		// The whole view tree is thrown away and rebuilt, so no views or listeners from earlier
		// calls survive.
		main.removeAllViews();
        mainPanel = new LinearLayout(this.program.getContext());

        headingView = new LinearLayout(this.program.getContext());
        gridHeader = new LinearLayout(this.program.getContext());

		buttonPanel = new RelativeLayout(this.program.getContext());

        gridView = new GridView(this.program.getContext());

		gridView.setBackgroundColor(background);
		mainPanel.setBackgroundColor(background);
		headingView.setBackgroundColor(this.headingBackground);
		gridHeader.setBackgroundColor(this.headingBackground);
		buttonPanel.setBackgroundColor(this.background);
         
        mainPanel.setOrientation(LinearLayout.VERTICAL);					
		headingView.setOrientation(LinearLayout.HORIZONTAL);
		gridHeader.setOrientation(LinearLayout.HORIZONTAL);

        headingView.setFocusable(false);
        gridHeader.setFocusable(false);

		gridView.setPadding(border, border,border,border);
	
		// Save scroll position if session list already exists
        if (sessionList != null)
        	{
    		lastScrollPosition = gridView.getFirstVisiblePosition();
        	}
        else
        	{
        	lastScrollPosition = -1;
        	}

		TextView title = new TextView(this.program.getContext());
		title.setBackgroundColor(this.headingBackground);
		title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		title.setTextColor(headingTextColor);
		title.setText(this.program.getLiteral("Open / Start a new Session"));
		title.setTextSize(this.fontSize);

		ImageView refreshIcon = new ImageView(this.program.getContext());
		refreshIcon.setBackgroundColor(this.headingBackground);
		// Tapping the refresh icon asks the host program to reload the sessions.
		refreshIcon.setImageDrawable(this.program.getActivity().getResources().getDrawable(R.drawable.refresh));
		refreshIcon.setFocusable(false);
		refreshIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		refreshIcon.setOnClickListener(new View.OnClickListener()
      	{
  		@Override
  		public void onClick(View v)
  	  		{
  	  		program.loadSessions(true);
          	}
      	});
		
        // The two header strips each take headingHigh. Together with the eight-row grid and the
        // button strip they add up to about viewHigh.
        LinearLayout.LayoutParams lp_header = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headingHigh);
        lp_header.gravity = Gravity.TOP;
        lp_header.setMargins(0, 0, 0, 0);

		LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, headingHigh, 1.0f);
		lpTitle.gravity = Gravity.CENTER;
        lpTitle.setMargins(0, 0, 0, 0);

		// The Session and Count headers take 5/8 and 2/8 of the width with a 1/8 right margin, the
		// same split used for the row cells in getView. For example, 1080 wide gives 675, 270 and
		// a 135 margin.
		LinearLayout.LayoutParams noRowHeader = new LinearLayout.LayoutParams(((viewWide/8) * 5), headingHigh);
		noRowHeader.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		noRowHeader.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams countHeader = new LinearLayout.LayoutParams(((viewWide/8) * 2), headingHigh);
		countHeader.gravity= Gravity.TOP;
		countHeader.setMargins(0, 0, (viewWide/8), 0);
		
		// Add Session cell to Heading
		TextView noHeading = new TextView(this.program.getContext());
		noHeading.setBackgroundColor(this.headingBackground);
		noHeading.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		noHeading.setTextColor(headingTextColor);
		noHeading.setText(this.program.getLiteral("Session"));
		noHeading.setTextSize(this.fontSize);
			
		// Add Count cell to Heading
		TextView countHeading = new TextView(this.program.getContext());
		countHeading.setBackgroundColor(this.headingBackground);
		countHeading.setGravity(Gravity.CENTER);
		countHeading.setTextColor(headingTextColor);
		countHeading.setPadding(0, 0, 0, 0);
		countHeading.setText(this.program.getLiteral("Count"));
		countHeading.setTextSize(this.fontSize);

        // The refresh icon cell is a square, headingHigh on each side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(headingHigh, headingHigh);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        lp.setMargins(0, 0, 0, 0);

        headingView.addView(title, lpTitle);
        headingView.addView(refreshIcon, lp);
		mainPanel.addView(headingView, lp_header);

        gridHeader.addView(noHeading, noRowHeader);
        gridHeader.addView(countHeading, countHeader);
		mainPanel.addView(gridHeader, lp_header);
    
		thisBackButton = new Button(this.program.getContext());
		String image = this.program.getLiteral("Back");
		Drawable imageActive = this.program.getGraphicImage("UNSELECTED_BUTTON", column, row, image);
		Drawable imagePressed = this.program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", imageActive, true);
		// A StateListDrawable uses the first state set that matches, so pressed must come first
		// and the empty set, which matches anything, must come last.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, imagePressed);
		states.addState(new int[] {android.R.attr.state_focused}, imageActive);
		states.addState(new int[] { }, imageActive);
		thisBackButton.setBackgroundDrawable(states);
		// These ids let the later buttons anchor with RIGHT_OF, which places the three buttons
		// left to right.
		thisBackButton.setId(953);
		thisBackButton.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams(column, row);
		lpBack.addRule(RelativeLayout.ALIGN_BOTTOM);		
		lpBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpBack.setMargins(0, border, (border/2), border);

		thisBackButton.setLayoutParams(lpBack);
		buttonPanel.addView(thisBackButton);
		thisBackButton.setOnClickListener(new View.OnClickListener()
        	{
			@Override
			public void onClick(View v)
				{
				program.showPreviousScreen();
				}
        	});

		
		thisOpenButton = new Button(this.program.getContext());
		String altImage = this.program.getLiteral(this.program.getLiteral("Open Session"));
		imageActive = this.program.getGraphicImage("UNSELECTED_BUTTON", column, row, altImage);
		imagePressed = this.program.getGraphicImage("UNSELECTED_BUTTON", column, row, altImage);
		imagePressed = this.program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", imagePressed, true);
		states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, imagePressed);
		states.addState(new int[] {android.R.attr.state_focused}, imageActive);
		states.addState(new int[] {android.R.attr.state_enabled}, imageActive);
		states.addState(new int[] {-android.R.attr.state_checkable}, imagePressed);
		states.addState(new int[] { }, imageActive);
		thisOpenButton.setBackgroundDrawable(states);
		thisOpenButton.setId(954);
		thisOpenButton.setPadding(border/2, 0, border/2, 0);

		RelativeLayout.LayoutParams lpOpen = new RelativeLayout.LayoutParams(column, row);
		lpOpen.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		lpOpen.addRule(RelativeLayout.RIGHT_OF, thisBackButton.getId());
		lpOpen.setMargins((border/2), border, (border/2), border);
		thisOpenButton.setLayoutParams(lpOpen);
		buttonPanel.addView(thisOpenButton);
		// Open starts disabled and is enabled by setSessionSelected once a row is chosen.
		thisOpenButton.setEnabled(false);
		thisOpenButton.setOnClickListener(new View.OnClickListener()
        	{
			@Override
			public void onClick(View v)
				{
				// Passes the selected row's session to the host program, or null if no row has its
				// selected flag set.
				program.setSession(getSelectedSession(), false);
				program.showSearchAdjustmentItemsScreen();
				}
			});

		thisStartButton = new Button(this.program.getContext());
		altImage = this.program.getLiteral("Start New Session");
		imageActive = this.program.getGraphicImage("SELECTED_BUTTON", column, row, altImage);
		imagePressed = this.program.getPressedStateImage("SELECTED_BUTTON_DOWN", imageActive, true);
		states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, imagePressed);
		states.addState(new int[] {android.R.attr.state_focused}, imageActive);
		states.addState(new int[] { }, imageActive);
		thisStartButton.setBackgroundDrawable(states);
		thisStartButton.setId(955);
		thisStartButton.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams lpNew = new RelativeLayout.LayoutParams(column, row);
		lpNew.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		lpNew.addRule(RelativeLayout.RIGHT_OF, thisOpenButton.getId());
		lpNew.setMargins((border/2), border, 0, border);

		thisStartButton.setLayoutParams(lpNew);
		buttonPanel.addView(thisStartButton);
		thisStartButton.setEnabled(true);
		thisStartButton.setOnClickListener(new View.OnClickListener()
        	{
			@Override
			public void onClick(View v)
				{
				program.showNewSessionScreen(AccuCount.SET_NEW_SESSION_SCREEN_FROM_OPEN);
				}
			});

		// Example: row 192 and border 10 give a grid 8 * 192 - 20 = 1516 high; the button strip
		// adds 192 + 20 back.
		LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(viewWide, (row * 8)- (border * 2));
		gridViewParams.gravity = Gravity.CENTER;
		mainPanel.addView(gridView, gridViewParams);
		
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setSmoothScrollbarEnabled(true);
		// One column makes the grid behave as a vertical list, with one SessionPanel per line.
		gridView.setNumColumns(1);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(2);
		gridView.setFocusable(false);
		// Rebuilds sessionList with new panels and resets lastScrollPosition to -1.
		setSessions();
				
		// Set adapter for grid
		if ((sessionList != null) && (sessionList.size()>0))
			{
			try
				{
				gridViewAdapter = new SessionsAdapter(this.program.getContext(), sessionList);
				gridView.setAdapter(gridViewAdapter);
				}
			catch (Exception excp)
				{
				excp.getMessage();
				}
			
			if (lastScrollPosition>-1)
	  			{
        		gridView.setSelection(lastScrollPosition);
        		}
        	}
        
		thisBackButton.setFocusable(false);
		// In landscape, Back is made INVISIBLE rather than removed, so it still holds its space
		// and Open stays anchored to its right.
		if (!portrait)
			{
			thisBackButton.setEnabled(false);
			thisBackButton.setVisibility(View.INVISIBLE);
			}

		thisStartButton.setFocusable(false);

		LinearLayout.LayoutParams lp_buttons = new LinearLayout.LayoutParams(viewWide, row + (border * 2));
		lp_buttons.gravity = Gravity.BOTTOM;
        lp_buttons.setMargins(0, 0, 0, 0);
		mainPanel.addView(buttonPanel, lp_buttons);
				
		FrameLayout.LayoutParams main_params = new FrameLayout.LayoutParams(viewWide, viewHigh);
		main_params.setMargins(viewLeft, viewTop, 0, 0);
		main_params.gravity = Gravity.TOP;
		
		main.addView(mainPanel, main_params);		
		mainPanel.requestLayout();
				
		// Visibility and z-order are set after all children are added, so the finished layout
		// appears at once.
		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
	
		//	If the import reminder is enabled and the last adjustment is overdue, remind user to 
		//	import next count
		if (this.showImportReminder)
			{
			// The reminder is checked only when at least one session exists.
			if ((this.sessionList != null) && (!sessionList.isEmpty()))
				{
				int daysSinceLastAdjustment = this.program.getDaysSinceLastAdjustment();

				// Example: with interval 30, 31 days triggers the dialog and 30 days does not.
				if (daysSinceLastAdjustment > this.importReminderInterval)
					{
					String quantMessage1 = this.program.getLiteral("It has been");
					String quantMessage2 = this.program.getLiteral("Days since the last Inventory Adjustment Session");
					String quantMessage3 = this.program.getLiteral("Please Import Inventory Before Starting Item Adjustments");
					
					this.program.showMessageDialog(quantMessage1 + " " + daysSinceLastAdjustment + " " + 
							quantMessage2 + "\r\n\r\n" + quantMessage3, this.program.getLiteral("OK"));
					}
				}
			}
       	}

	public boolean isShowing()
	{
		// False both before initialize has created the frame and while it is hidden.
		if (((main != null) && (main.getVisibility()) == View.VISIBLE))
			return true;
		else
			return false;
	}

	// Method to set a single panel to selected
	void setSessionSelected(SessionPanel panel)
	{
		// Save the currently scrolled position
    	int previousFirstVisible = gridView.getFirstVisiblePosition();

    	// Panels are matched by identity, so only the exact instance passed in is marked selected
    	// and all others are cleared. This keeps at most one row selected.
    	int listSize = sessionList.size();
    	for (int i=0; i < listSize; i++)
		{
		SessionPanel listRow = (SessionPanel)sessionList.get(i);
		if (listRow == panel)
			{
			// Found the intended panel
			listRow.selected = true;
			// Open is not disabled again here; it stays enabled until show builds a new button.
			thisOpenButton.setEnabled(true);
			}
		else
			// Make sure others are not selected.
			listRow.selected = false;
		sessionList.set(i, listRow);
		}
			
		// Requires that show has attached gridViewAdapter; the panels that call this exist only
		// when it has.
		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
		
		// Restore the scroll position
		gridView.setSelection(previousFirstVisible);
    	}

	// Clear panel selection
	void clearSelected()
	{
		// Save the currently scrolled position
    	int previousFirstVisible = gridView.getFirstVisiblePosition();

    	int listSize = sessionList.size();
		for (int i = 0; i < listSize; i++)
			{
			SessionPanel listRow = (SessionPanel)sessionList.get(i);
			
			// Open stays enabled after clearing even though no row is now selected.
			listRow.selected = false;
			}
			
		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
		
		// Restore the scroll position
		gridView.setSelection(previousFirstVisible);
		}

	// Retrieve current selected entry
	private AdjustmentSession getSelectedSession()
	{
		// Scans every row and keeps the session of the last one flagged selected.
		// setSessionSelected keeps at most one flagged, so this is that row, or null if none is.
		AdjustmentSession session = null;
		
		// Find and return selected entry
    	int listSize = sessionList.size();
	    for (int i=0; i < listSize; i++)
		{
		SessionPanel listRow = (SessionPanel)sessionList.get(i);
		if (listRow.selected)
			{
			// Found correct panel
			session = listRow.session;
			}
		}
				
		return session;
	}

	// Reload session list
	public void setSessions()
	{
		// A null result from the host program leaves sessionList null. An empty result gives an
		// empty list, which show treats as having no sessions.
		Vector sessionArray = this.program.getAdjustmentSessions();
		if (sessionArray != null)
			{
			this.sessionList = new Vector();
			int arraySize = sessionArray.size();
			
			for (int iRow = 0; iRow < arraySize; iRow++)
			 	{
			 	// Each panel records its list index as position, which getView compares to decide
			 	// whether a recycled view can be reused.
			 	SessionPanel sessionPanel = new SessionPanel(this.program.getContext(), (AdjustmentSession)sessionArray.get(iRow), iRow);
			 	sessionPanel.setOnTouchListener(new View.OnTouchListener()
						{
						@Override
						public boolean onTouch(View v, MotionEvent event)
							{
							if (event.getAction() == MotionEvent.ACTION_DOWN)
								{
								SessionPanel panel = (SessionPanel)v;
								panel.playSoundEffect(SoundEffectConstants.CLICK);
								
								//	See if should automatically review adjustments.(Edit icon area touched)
								if (event.getX() >= viewWide*.85)
									{
									setSessionSelected(panel);
									program.setSession(panel.session, false);
									program.showReviewAdjustmentsScreen();
									return true;
									}
								}
							// Every touch event is consumed and selects the row, whatever its
							// action.
							setSessionSelected((SessionPanel)v);
							return true;
							}
						});
				sessionPanel.setOnClickListener(new View.OnClickListener()
					    {
						public void onClick(View v)
							{
							setSessionSelected((SessionPanel)v);
							}
					    });
			 	sessionPanel.setOrientation(LinearLayout.HORIZONTAL);
				// Rows are the grid width less the border on both sides, and as tall as their
				// content.
				ViewGroup.LayoutParams lpSessionPanel = new AbsListView.LayoutParams(viewWide - (border * 2), ViewGroup.LayoutParams.WRAP_CONTENT);
				sessionPanel.setLayoutParams(lpSessionPanel);
				sessionPanel.setPadding(5, 5, 5, 5);
				sessionList.add(sessionPanel);
				}
			}
		else
			{
			this.sessionList = null;			
			}
		
        lastScrollPosition = -1;
	}

	//**************************************************************************
	// Customize LinearLayout to include information about each Adjustment Session
	//**************************************************************************

    class SessionPanel extends LinearLayout
    		{
    		/**
    		 * selected drives the row colours and getSelectedSession. The three child views are
    		 * created in SessionsAdapter.getView and kept here so a reused panel can be recoloured
    		 * without rebuilding.
    		 */
    		AdjustmentSession session = null;	
    		boolean selected = false;
    		int position = 0;
    		ImageView editicon = null;
   	    	TextView nameView = null;
   	    	TextView countView = null;
     		
    		public SessionPanel(Context context, AdjustmentSession session, int rowNumber)
    			{
    			super(context);
    			this.session = session;
    			position = rowNumber;
    			}
    		}

	//**************************************************************************
	// Customize BaseAdapter to present information about each Adjustment Session
	//**************************************************************************

    public class SessionsAdapter extends BaseAdapter
    	{
        /**
         * Reads the same Vector as sessionList and does not copy it, so selection changes show up
         * after notifyDataSetChanged.
         */
        private Context context;
        private Vector sessions;
        
        public SessionsAdapter(Context context, Vector pSession)
		    {
		    this.sessions = null;

		   // GridViews can have many rows.
		   this.sessions = pSession;
		   this.context = context;
		   }
      
        /**
         * A null list is reported as zero rows, so the grid draws nothing.
         */
        public int getCount()
		    {
			// Must always provide a count of entries it should try to display
			if (this.sessions == null)
				return 0;
			else    
		    	return sessions.size();
		    } 
        	  
        public Object getItem(int index)
		    {
		   // getItem and getItemId return constants; getView reads rows from sessions by index.
		   return null;
		   }
        	 
        public long getItemId(int index)
		    {
		    return 0;
		    }

        public void setBackgroundColor(SessionPanel panel, int pRow)
			{
        	// Even rows get the background colour and odd rows the stripe colour, and a selected
        	// row overrides both. For example, row 0 gives background, row 3 gives stripe, and a
        	// selected row 3 gives selectedColor.
        	if (pRow % 2 == 0)
        		{
        		panel.setBackgroundColor(background);
        		}
        	else
        		{
        		panel.setBackgroundColor(stripeColor);
        		}
        	
        	if (panel.selected)
        		{
    			panel.setBackgroundColor(selectedColor);
        		}
			
        	panel.setFocusable(false);
			}
			
        public void setTextColor(TextView panel, boolean pSelected)
			{
        	if (pSelected)
        		{
    			panel.setTextColor(selectedTextColor);
        		}
			else
				{
				panel.setTextColor(textColor);
        		}
			}
			
        public void setRowColor(View panel, int pRow)
			{
        	if (pRow % 2 == 0)
        		{
        		panel.setBackgroundColor(background);
        		}
        	else
        		{
        		panel.setBackgroundColor(stripeColor);
        		}

        	// Same striping as setBackgroundColor, but the selected flag comes from the list entry
        	// at pRow. It is applied to the edit icon so that the icon's background matches its
        	// row.
        	if (((SessionPanel)this.sessions.get(pRow)).selected)
        		{
    			panel.setBackgroundColor(selectedColor);
        		}

        	panel.setFocusable(false);
			}
			
		/**
		 * The grid receives the prebuilt SessionPanel from the list, not a newly inflated view. A
		 * recycled panel in the right row is only recoloured; otherwise the list panel for the row
		 * has its children rebuilt.
		 */
		public View getView(final int currentRow, View converted, ViewGroup parent)
		    {
		    // Provide a SessionPanel with initialized views for each "row".
		    // With GridViews, this method needs to be very efficient as it can be
		    // repeatedly called as user scrolls up and down the list.

		    SessionPanel panel = null;

			// Should the object be recreated or can be cached version be used?
		   	if (converted == null)
		   		panel = (SessionPanel)this.sessions.get(currentRow);
		   	else
	   			{
	   			panel = (SessionPanel)converted;
	   			// A recycled panel whose position differs belongs to another row, so the panel
	   			// stored for currentRow is used instead.
	   			if (panel.position != currentRow)
	   				// Different model row than we wanted, so replace it.
		   			panel = (SessionPanel)this.sessions.get(currentRow);
	   			else
	   				// Can reuse this panel, only refresh its colors.
	   				{
	   				// Change color based on row in list
	   				setBackgroundColor(panel, currentRow);
	   	    		setRowColor(panel.editicon, currentRow);
		   			setTextColor(panel.nameView, panel.selected);
		   			setTextColor(panel.countView, panel.selected);
	   				return panel;
	   			}
	   			}
			// Remove any existing views in case we are reusing
	   		panel.removeAllViews();
			// Children are rebuilt from scratch, so the name, count and icon views are created
			// anew each time this path runs.
			setBackgroundColor(panel, currentRow);
			
			// Set the number format for quantities.
			DecimalFormat qtyFormat = new DecimalFormat("####0;-####0");
			// Whole-number mode shows 12.6 as "13". Partial mode keeps two to four decimals, so
			// 12.5 shows as "12.50" and 3.14159 as "3.1416".
			if (allowPartialQuantity)
				qtyFormat = new DecimalFormat("####0.00##;-####0.00##");

	  		panel.nameView = new TextView(context);
	   		// Row cells use the same 5/8 and 2/8 split as the header, so names and counts line up
	   		// under their headings.
	   		LinearLayout.LayoutParams lpName = new LinearLayout.LayoutParams(viewWide/8 * 5, ViewGroup.LayoutParams.WRAP_CONTENT);
	   		lpName.weight = (float) 1.0;
	   		lpName.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	   		LinearLayout.LayoutParams lpCurr = new LinearLayout.LayoutParams(viewWide/8 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
	   		lpCurr.weight = (float) 1.0;
	   		lpCurr.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	   		// The right margin leaves room for the edit icon, which takes the remaining eighth.
	   		lpCurr.setMargins(0, 0, viewWide/8 + (border * 2), 0);
				
			panel.nameView.setTextSize(fontSize);
			setTextColor(panel.nameView, panel.selected);
			panel.nameView.setTypeface(typeface);
			panel.nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Surrounding spaces in the session name are trimmed before display.
			panel.nameView.setText(panel.session.name.trim());

			panel.countView = new TextView(context);
			panel.countView.setTextSize(fontSize);
			setTextColor(panel.countView, panel.selected);
			panel.countView.setTypeface(typeface);
			panel.countView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			panel.countView.setText(qtyFormat.format(panel.session.getCurrentTotalCount()));

	   		// The icon uses iconSize, three quarters of the heading height, with a 2-pixel top
	   		// margin.
	   		LinearLayout.LayoutParams lp_icon = new LinearLayout.LayoutParams(iconSize, iconSize);
	   		lp_icon.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
	   		lp_icon.setMargins(0, 2, 0, 0);

	   		// Create expand edit icon
			panel.editicon = new ImageView(program.getContext());
			Drawable editImage = program.getActivity().getResources().getDrawable(R.drawable.edit2);
			panel.editicon.setImageDrawable(editImage);
			panel.editicon.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// panel.position equals currentRow for panels taken from the list, so the icon gets
			// the same stripe as its row.
			setRowColor(panel.editicon, panel.position);
	
	   		panel.editicon.setOnClickListener(new View.OnClickListener()
	        	{
				@Override
				public void onClick(View v)
					{
					// currentRow is captured when the view is built, so the click always refers to
					// the row this icon was made for.
					SessionPanel thisPanel = (SessionPanel)sessions.get(currentRow);
					// The review screen opens only for a session whose item list is non-empty;
					// otherwise the tap does nothing.
					if ((thisPanel != null) && (thisPanel.session.itemList != null) && (thisPanel.session.itemList.size() > 0))
						{
						setSessionSelected(thisPanel);
						program.setSession(thisPanel.session, false);
						program.showReviewAdjustmentsScreen();
						}
					}
				});
		    	   		
			// Add each component to the Session Row
		   	panel.addView(panel.nameView, lpName);
			panel.addView(panel.countView, lpCurr);
			panel.addView(panel.editicon, lp_icon);
			
		    return panel;
		    }
        }
}
