package mobile.accucount;

import QuasaRen.ReceivingSession;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

// This is the screen where the user selects a previously sent vendor receipt
public class SelectSentReceiptsScreen
{
	AccuCount program = null;		// Points to the application object

	FrameLayout main = null;
	RelativeLayout buttonPanel = null;
	LinearLayout mainPanel = null;
	LinearLayout headingView = null;
	LinearLayout gridHeader = null;
	GridView gridView = null;
	Button thisBackButton = null;
	Button thisSelectButton = null;
	Vector sessionsList = null;

	int top = 0;
	int left = 0;
	int width = 0;
	int height = 0;
	int viewWide = 0;
	int viewHigh = 0;
	int viewTop = 0;
	int viewLeft = 0;
	int border = 0;

	int column = 0;		// The width of a button
	int row = 0;		// The height of a button

	int headingHigh = 0;	// hight of the heading row

	int fontSize = 20;
	int fontSmallSize = 0;
	int fontLargeSize = 0;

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
	VendorsAdapter gridViewAdapter;
	int lastScrollPosition = -1;

	class SessionPanel extends LinearLayout
	{
		ReceivingSession session = null;
		boolean selected = false;
		int position = 0;

		TextView nameView = null;
		TextView poNumberView = null;
		TextView dateView = null;

	    public SessionPanel(Context context, ReceivingSession session, int position)
	    {
	        super(context);
	        this.session = session;
	        this.position = position;
	    }
	}

	// ****************************************
	// This code implements the gridview adapter
	// ****************************************
	public class VendorsAdapter extends BaseAdapter
	{
		private Context context;
		private Vector vendors = null;

		public VendorsAdapter(Context context, Vector vendors)
		{
			this.context = context;
			this.vendors = vendors;
		}

		public int getCount()
		{
			if (vendors == null)
				return 0;

			return vendors.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public void setBackgroundColor(SessionPanel sesPanel, int position)
		{
			// Alternate the row colors
			if ((position % 2) == 0)
				sesPanel.setBackgroundColor(background);
			else
				sesPanel.setBackgroundColor(stripeColor);

			// Apply the selection color is we need to
			if (sesPanel.selected)
				sesPanel.setBackgroundColor(selectedColor);

			// Rows are not focusable so that a tap goes straight to the panel's click listener.
			sesPanel.setFocusable(false);
		}

		public void setTextColor(TextView textView, boolean selected)
		{
			if (selected)
				textView.setTextColor(selectedTextColor);
			else
				textView.setTextColor(textColor);
		}

		// create a new view for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent)
		{
			SessionPanel sesPanel = null;

			// If the memory was recycled then see if it is the row we need
			if (convertView != null)
			{
				// A recycled view is reused only when it already is the panel for this position;
				// each row owns one prebuilt SessionPanel from sessionsList, so the adapter hands
				// back that panel rather than filling a foreign one.
				sesPanel = (SessionPanel)convertView;

				// If the row we need was recycled then use what was passed in
				if (sesPanel.position == position)
				{
					setBackgroundColor(sesPanel, position);
					setTextColor(sesPanel.nameView, sesPanel.selected);
					setTextColor(sesPanel.dateView, sesPanel.selected);
					return sesPanel;
				}

				// Dropping the mismatched view means the panel stored for this position is used
				// instead, because a SessionPanel is tied to its own session and click listener.
				sesPanel = null;
			}

			if (sesPanel == null)
				sesPanel = (SessionPanel)vendors.get(position);

			// The panel is rebuilt from scratch on every fresh bind, so old child views must be
			// cleared first or the name and date would be added twice.
			sesPanel.removeAllViews();
			setBackgroundColor(sesPanel, position);

			//**************************************
			// Set up the vendor name view
			//**************************************
            sesPanel.nameView = new TextView(context);
            // The name column takes four sixths of the view width, and the other two columns take
            // one sixth each; for a 600 pixel wide view that gives 400, 100 and 100 pixels,
            // matching the heading columns built in show().
            LayoutParams nameLayout = new LinearLayout.LayoutParams((viewWide / 6) * 4, LayoutParams.WRAP_CONTENT);
            nameLayout.weight = 1;
            nameLayout.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            sesPanel.nameView.setTextSize(fontSize);
            setTextColor(sesPanel.nameView, sesPanel.selected);
            sesPanel.nameView.setTypeface(typeface);
            sesPanel.nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            sesPanel.nameView.setText(sesPanel.session.vendor.name.trim());

			//**************************************
			// Set up the po number view
			//**************************************
            sesPanel.poNumberView = new TextView(context);
            LayoutParams poNumberLayout = new LinearLayout.LayoutParams((viewWide / 6), LayoutParams.WRAP_CONTENT);
            poNumberLayout.weight = 1;
            poNumberLayout.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            sesPanel.poNumberView.setTextSize(fontSize);
            setTextColor(sesPanel.poNumberView, sesPanel.selected);
            sesPanel.poNumberView.setTypeface(typeface);
            sesPanel.poNumberView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            sesPanel.poNumberView.setText(sesPanel.session.poNumber.trim());

			//**************************************
			// Set up the receipt date view
			//**************************************
            sesPanel.dateView = new TextView(context);
            LayoutParams dateLayout = new LinearLayout.LayoutParams((viewWide / 6), LayoutParams.WRAP_CONTENT);
            dateLayout.weight = 1;
            dateLayout.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            sesPanel.dateView.setTextSize(fontSize);
            setTextColor(sesPanel.dateView, sesPanel.selected);
            sesPanel.dateView.setTypeface(typeface);
            sesPanel.dateView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            String timeString = "";

			if (sesPanel.session.sentToAccounting != null)
			{
				// The date pattern goes through getLiteral, so a translated literal can change the
				// format; a session with no sentToAccounting date shows an empty string.
				final SimpleDateFormat dateFormat = new SimpleDateFormat(program.getLiteral("MM-dd-yyyy"));
				timeString = dateFormat.format(sesPanel.session.sentToAccounting);
			}

            sesPanel.dateView.setText(timeString);

            // Add the name, po number and date views to the row, under their headings
			sesPanel.addView(sesPanel.nameView, nameLayout);
			sesPanel.addView(sesPanel.poNumberView, poNumberLayout);
			sesPanel.addView(sesPanel.dateView, dateLayout);

            return sesPanel;
       }
	}


	// This is the constructor for the screen
	public SelectSentReceiptsScreen(AccuCount parentApp)
	{
		program = parentApp;
	}

	// This method hides this screen
	public void hide()
	{
		main.setVisibility(View.INVISIBLE);
	}

	// This method makes this screen visible
	public void bringToFront()
	{
		main.setVisibility(View.VISIBLE);
	}

	// This method initializes the screen properties
	public void initialize(Hashtable screenProperties)
	{
		int densityDpi = 0;

		// Create the main panel
		mainPanel = new LinearLayout(program.getContext());

		// Determine the screen dpi
		DisplayMetrics metrics = new DisplayMetrics();
		program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		densityDpi = metrics.densityDpi;

		// Now get all the properties from the screen properties hashtable
		if (screenProperties != null)
		{
			// Get the top position of the input screen
			String temp = (String)screenProperties.get("Top");
			if (temp != null && temp.length() > 0)
				top = Integer.parseInt(temp);

			// Get the left position of the input screen
			temp = (String)screenProperties.get("Left");
			if (temp != null && temp.length() > 0)
				left = Integer.parseInt(temp);

			// Get the width of the input screen
			temp = (String)screenProperties.get("Width");
			if (temp != null && temp.length() > 0)
				width = Integer.parseInt(temp);

			// Get the height of the input screen
			temp = (String)screenProperties.get("Height");
			if (temp != null && temp.length() > 0)
				height = Integer.parseInt(temp);

			// Is this screen displayed in portrait mode
			String orientation = (String)screenProperties.get("Orientation");
			// A missing Orientation keeps portrait.
			if (orientation != null && orientation.compareToIgnoreCase("Landscape") == 0)
				portrait = false;

			// Now set the font for this screen
			String fontName = (String)screenProperties.get("FontName");
			if (fontName != null && fontName.length() > 0)
				fontName = fontName.replaceAll("_", " ");
			else
				fontName = "android:arial";

			String fontStyle = (String)screenProperties.get("FontStyle");

			temp = (String)screenProperties.get("FontSize");
			if (temp != null && temp.length() > 0)
			{
				// A FontSize value that is missing or not numeric gives 20.
				try
				{
					fontSize = Integer.parseInt(temp);
				}
				catch (NumberFormatException e)
				{
					fontSize = 20;
				}
			}

			temp = (String)screenProperties.get("FontSmallSize");
			if (temp != null && temp.length() > 0)
			{
				try
				{
					fontSmallSize = Integer.parseInt(temp);
				}
				catch (NumberFormatException e)
				{
					fontSmallSize = 15;
				}
			}

			temp = (String)screenProperties.get("FontLargeSize");
			if (temp != null && temp.length() > 0)
			{
				try
				{
					fontLargeSize = Integer.parseInt(temp);
				}
				catch (NumberFormatException e)
				{
					fontLargeSize = 30;
				}
			}

			// Get the background colors for the screen elements
			background = program.getBackgroundColor("SESSION_BACKGROUND");
			headingBackground = program.getBackgroundColor("SESSION_HEADING");
			headingTextColor = program.getTextColor("SESSION_HEADING");
			textColor = program.getTextColor("SESSION_ROW");
			stripeColor = program.getBackgroundColor("SESSION_STRIPE");
			selectedColor = program.getBackgroundColor("SESSION_SELECTED");
			selectedTextColor = program.getTextColor("SESSION_SELECTED");

			// A missing style means a plain font; only BOLD, ITALIC and BOLDITALIC, in any case,
			// change the style.
			if (fontStyle == null)
				fontStyle = "Plain";

			int fontType = Typeface.NORMAL;

			if (fontStyle.compareToIgnoreCase("BOLD") == 0)
				fontType = Typeface.BOLD;

			if (fontStyle.compareToIgnoreCase("ITALIC") == 0)
				fontType = Typeface.ITALIC;

			if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0)
				fontType = Typeface.BOLD_ITALIC;

			// Create the font
			if ((fontName.toLowerCase()).contains("android:"))
			{
				// If we are using one of the android fonts
				fontName = fontName.substring(8);
				typeface = Typeface.create(fontName, fontType);
				typefaceBold = Typeface.create(fontName, Typeface.BOLD);
				typefaceItalic = Typeface.create(fontName, Typeface.ITALIC);
			}
			else
			{
				fontName += ".ttf";

				try
				{
					typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
				}
				catch (Exception e)
				{
					// When the asset font cannot be loaded the typeface stays null and the user is
					// told with a toast.
					Toast.makeText(program.getContext(), "Font " + fontName + " doesn't exist for this app", Toast.LENGTH_LONG).show();
				}
			}
		}

		// Set up the parent panel for this screen.  Put it in the correct location on the screen and size it to the correct percentage
		Point screenSize = program.getDeviceScreenSize(portrait, true);
		int screenWide = screenSize.x;
		int screenHigh = screenSize.y;

		// Convert the view screen percentages to real pixels
		viewWide = Math.round(width * screenWide / 100);
		viewHigh = Math.round(height * screenHigh / 100);
		viewLeft = Math.round(screenWide * left / 100);
		viewTop = Math.round(screenHigh * top / 100);
		mainPanel.setOrientation(LinearLayout.VERTICAL);		// The main panel contains the sessions list and the button panel
		mainPanel.setBackgroundColor(background);
		// The border is one percent of the view width, and three buttons' worth of column width
		// fit beside three borders; the back button takes one column and the select button two.
		border = viewWide / 100;
		column = (viewWide - (border * 3)) / 3;
		// A button row is a tenth of the view height and a heading row a twentieth, so the
		// heading, the grid header, eight rows of grid and the button panel fill the screen.
		row = viewHigh / 10;
		headingHigh = viewHigh / 20;

		// Create the main surround panel that all the screens on this level will be placed into
		main = new FrameLayout(program.getContext());

		main.setOnKeyListener(
		    new OnKeyListener()
		    {
		        public boolean onKey(View v, int keyCode, KeyEvent event)
		        {
		            return false;
		        }
		    }
		);

		mainPanel.setOnKeyListener(
		    new OnKeyListener()
		    {
		        public boolean onKey(View v, int keyCode, KeyEvent event)
		        {
		            return false;
		        }
		    }
		);

		mainPanel.setOnClickListener(
			new OnClickListener()
			{
				public void onClick(View view)
				{
				}
			}
		);

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(viewWide, viewHigh);
		layout.setMargins(viewLeft, viewTop, 0, 0);
		layout.gravity = Gravity.TOP;

		// Now put the panel in the main activity panel
		mainPanel.setBackgroundColor(Color.WHITE);
        main.addView(mainPanel, layout);
        main.setVisibility(View.INVISIBLE);
		mainPanel.requestLayout();
		// The screen is added to the activity hidden; show() rebuilds its contents and makes it
		// visible.
		program.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	// This method shows the selection screen
	public void show()
	{
		if (portrait)
			program.setPortrait();
		else
			program.setLandscape();

		// Each call to show() discards the old views and builds the whole screen again, so the
		// session list always reflects the current sent sessions.
		main.removeAllViews();
		mainPanel = new LinearLayout(program.getContext());
		headingView = new LinearLayout(program.getContext());
		gridHeader = new LinearLayout(program.getContext());
		buttonPanel = new RelativeLayout(program.getContext());
		headingView = new LinearLayout(program.getContext());
		gridView = new GridView(program.getContext());

		mainPanel.setBackgroundColor(background);
		headingView.setBackgroundColor(headingBackground);
		gridHeader.setBackgroundColor(headingBackground);
		gridView.setBackgroundColor(background);
		buttonPanel.setBackgroundColor(background);
		mainPanel.setOrientation(LinearLayout.VERTICAL);

		// The heading view is where the screen panel title is displayed
	    headingView.setOrientation(LinearLayout.VERTICAL);
	    gridHeader.setOrientation(LinearLayout.HORIZONTAL);
		headingView.setGravity(Gravity.CENTER);
		headingView.setFocusable(false);
		gridHeader.setFocusable(false);
		gridView.setPadding(border, border, border, border);

		// This reads the first visible position from the grid just created, before any adapter is
		// set, and setSessions() later resets lastScrollPosition to -1.
		if (sessionsList != null)
			lastScrollPosition = gridView.getFirstVisiblePosition();
		else
			lastScrollPosition = -1;

		// Now create the panel content
		TextView headingText = new TextView(program.getContext());
		headingText.setBackgroundColor(headingBackground);
		headingText.setGravity(Gravity.LEFT);
		headingText.setTextColor(headingTextColor);
		headingText.setText(program.getLiteral("Select Previous Vendor Receipt"));
		headingText.setTextSize(fontSize);

		// Create the layouts for the heading views
		LayoutParams headingViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headingHigh);
		headingViewParams.gravity = Gravity.TOP;
		headingViewParams.setMargins(0, 0, 0, 0);

		LayoutParams headingTextParams = new LinearLayout.LayoutParams(viewWide, LayoutParams.WRAP_CONTENT);
		headingTextParams.gravity = Gravity.CENTER;
		headingTextParams.setMargins(0, 0, 0, 0);

        LayoutParams gridViewNameLl = new LinearLayout.LayoutParams((viewWide / 6) * 4, headingHigh);
        gridViewNameLl.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        gridViewNameLl.setMargins(0, 0, 0, 0);

        LayoutParams gridViewPoNumberLl = new LinearLayout.LayoutParams((viewWide / 6), headingHigh);
        gridViewPoNumberLl.gravity = Gravity.TOP;
        gridViewPoNumberLl.setMargins(0, 0, 0, 0);

        LayoutParams gridViewDateLl = new LinearLayout.LayoutParams((viewWide / 6), headingHigh);
        gridViewDateLl.gravity = Gravity.TOP;
        gridViewDateLl.setMargins(0, 0, border, 0);

		TextView vendorLabel = new TextView(program.getContext());
		vendorLabel.setBackgroundColor(headingBackground);
		vendorLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		vendorLabel.setTextColor(headingTextColor);
		vendorLabel.setText(program.getLiteral("Vendor:"));
		vendorLabel.setTextSize(fontSize);

		TextView poNumberLabel = new TextView(program.getContext());
		poNumberLabel.setBackgroundColor(headingBackground);
		poNumberLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		poNumberLabel.setTextColor(headingTextColor);
		poNumberLabel.setText(program.getLiteral("PO Number"));
		poNumberLabel.setTextSize(fontSize);

		TextView dateLabel = new TextView(program.getContext());
		dateLabel.setBackgroundColor(headingBackground);
		dateLabel.setGravity(Gravity.CENTER);
		dateLabel.setTextColor(headingTextColor);
		dateLabel.setPadding(0, 0, 0, 0);

		if (program.hasAccounting())
			dateLabel.setText(program.getLiteral("Date Sent"));
		else
			dateLabel.setText(program.getLiteral("Date Sent"));

		dateLabel.setTextSize(fontSize);

		headingView.addView(headingText, headingTextParams);
		mainPanel.addView(headingView, headingViewParams);
		gridHeader.addView(vendorLabel, gridViewNameLl);
		gridHeader.addView(poNumberLabel, gridViewPoNumberLl);
		gridHeader.addView(dateLabel, gridViewDateLl);

		mainPanel.addView(gridHeader, headingViewParams);

		// Now create the back and select buttons
		// Create the back button
		thisBackButton = new Button(program.getContext());

		// Create the default image
		Drawable image = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Back"));

		// Create the pressed state image
		Drawable pressedImage = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", image, true);

		// Build the state drawable
		StateListDrawable buttonList = new StateListDrawable();
		buttonList.addState(new int[] {android.R.attr.state_pressed}, pressedImage);
		buttonList.addState(new int[] {android.R.attr.state_focused}, image);
		buttonList.addState(new int [] { }, image);
		thisBackButton.setBackgroundDrawable(buttonList);
		// The fixed id lets the select button be laid out to the right of this button.
		thisBackButton.setId(953);
		thisBackButton.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams backLayout = new RelativeLayout.LayoutParams(column, row);
		backLayout.addRule(RelativeLayout.ALIGN_BOTTOM);
		backLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayout.setMargins(border, border, border / 2, border);
		thisBackButton.setLayoutParams(backLayout);
		buttonPanel.addView(thisBackButton);
		thisBackButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				program.showPreviousScreen();
			}
		});

		thisSelectButton = new Button(program.getContext());

		// Create the default image
		image = program.getGraphicImage("SELECTED_BUTTON", column * 2, row, program.getLiteral("Select Vendor Receipt"));
		Drawable unselectedImage = program.getGraphicImage("UNSELECTED_BUTTON", column * 2, row, program.getLiteral("Select Vendor Receipt"));

		// Create the pressed state image
		pressedImage = program.getPressedStateImage("SELECTED_BUTTON_DOWN", unselectedImage, true);

		// Build the state drawable
		buttonList = new StateListDrawable();
		buttonList.addState(new int[] {android.R.attr.state_pressed}, pressedImage);
		buttonList.addState(new int[] {android.R.attr.state_focused}, image);
		// The state list picks the first state set that matches, so the pressed image wins over
		// the focused and enabled images.
		buttonList.addState(new int [] {android.R.attr.state_enabled}, image);
		buttonList.addState(new int [] {-android.R.attr.state_checkable}, pressedImage);
		buttonList.addState(new int [] { }, image);
		thisSelectButton.setBackgroundDrawable(buttonList);
		thisSelectButton.setId(954);
		thisSelectButton.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams selectLayout = new RelativeLayout.LayoutParams(column * 2, row);
		selectLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		selectLayout.addRule(RelativeLayout.RIGHT_OF, thisBackButton.getId());
		selectLayout.setMargins(border / 2, border, border, border);
		thisSelectButton.setLayoutParams(selectLayout);
		buttonPanel.addView(thisSelectButton);

		// The select button stays disabled until a row is chosen; setSessionSelected() enables it.
		thisSelectButton.setEnabled(false);
		thisSelectButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				ReceivingSession session = getSelectedSession();

				// Nothing happens when no row is selected.
				if (session != null)
					program.showResendReceiptsScreen(session);
			}
		});

	    // *****************************************
	    // Build the gridView with the sessions
	    // *****************************************
		LinearLayout.LayoutParams gridLayout = new LinearLayout.LayoutParams(viewWide, (row * 8) - (border * 2));
		gridLayout.gravity = Gravity.CENTER;
		mainPanel.addView(gridView, gridLayout);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setSmoothScrollbarEnabled(true);
		gridView.setNumColumns(1);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(2);
		gridView.setFocusable(false);

		// Get the list of sent sessions
		setSessions();

		// An empty or missing list leaves the grid without an adapter, so no rows are shown.
		if (sessionsList != null && sessionsList.size() > 0)
		{
			try
			{
				gridViewAdapter = new VendorsAdapter(program.getContext(), sessionsList);
				gridView.setAdapter(gridViewAdapter);
			}
			catch (Exception e)
			{
				String error = e.getMessage();
			}

			// If we have a last scrolled position then position the view back where we were
			if (lastScrollPosition > -1)
				gridView.setSelection(lastScrollPosition);
		}

		// Don't allow the buttons to get focus
		thisBackButton.setFocusable(false);
		thisSelectButton.setFocusable(false);

		// In landscape the back button is hidden
		if (!portrait)
		{
			thisBackButton.setEnabled(false);
			thisBackButton.setVisibility(View.INVISIBLE);
		}

		// Create the button panel layout
		LinearLayout.LayoutParams buttonPanelLayout = null;
		buttonPanelLayout = new LayoutParams(viewWide, row + (border * 2));
		buttonPanelLayout.gravity = Gravity.BOTTOM;
		buttonPanelLayout.setMargins(0, 0, 0, 0);
		mainPanel.addView(buttonPanel, buttonPanelLayout);

		// Now set the screen layout
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(viewWide, viewHigh);
		layout.setMargins(viewLeft, viewTop, 0, 0);
		layout.gravity = Gravity.TOP;

		// Now put the panel in the main activity panel
        main.addView(mainPanel, layout);
		mainPanel.requestLayout();
		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
	}

	// Return whether this menu panel is currently visible
	public boolean isShowing()
	{
		if (main != null && main.getVisibility() == View.VISIBLE)
			return true;
		else
			return false;
	}

	/**
	 * Exactly one panel is marked selected by identity and all others are cleared; the first
	 * visible row is restored afterwards so the redraw does not scroll the list.
	 */
	void setSessionSelected(SessionPanel selectedPanel)
	{
		SessionPanel thisPanel = null;

		// Remember the first visible row
		int startPosition = gridView.getFirstVisiblePosition();
		int size = sessionsList.size();

		for (int index = 0; index < size; index++)
		{
			thisPanel = (SessionPanel)sessionsList.get(index);

			if (thisPanel == selectedPanel)
			{
				thisPanel.selected = true;
				thisSelectButton.setEnabled(true);
			}
			else
				thisPanel.selected = false;
		}

		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
		gridView.setSelection(startPosition);
	}

	/**
	 * Clears every selection while keeping the scroll position; the select button is left in its
	 * current enabled state.
	 */
	void clearSelected()
	{
		int startPosition = gridView.getFirstVisiblePosition();
		int size = sessionsList.size();

		for (int index = 0; index < size; index++)
		{
			((SessionPanel)sessionsList.get(index)).selected = false;
		}

		gridViewAdapter.notifyDataSetChanged();
		gridView.invalidateViews();
		gridView.setSelection(startPosition);
	}

	/**
	 * Returns the session of the selected panel, or null when none is selected; if several were
	 * marked, the last one in the list wins.
	 */
	private ReceivingSession getSelectedSession()
	{
		ReceivingSession selectedSession = null;
		SessionPanel sesPanel = null;
		int countInvoices = sessionsList.size();

		for (int index = 0; index < countInvoices; index++)
		{
			sesPanel = (SessionPanel)sessionsList.get(index);

			if (sesPanel.selected)
				selectedSession = sesPanel.session;
		}

		return selectedSession;
	}

	// This method forms a vector of session panels to be placed in the list
	public void setSessions()
	{
		int counter = 0;
		Vector sessions = program.getSentReceivingSessions();

		if (sessions != null)
		{
			sessionsList = new Vector();
			int size = sessions.size();

			// Now create a vector of these items to be placed into the grid
			for (; counter < size; counter++)
			{
				SessionPanel sessionPanel = new SessionPanel(program.getContext(), (ReceivingSession)sessions.get(counter), counter);
				sessionPanel.setOnClickListener(
						new OnClickListener()
						{
							public void onClick(View view)
							{
								// Select the clicked row
								setSessionSelected((SessionPanel)view);
							}
						}
				);

                sessionPanel.setOrientation(LinearLayout.HORIZONTAL);

                // Rows are as wide as the view less one border on each side, matching the grid
                // padding.
                AbsListView.LayoutParams gridViewLl = new AbsListView.LayoutParams(viewWide - (border * 2), LayoutParams.WRAP_CONTENT);
				sessionPanel.setLayoutParams(gridViewLl);
                sessionPanel.setPadding(5, 5, 5, 5);

				sessionsList.add(sessionPanel);
			}
		}
		else
			sessionsList = null;

		lastScrollPosition = -1;
	}
}
