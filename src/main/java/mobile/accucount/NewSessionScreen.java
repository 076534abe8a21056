/*
 * Runs a screen where the user types a session name, picks a location from a drop-down list, and
 * then starts, updates or deletes an AdjustmentSession through the host program. initialize() must
 * run first: it reads layout percentages, fonts and colours from a properties table, turns the
 * Locations string into LocationPanel rows, and adds a hidden root frame to the program. show()
 * then discards and rebuilds the whole view tree each time and resets the Start button to start
 * mode. setCurrentSession() may follow to load an existing session, which switches Start to update
 * mode and can reveal Delete. Shared fields such as locationList, sessionEditText and
 * locationTextView link the text watcher, the grid adapter and the selection helpers, and Start is
 * enabled only when both a name and a known location are present.
 */
package mobile.accucount;

import QuasaRen.AdjustmentSession;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

public class NewSessionScreen {
	AccuCount program = null;
	FrameLayout main = null;
	RelativeLayout buttonPanel = null;
	LinearLayout mainPanel = null;
	TextView locationTextView = null;
	LinearLayout locationLine = null;
	GridView locationGridView = null;
	EditText sessionEditText = null;
	Button thisBackButton = null;
	Button thisDeleteButton = null;
	Button thisStartButton = null;
	/**
	 * Holds LocationPanel views, not strings, built by setLocations(); null when a null vector was
	 * given.
	 */
	Vector locationList = null;
	/**
	 * Percentages of the device screen read from the properties; initialize() turns them into
	 * pixel sizes in the view* fields.
	 */
	int top = 0, left = 0, width = 0, height = 0;
	int viewWide = 0, viewHigh = 0, viewTop = 0, viewLeft = 0;
	int fontSize, fontSmallSize, fontLargeSize;
	int border = 0;
	/**
	 * Derived sizes shared by all widgets: column is the width of each of the three buttons, row
	 * their height.
	 */
	int column = 0, row = 0;
	int headingHigh = 0, locationHeight = 0;
	Typeface typeface = null;
	Typeface typefaceBold = null;
	Typeface typefaceItalic = null;
	boolean portrait = true;
	int backgroundColor = 0, headingBackground = 0, headingTextColor = 0, textColor = 0;
	LocationsAdapter gridViewAdapter;
	/**
	 * First visible grid position to restore when the list is rebuilt; -1 means no restore.
	 */
	int lastScrollPosition = -1;
	/**
	 * Set while the delete confirmation is pending, so further taps on Delete open no second
	 * dialog; cleared by No or by setLocations().
	 */
	boolean deleteInProgress = false;
	/**
	 * Two backgrounds for the Start button; setCurrentSession() swaps in updateStates so the same
	 * button reads as update.
	 */
	StateListDrawable startStates = null;
	StateListDrawable updateStates = null;
	/**
	 * Passed to program.setSession as the rename switch; show() clears it and setCurrentSession()
	 * sets it.
	 */
	boolean updateCurrent = false;
	
	public NewSessionScreen(AccuCount program) {
		this.program = program;
	}
	
	/**
	 * Only toggles visibility and needs initialize() to have created main first.
	 */
	public void hide() {
		main.setVisibility(View.INVISIBLE);
	}
	
	public void bringToFront() {
		main.setVisibility(View.VISIBLE);
	}

	/**
	 * Must run before show(): it fixes the pixel sizes, fonts and colours that show() reuses, and
	 * registers the hidden root with the program.
	 */
	public void initialize(Hashtable props) {
		mainPanel = new LinearLayout(program.getContext()); 	
		
		//get device dimension
		DisplayMetrics metrics = new DisplayMetrics();
        program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dens = metrics.densityDpi;
				
		if(props != null) {
			// Top, Left, Width and Height are percentages of the screen; a non-numeric value
			// throws NumberFormatException here, unlike the font sizes below.
			String topStr = (String)props.get("Top"); if(topStr != null && topStr.length() > 0) top = Integer.parseInt(topStr);
			String leftStr = (String)props.get("Left"); if(leftStr != null && leftStr.length() > 0) left = Integer.parseInt(leftStr);
			String widthStr = (String)props.get("Width"); if(widthStr != null && widthStr.length() > 0) width = Integer.parseInt(widthStr);
			String heightStr = (String)props.get("Height"); if(heightStr != null && heightStr.length() > 0) height = Integer.parseInt(heightStr);
			String orientation = (String)props.get("Orientation");
			// Anything but "Landscape", or no Orientation, keeps portrait.
			if(orientation != null && orientation.compareToIgnoreCase("Landscape") == 0) portrait = false;
			// Underscores stand in for spaces, so "Times_New_Roman" becomes "Times New Roman" and
			// later the asset "times new roman.ttf".
			String fontName = (String)props.get("FontName"); if(fontName == null || fontName.length() == 0) fontName = "android:arial"; else
				fontName = fontName.replaceAll("_", " ");
			String fontStyle = (String)props.get("FontStyle");
			// An unparsable size falls back to 20, 14 or 30; an absent one leaves the field at its
			// default of 0.
			String fs = (String)props.get("FontSize"); if(fs != null && fs.length() > 0) { try { fontSize = Integer.parseInt(fs); } catch(NumberFormatException nfe) { fontSize = 20; }}
			fs = (String)props.get("FontSmallSize"); if(fs != null && fs.length() > 0) { try { fontSmallSize = Integer.parseInt(fs); } catch(NumberFormatException nfe) { fontSmallSize = 14; }}
			fs = (String)props.get("FontLargeSize"); if(fs != null && fs.length() > 0) { try { fontLargeSize = Integer.parseInt(fs); } catch(NumberFormatException nfe) { fontLargeSize = 30; }}
			
			// Only a case-insensitive match of BOLD, ITALIC or BOLDITALIC changes the style; any
			// other value stays normal.
			int style = Typeface.NORMAL;
			if(fontStyle == null) fontStyle = "Plain";
			if(fontStyle.compareToIgnoreCase("BOLD") == 0) style = Typeface.BOLD;
			if(fontStyle.compareToIgnoreCase("ITALIC") == 0) style = Typeface.ITALIC;
			if(fontStyle.compareToIgnoreCase("BOLDITALIC") == 0) style = Typeface.BOLD_ITALIC;
			
			if(fontName.toLowerCase().contains("android:")) {
				// Drops the first eight characters, the length of "android:", so "android:arial"
				// asks the system for the "arial" family.
				String thisFont = fontName.substring(8);
				typeface = Typeface.create(thisFont, style);
				typefaceBold = Typeface.create(thisFont, Typeface.BOLD);
				typefaceItalic = Typeface.create(thisFont, Typeface.ITALIC);
			}else {
				// On this path only typeface is set; typefaceBold and typefaceItalic stay null,
				// and typeface too when loading fails, in which case a toast names the font.
				fontName = fontName + ".ttf";
				try { 
					typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase()); 
				}catch(Exception e) { 
					Toast.makeText(program.getContext(), "Font " + fontName + " doesn't exist for this app", Toast.LENGTH_LONG).show(); 
				}
			}
		}
		
		//get current background pattern color as well as headings i.e. title, buttons
		backgroundColor = program.getBackgroundColor("LoginScreen");
		textColor = program.getTextColor("SESSION_ROW");
		headingBackground = program.getBackgroundColor("SESSION_HEADING");
		headingTextColor = program.getTextColor("SESSION_HEADING");
		
		//get screen size
		Point point = program.getDeviceScreenSize(portrait, true);
		int widthPixels = point.x;
		int heightPixels = point.y;
		
		// Example: Width 90 on a 1080-pixel-wide screen gives 90*1080/100 = 972; the product is
		// divided as integers before rounding.
		viewWide = Math.round((width * widthPixels)/100);
		viewHigh = Math.round((height * heightPixels)/100);
		
		//convert from percent to actual pixels on the screens
		viewLeft = Math.round((widthPixels * left)/100);
		viewTop = Math.round((heightPixels * top)/100);
		
		//main panel consists of all elements on the screen
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(backgroundColor);		
		
		//so these can be used to size all elements of this screen
		border = viewWide/100;
		column = (viewWide - (border * 3))/3;
		row = viewHigh/10;
		headingHigh = viewHigh/10;
		locationHeight = row - (border * 4);
		
		// Locations is a semicolon-separated list, so "A;B" yields two panels at positions 0 and
		// 1.
		String mLoc = (String)props.get("Locations");		
		String[] locs = mLoc.split(";");
		if(locs != null && locs.length > 0) {
			Vector tempLocs = new Vector();
			for(int i = 0; i < locs.length; i++)
				tempLocs.add(locs[i]);
			setLocations(tempLocs);
		}
		
		// main spans the whole program area; mainPanel sits inside it at viewLeft/viewTop with the
		// computed size.
		main = new FrameLayout(program.getContext());
		
		// Returning false lets key events go on to other handlers.
		main.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}			
		});
				
		mainPanel.setOnKeyListener(new View.OnKeyListener() {
			@Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
		
		// An empty click listener makes the panel clickable, so taps on its background are taken
		// by it rather than passed on.
		mainPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
			}
		});
		
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(viewWide, viewHigh);
		lParam.setMargins(viewLeft, viewTop, 0, 0);		
		lParam.gravity = Gravity.TOP;
		mainPanel.setBackgroundColor(backgroundColor);		 
		main.addView(mainPanel, lParam);		
		// Kept hidden until show() rebuilds the content.
		main.setVisibility(View.INVISIBLE);
		mainPanel.requestLayout();		
		program.addView(main, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Discards the previous content and builds a fresh panel, buttons, text field and grid, so
	 * anything a loaded session put on screen is lost; call setCurrentSession() after this, not
	 * before.
	 */
	public void show() {
		if(portrait) this.program.setPortrait();
		else this.program.setLandscape();
		updateCurrent = false;
		
		main.removeAllViews();
		
		mainPanel = new LinearLayout(program.getContext());
		locationLine = new LinearLayout(program.getContext());
		buttonPanel = new RelativeLayout(program.getContext());
		locationGridView = new GridView(program.getContext());
		mainPanel.setBackgroundColor(backgroundColor);
		locationLine.setBackgroundColor(backgroundColor);
		buttonPanel.setBackgroundColor(backgroundColor);
		LinearLayout.LayoutParams lParam;
		
		//main panel consists of all elements on the screen
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		locationLine.setOrientation(LinearLayout.HORIZONTAL);
		locationGridView.setPadding(0, border, 0, 0);		
		if(locationList != null) lastScrollPosition = locationGridView.getFirstVisiblePosition(); else lastScrollPosition = -1;
		
		//setup Back button
		thisBackButton = new Button(program.getContext());
		//create and add pressed state for button
		Drawable backState = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Back"));
		Drawable backDownState = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", backState, true);
		// The first matching state wins, so pressed is listed before focused and the empty set
		// comes last as the fallback.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int [] { android.R.attr.state_pressed }, backDownState);
		states.addState(new int [] { android.R.attr.state_focused }, backState);
		states.addState(new int [] { }, backState);
		thisBackButton.setBackgroundDrawable(states);
		thisBackButton.setBackgroundDrawable(states);
		// The fixed ids let the Delete and Start buttons anchor to their left neighbour with
		// RIGHT_OF.
		thisBackButton.setId(953);
		thisBackButton.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(column, row);
		rlParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlParams.setMargins(0, border, border/2, border);		
		thisBackButton.setLayoutParams(rlParams);
		buttonPanel.addView(thisBackButton);
		//set listener for button
		thisBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the keyboard before leaving so it does not stay over the previous screen.
				InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(sessionEditText.getWindowToken(), 0);
			    program.hideNavigation();
				program.showPreviousScreen();
			}
		});
		
		//setup delete button
		thisDeleteButton = new Button(program.getContext());
		//create and add pressed state for button
		backState = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Delete") + " " + program.getLiteral("Session"));
		backDownState = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", backState, true);
		StateListDrawable states2 = new StateListDrawable();
		states2.addState(new int [] { android.R.attr.state_pressed }, backDownState);
		states2.addState(new int [] { android.R.attr.state_focused }, backState);
		states2.addState(new int [] { }, backState);
		thisDeleteButton.setBackgroundDrawable(states2);
		thisDeleteButton.setId(954);
		thisDeleteButton.setPadding(0, 0, 0, 0);
		rlParams = new RelativeLayout.LayoutParams(column, row);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlParams.addRule(RelativeLayout.RIGHT_OF, thisBackButton.getId());
		rlParams.setMargins(border, border, 0, border);		
		thisDeleteButton.setLayoutParams(rlParams);
		buttonPanel.addView(thisDeleteButton);
		//set listener for button
		thisDeleteButton.setFocusable(false);
		thisDeleteButton.setVisibility(View.INVISIBLE);
		thisDeleteButton.setEnabled(false);
		thisDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(deleteInProgress) return;
				sessionEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(sessionEditText.getWindowToken(), 0);
				// Builds a new session object from the typed name and shown location; it is not
				// the instance passed to setCurrentSession().
				AdjustmentSession deleteSession = getSelectedSession();
				confirmDelete(deleteSession);
			}
		});
				
		//setup start button
		thisStartButton = new Button(program.getContext());
		//create and add pressed state for button
		backState = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Start") + " " + program.getLiteral("Session"));
		backDownState = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", backState, true);
		Drawable updateState = program.getGraphicImage("UNSELECTED_BUTTON", column, row, program.getLiteral("Update") + " " + program.getLiteral("Session"));
		Drawable updateDownState = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", updateState, true);
		// Both lists share one layout: pressed, focused and enabled states, then not-checkable
		// mapped to the down image, then the plain fallback.
		startStates = new StateListDrawable();
		startStates.addState(new int [] { android.R.attr.state_pressed }, backDownState);
		startStates.addState(new int [] { android.R.attr.state_focused }, backState);
		startStates.addState(new int [] { android.R.attr.state_enabled }, backState);
		startStates.addState(new int [] { -android.R.attr.state_checkable }, backDownState);
		startStates.addState(new int [] { }, backState);		
		updateStates = new StateListDrawable();
		updateStates.addState(new int [] { android.R.attr.state_pressed }, updateDownState);
		updateStates.addState(new int [] { android.R.attr.state_focused }, updateState);
		updateStates.addState(new int [] { android.R.attr.state_enabled }, updateState);
		updateStates.addState(new int [] { -android.R.attr.state_checkable }, updateDownState);
		updateStates.addState(new int [] { }, updateState);		
		thisStartButton.setBackgroundDrawable(startStates);		
		thisStartButton.setId(955);
		thisStartButton.setPadding(0, 0, 0, 0);
		rlParams = new RelativeLayout.LayoutParams(column, row);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlParams.addRule(RelativeLayout.RIGHT_OF, thisDeleteButton.getId());
		rlParams.setMargins(border, border, 0, border);		
		thisStartButton.setLayoutParams(rlParams);
		buttonPanel.addView(thisStartButton);
		// Enabled later by setStartButtonState() once a name and a known location are both
		// present.
		thisStartButton.setEnabled(false);
		//set listener for button
		thisStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is passed on as the rename switch. After show() it is false, so a new
				// session is started. After setCurrentSession() it is true, so the loaded session
				// is renamed.
				program.setSession(getSelectedSession(), updateCurrent);
				program.showSearchAdjustmentItemsScreen();
			}
		});
		
		// None of the buttons takes focus, so focus stays on the session name field.
		thisBackButton.setFocusable(false);
		thisDeleteButton.setFocusable(false);
		thisStartButton.setFocusable(false);
		
		lParam = new LinearLayout.LayoutParams(viewWide, headingHigh);
		lParam.gravity = Gravity.TOP;
		lParam.setMargins(0,  0, 0, 0);
		mainPanel.addView(buttonPanel, lParam);
						
        //setup prompt for session names
        lParam = new LinearLayout.LayoutParams((viewWide/3) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParam.gravity = Gravity.CENTER;
        lParam.setMargins(0,  border * 2, 0, 0);
        TextView mTextView = new TextView(program.getContext());
        mTextView.setBackgroundColor(backgroundColor);
        mTextView.setGravity(Gravity.LEFT);
        mTextView.setTextColor(textColor);
        mTextView.setText(program.getLiteral("Set Session Name"));
        mTextView.setTextSize(fontSize);
        mTextView.setTypeface(typefaceItalic);
        mainPanel.addView(mTextView, lParam);
        
        //setup edit text to get session name
        lParam = new LinearLayout.LayoutParams((viewWide/3) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParam.gravity = Gravity.CENTER;
        lParam.setMargins(0,  0, 0, 0);
        sessionEditText = new EditText(program.getContext());
        sessionEditText.setBackgroundColor(Color.WHITE);
        sessionEditText.setGravity(Gravity.LEFT);
        sessionEditText.setTextColor(Color.BLACK);
        sessionEditText.setTextSize(fontSize);
        sessionEditText.setTypeface(typeface);
        sessionEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        
        // Reflection sets TextView's private cursor resource so the cursor draws with the black
        // drawable against the white field; any failure is ignored and the default cursor is kept.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(sessionEditText, R.drawable.blackcursor);
        } catch (Exception ignored) {}
        
        // On finger lift, focus and keyboard are requested explicitly and the event is consumed,
        // so the field's own touch handling does not run.
        sessionEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {
            	if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            		InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    				sessionEditText.requestFocusFromTouch();
    				imm.showSoftInput(sessionEditText, 0);
    				return true;            		
                }
            	return false;
            }
        });
        
        // Re-evaluates the Start button after every edit, so clearing the name disables it again.
        sessionEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				setStartButtonState(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
        
        sessionEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String key = event.toString();
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int keyCodeLoc = event.getKeyCode();
					// Enter only hides the keyboard and navigation; returning false lets the field
					// still handle the key.
					if(keyCodeLoc == KeyEvent.KEYCODE_ENTER) {
						sessionEditText.requestFocus();
						InputMethodManager imm = (InputMethodManager) program.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(sessionEditText.getWindowToken(), 0);
					    program.hideNavigation();
					}
				}
				return false;
			}
        });
        
        mainPanel.addView(sessionEditText, lParam);
        
        //setup prompt for session locations
        lParam = new LinearLayout.LayoutParams((viewWide/3) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParam.gravity = Gravity.CENTER;
        lParam.setMargins(0,  border * 4, 0, 0);
        // The location label takes the two-thirds width minus the square icon and its right
        // margin, e.g. 648 - 117 - 9 = 522 with the earlier numbers.
        LinearLayout.LayoutParams lParam3 = new LinearLayout.LayoutParams((viewWide/3) * 2 - locationHeight - border, locationHeight);
        lParam3.gravity = Gravity.CENTER;
        lParam3.setMargins(0,  0, 0, 0);
        LinearLayout.LayoutParams lParam2 = new LinearLayout.LayoutParams(locationHeight, locationHeight);
        lParam2.gravity = Gravity.CENTER;
        lParam2.setMargins(0,  0, border, 0);
        
        final ImageView downicon = new ImageView(program.getContext());
        downicon.setBackgroundDrawable(program.getResources().getDrawable(R.drawable.dropdown2));
        // Each press toggles the location list; it opens only when there is at least one location,
        // and every touch event is consumed.
        downicon.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {
            	if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            		InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(downicon.getWindowToken(), 0);
                	if(locationGridView != null) {
            			if(locationGridView.getVisibility() == View.VISIBLE) locationGridView.setVisibility(View.INVISIBLE); 
            			else if(locationList.size() > 0) locationGridView.setVisibility(View.VISIBLE); 
            		}
                }
            	return true;
            }
        });
        locationTextView = new TextView(program.getContext());
        locationTextView.setBackgroundColor(Color.WHITE);
        locationTextView.setGravity(Gravity.CENTER);
        locationTextView.setTextColor(Color.BLACK);
        // getSelectedLocation() compares against this placeholder until a location is picked, so
        // it normally yields -1 and keeps Start disabled.
        locationTextView.setText(program.getLiteral("Select Location"));
        locationTextView.setTextSize(fontSize);
        locationTextView.setTypeface(typefaceItalic);
        
        locationLine.addView(downicon, lParam2);
        locationLine.addView(locationTextView, lParam3);
        mainPanel.addView(locationLine, lParam);
        
        //scroll list that contains all locations
        if(locationList != null && locationList.size() > 0) {
	        lParam = new LinearLayout.LayoutParams((viewWide/3) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
	        lParam.gravity = Gravity.CENTER;
	        lParam.setMargins(0,  0, 0, 0);
	        mainPanel.addView(locationGridView, lParam);
	        locationGridView.setStretchMode(GridView.NO_STRETCH);
	        locationGridView.setSmoothScrollbarEnabled(true);
	        locationGridView.setNumColumns(1);
	        locationGridView.setFocusable(false);
	        // Adapter errors are swallowed, leaving the grid without data.
	        try { 
		        gridViewAdapter = new LocationsAdapter(program.getContext(), locationList);
		        locationGridView.setAdapter(gridViewAdapter);
	        }catch(Exception e) {
	        }
	        if(lastScrollPosition > -1) locationGridView.setSelection(lastScrollPosition);			      
	        // The list starts closed; the drop-down icon opens it.
	        locationGridView.setVisibility(View.INVISIBLE);
        }
		
		FrameLayout.LayoutParams lParam2frm = new FrameLayout.LayoutParams(viewWide, viewHigh);
		lParam2frm.setMargins(viewLeft, viewTop, 0, 0);		
		lParam2frm.gravity = Gravity.TOP;
		main.addView(mainPanel, lParam2frm);
		mainPanel.requestLayout();		
		main.setVisibility(View.VISIBLE);
		main.bringToFront();
		main.invalidate();
		
		// Focus and keyboard go to the name field once the panel is on screen.
		InputMethodManager imm = (InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		sessionEditText.requestFocus();
		imm.showSoftInput(sessionEditText, 0);
	}
	
	/**
	 * Returns false before initialize() has built main.
	 */
	public boolean isShowing() {
		if(main != null) {
			if(main.getVisibility() == View.VISIBLE) return true;
			else return false;
		}else return false;
	}

	/**
	 * Enables Start only when str is non-empty and the label matches a location name; e.g. "Week
	 * 1" with "Select Location" still showing keeps it disabled.
	 */
	private void setStartButtonState(String str) {
        if(str.isEmpty() || getSelectedLocation() <= -1) {
        	thisStartButton.setEnabled(false);
        }else {
        	thisStartButton.setEnabled(true);
        }
	}
	
	/**
	 * A row view that remembers its location name and its index in the list given to
	 * setLocations(); getView and getSelectedLocation rely on that index.
	 */
	class LocationPanel extends LinearLayout {
		String name = null;
		int position = 0;
		
		public LocationPanel(Context context, String locationName, int i) {
			super(context);
			name = locationName;
			position = i;
		}
	}

	/**
	 * Adapter over the prebuilt LocationPanel rows; getItem and getItemId return fixed values,
	 * since selection goes through each panel's own click listener.
	 */
	public class LocationsAdapter extends BaseAdapter {
    	private Context context;
    	private Vector locations = null;
        
        public LocationsAdapter(Context c, Vector theseLocations) {
        	this.context = c;           
        	locations = theseLocations;
        }
        
        public int getCount() {
        	if(locations == null) return 0; else return locations.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled row is returned as is only when it is already the panel for pos; otherwise
         * the stored panel for pos is taken and its text child rebuilt with the trimmed name.
         */
        public View getView(int pos, View child, ViewGroup parent) {
        	LocationPanel s;
            if (child != null) {
            	s = (LocationPanel)child;
            	if(s.position == pos) return s;
            	else s = (LocationPanel)locations.get(pos);
           } else {
        	   s = (LocationPanel)locations.get(pos); 
           }
        	   
           //create textview to hold the location to be displayed
           TextView mTextView = null;
           LinearLayout.LayoutParams lParam = null;
           
           //create the textview to display location description
           lParam = new LinearLayout.LayoutParams((viewWide/4) * 3, locationHeight);
           lParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
           mTextView = new TextView(context);
           mTextView.setTextSize(fontSize);        
           mTextView.setTextColor(Color.BLACK);
           mTextView.setBackgroundColor(Color.WHITE);
           mTextView.setTypeface(typeface);
           mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);	           
           mTextView.setText(s.name.trim());
           mTextView.setPadding(border * 2, 0, 0, 0);
           // Clearing first keeps each panel at one text view even when getView runs for it again.
           s.removeAllViews();
           s.addView(mTextView, lParam);
            return s;
        } 
    }

	/**
	 * Must follow show(), which recreates the views and clears update mode; a null session changes
	 * nothing.
	 */
	public void setCurrentSession(AdjustmentSession session) {
		if(session != null) {
			sessionEditText.setText(session.name);			
			locationTextView.setText(session.location);
			setStartButtonState(session.name);
			thisStartButton.setBackgroundDrawable(updateStates);
			updateCurrent = true;
			
			// Delete is offered only for a session whose current total count is zero; otherwise it
			// stays as show() left it, hidden and disabled.
			if(session.getCurrentTotalCount() == 0) {
				thisDeleteButton.setVisibility(View.VISIBLE); 
				thisDeleteButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * Each string becomes a clickable LocationPanel sized to the view width less two borders; a
	 * null vector clears the list.
	 */
	public void setLocations(Vector locations) {
		if(locations != null) {
			locationList = new Vector();
			int size = locations.size();
			for(int i = 0; i < size; i++) {
				LocationPanel locationpanel = new LocationPanel(program.getContext(), (String)locations.get(i), i);
				locationpanel.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	setLocationSelected((LocationPanel)v);
		            }
		          });
				locationpanel.setOrientation(LinearLayout.HORIZONTAL);
				locationpanel.setLayoutParams(new AbsListView.LayoutParams(viewWide - (border * 2), locationHeight));
				locationpanel.setPadding(0, 0, 0, border);
				locationList.add(locationpanel);
			}
		}else locationList = null;
		// Resetting here ends the guard set by confirmDelete(), so a later tap on Delete can open
		// a dialog again.
		deleteInProgress = false;
		lastScrollPosition = -1;
	}

	/**
	 * Only a panel found in locationList by identity updates the label; the list is closed in
	 * every case.
	 */
	void setLocationSelected(LocationPanel v) {
		int topPos = locationGridView.getFirstVisiblePosition();
		int last = locationList.size();
		for(int i = 0; i < last; i++) {
			LocationPanel l = (LocationPanel)locationList.get(i);
			if(l == v) {
				locationTextView.setText(v.name);
				locationTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				locationTextView.setPadding(border * 2, 0, 0, 0);
				// Re-checks the Start button now that the label holds a real location name.
				setStartButtonState(sessionEditText.getText().toString());
			}
		}
		locationGridView.setVisibility(View.INVISIBLE);
		mainPanel.requestLayout();
	}
	
	/**
	 * Compares the label text case-insensitively with each name; if several match, the last one's
	 * position is returned, and -1 when none does.
	 */
	private int getSelectedLocation() {
		String s = locationTextView.getText().toString();
		int last = locationList.size(); int pos = -1;
		for(int i = 0; i < last; i++) {
			LocationPanel l = (LocationPanel)locationList.get(i);
			if(l.name.compareToIgnoreCase(s) == 0) {
				pos = l.position;
			}
		}
		return pos;
	}
	
	/**
	 * The returned session carries only the current name field and label text.
	 */
	private AdjustmentSession getSelectedSession() {
		AdjustmentSession newSession = new AdjustmentSession();
		newSession.name = sessionEditText.getText().toString();
		newSession.location = locationTextView.getText().toString();
		return newSession;
	}
	
	/**
	 * The flag stays set after Yes; only No or a later setLocations() clears it.
	 */
	public void confirmDelete(final AdjustmentSession deleteSession) {
		deleteInProgress = true;
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(program.getContext());
		builder.setTitle(program.getLiteral("Are you sure you want to delete") + " " + deleteSession.name + "?");
		builder.setPositiveButton(program.getLiteral("Yes"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	program.deleteSession(deleteSession);
		     }
		});
		builder.setNegativeButton(program.getLiteral("No"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		       dialog.cancel();
		       deleteInProgress = false;
		     }
		});
		// Create the AlertDialog object and show it
		AlertDialog dialog = builder.create();
		// Not cancelable, so the back key or a tap outside cannot close it and leave the flag set
		// without a choice.
		dialog.setCancelable(false);
		dialog.show();
	}

}
