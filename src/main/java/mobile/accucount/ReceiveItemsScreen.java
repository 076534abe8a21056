/*
 * Builds an Android screen for receiving stock against the program's current item. It shows a
 * vendor and P.O. heading, then rows for item code, description, total received, current scan
 * count, item cost and barcode printing. initialize must run first: it reads settings from a
 * Hashtable, resolves fonts and turns percentages into pixel sizes, then adds a hidden frame to
 * the program. Each show call rebuilds every child view from the program's current receipt data.
 * The program reads the entries back through the getters, and listeners send scanner keys, Back
 * and navigation clicks to the program.
 */
package mobile.accucount;

import QuasaRen.Font;
import QuasaRen.InventoryItem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance drives one receiving screen. The views are fields because show replaces them on
 * every call, and the getters and listeners reach the newest set through these fields.
 */
public class ReceiveItemsScreen {

	/**
	 * Owner that supplies context, fonts, colours, literals, receipt data and navigation. Almost
	 * every method dereferences it, so it must be non-null.
	 */
	AccuCount program = null;
	
	/**
	 * White vertical container that holds the heading and the field rows. initialize creates a
	 * first one, and every show call replaces it.
	 */
	LinearLayout mainView = null;
	/**
	 * Vertical heading block, headingHigh pixels tall. It holds the caption line and the
	 * vendor/P.O. line.
	 */
	LinearLayout headingView = null;
	LinearLayout headingLine1View = null;
	LinearLayout headingLine2View = null;
	/**
	 * Clickable group of the vendor icon and name, which opens vendor selection.
	 */
	LinearLayout vendorNameView = null;
	/**
	 * Clickable group of the P.O. icon and number, which opens the P.O. screen.
	 */
	LinearLayout poNumberView = null;
	/**
	 * Vertical block below the heading that stacks the seven field rows.
	 */
	LinearLayout layoutView = null;
	LinearLayout line1View = null;
	LinearLayout line2View = null;
	LinearLayout line3View = null;
	LinearLayout line4View = null;
	LinearLayout line5View = null;
	LinearLayout line6View = null;
	LinearLayout line7View = null;
	/**
	 * Outer frame, added to the program once in initialize and kept for the screen's whole life.
	 * show swaps its content, and hide and isShowing act only on its visibility.
	 */
	FrameLayout main = null;
	
	/**
	 * Shows the current item code. getCurrentScanCount also reads its text to detect the
	 * invalid-item marker.
	 */
	TextView itemTextView = null;
	TextView descriptionTextView = null;
	/**
	 * Session total received. A touch here starts the focus timer, and only its key listener sets
	 * the edited flag.
	 */
	EditText totalReceivedEditText = null;
	/**
	 * Quantity counted in the current scan session. Each matching scan increments it by one.
	 */
	EditText receivedQtyEditText = null;
	EditText itemCostEditText = null;
	/**
	 * Entry laid out with zero height that collects scanner text. Key events also arrive here
	 * through scanEditTextDispatchKeyEvent.
	 */
	EditText scanInputEditText = null;
	EditText barcodeQtyEditText = null;
	/**
	 * ToggleButton drawn as a check box. Its checked state gates getBarcodeCount and controls
	 * whether the print button is visible.
	 */
	ToggleButton printBarcodeCheckBox = null;

    /**
     * Created only when the program's printer check passes, so every listener that touches it
     * checks for null first.
     */
    Button printBarcodeButton = null;
	
	Hashtable parameters;

	/**
	 * Top, Left, Width and Height come from parameters as percentages of the device screen. The
	 * defaults give a full-size view at the origin.
	 */
	int top = 0;
	int left = 0;
	int width = 100;
	int height = 100;
	/**
	 * Pixel sizes and offsets derived in initialize from the percentages above. show reuses them
	 * unchanged.
	 */
	int viewWide = 100;
	int viewHigh = 100;
	int viewTop=0;
	int viewLeft=0;
	/**
	 * Height of the heading block, one tenth of the device height.
	 */
	int headingHigh = 0;
	/**
	 * Side of the square vendor and P.O. icons, three eighths of the heading height rounded down.
	 */
	int iconSize = 0;
	/**
	 * One eighth of the view height. It sizes the barcode controls and the spacer.
	 */
	int row = 0;
	int column = 0;
	/**
	 * Left margin used by most rows, one fortieth of the view width.
	 */
	int border = 0;
	int titleHeight = 20;
	/**
	 * Orientation this screen forces in show. It becomes false only when the Orientation parameter
	 * is Landscape.
	 */
	boolean portrait = true;
    /**
     * Controls whether the period key is accepted and whether the total shows decimals. It stays
     * false unless AllowPartialQuantity parses as true.
     */
    boolean allowPartialQuantity = false;

	/**
	 * Text sizes taken from the program's fonts in initialize. The small size is used for the
	 * heading captions.
	 */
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

    /**
     * Non-null only while a FocusTimer is scheduled. startFocusTimer creates it, and hide and
     * receivedEditTextRequestFocus cancel it and set it back to null.
     */
    Timer autoFocusTimer = null;
    /**
     * Deadline in epoch milliseconds. FocusTimer compares the clock against it on the timer
     * thread.
     */
    long autoFocusResetTime = 0;

	/**
	 * Only stores the owner. No view exists until initialize runs, and show needs those sizes.
	 */
	public ReceiveItemsScreen( AccuCount program )
	{
		this.program = program;
	}

	/**
	 * Must run once before show. It computes every size and colour that show uses, adds the hidden
	 * frame to the program, and keeps the parameter table.
	 */
	public void initialize( Hashtable parms )
	{
		main = new FrameLayout( program.getContext() );
		main.setFocusable( false );
		
		mainView = new LinearLayout( program.getContext() );

		parameters = parms;

    	// Reads the display density only to choose titleHeight. Densities other than low, medium
    	// and high keep the default of 20.
    	DisplayMetrics metrics = new DisplayMetrics();
    	program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	int Density = metrics.densityDpi;
    	
    	switch (Density)
    	{
    	case DisplayMetrics.DENSITY_LOW: //0.75x
    		titleHeight = 38;
    		break;
    	case DisplayMetrics.DENSITY_MEDIUM: //1x
    		titleHeight = 50;
    		break;
    	case DisplayMetrics.DENSITY_HIGH: //1.5x
    		titleHeight = 76;
    		break;
    	default:
    		;
    	}

		// With null parms every setting keeps its field default, and only fonts and sizes are
		// resolved.
		if ( parms != null )
		{
			//this is optional for this type of layout
			String s = (String) parms.get( "Top" );
			if ( s != null )
			{
				if ( s.length() > 0 )
				{
					// Integer.parseInt throws NumberFormatException out of initialize for
					// non-numeric text. An absent or empty value leaves the default.
					top = Integer.parseInt( s );
				}
			}
			
			//this is also optional for this type of layout
			s = (String) parms.get( "Left" );
			if ( s != null )
			{
				if ( s.length() > 0 )
				{
					left = Integer.parseInt( s );
				}
			}
			
			// Width and Height default to 100, so the view covers the whole device size unless
			// they are given.
			s = (String) parms.get( "Width" );
			if ( s != null )
			{
				if ( s.length() > 0 )
				{
					width = Integer.parseInt( s );
				}
			}

			s = (String) parms.get( "Height" );
			if ( s != null )
			{
				if ( s.length() > 0 )
				{
					height = Integer.parseInt( s );
				}
			}

			//default (or portrait) is required for this type of layout
			s = (String)parms.get( "Orientation" );
			// Compared ignoring case, so landscape and LANDSCAPE also switch orientation. Any
			// other value keeps portrait.
			if ( s.compareToIgnoreCase( "Landscape" ) == 0 )
			{
				portrait = false;
			}
			
			//optional, but shouldn't need in this type of layout
			s = (String) parms.get( "BackgroundColor" );
			if ( s != null )
			{
				if ( s.length() > 0 )
				{
					try
                    {
                        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. A value it
                        // rejects makes the row background white.
                        background = Color.parseColor(s);
                    }
                    catch (Exception ex)
                    {
                        background = Color.WHITE;
                    }
				}
			}

			s = (String) parms.get( "BorderColor" );
			if ( s != null )
			{
				if ( s.length() > 0 )
				{
					try
                    {
                        // An unparseable border colour falls back to 0, which is fully
                        // transparent.
                        borderColor = Color.parseColor(s);
                    }
                    catch (Exception ex)
                    {
                        borderColor = 0;
                    }
				}
			}

			s = (String) parms.get( "StripeColor" );
			if ( s != null )
			{
				if ( s.length() > 0 )
				{
					try
                    {
                        // An unparseable stripe colour also falls back to 0.
                        stripeColor = Color.parseColor(s);
                    }
                    catch (Exception ex)
                    {
                        stripeColor = 0;
                    }
				}
			}
			
			s = (String) parms.get( "TextColor" );
			if ( s != null )
			{
				if ( s.length() > 0 )
				{
					try
                    {
                        // An unparseable text colour falls back to blue instead of the white
                        // default.
                        textColor = Color.parseColor(s);
                    }
                    catch (Exception ex)
                    {
                        textColor = Color.BLUE;
                    }
				}
			}

            s = (String) parms.get( "AllowPartialQuantity" );
            if ( s != null )
            {
                if ( !s.isEmpty() )
                {
                    try
                    {
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // "yes" or "1" gives false.
                        allowPartialQuantity = Boolean.parseBoolean( s );
                    }
                    catch (Exception ex)
                    {
                        allowPartialQuantity = false;
                    }
                }
            }
		}

		Font font = null;
		// The font keys follow the program's current isPortrait flag, not this screen's portrait
		// field. The size math below uses the screen's own orientation.
		if ( program.isPortrait )
		{
			font = program.getFont( "NORMAL", "COUNT_TEXT_PORTRAIT" );
		}
		else
		{
			font = program.getFont( "NORMAL", "COUNT_TEXT" );
		}

		typeface = font.typeface;
		fontSize = (int)font.size;
		
		if ( program.isPortrait )
		{
			font = program.getFont( "ITALIC", "COUNT_TEXT_PORTRAIT" );
		}
		else
		{
			font = program.getFont( "ITALIC", "COUNT_TEXT" );
		}

		italic = font.typeface;

		if ( program.isPortrait )
		{
			font = program.getFont( "NORMAL", "COUNT_TEXT_SMALL_PORTRAIT" );
		}
		else
		{
			font = program.getFont( "NORMAL", "COUNT_TEXT_SMALL" );
		}
		
		// Only the size is kept from the small font. Its typeface is not used.
		fontSmallSize = (int)font.size;

		headingBackground = program.getBackgroundColor( "SESSION_HEADING" );
		headingTextColor = program.getTextColor( "SESSION_HEADING" );


		// The device size for this screen's chosen orientation is the base for every percentage
		// below.
		Point displaySize = program.getDeviceScreenSize( portrait, true );
		int deviceWidth = displaySize.x;
		int deviceHeight = displaySize.y;
		
		// The integer product is divided before Math.round runs, so the result truncates. For
		// example, width 33 on 1080 pixels gives 35640 / 100 = 356.
		viewWide = Math.round( ( width * deviceWidth ) / 100 );
		viewHigh = Math.round( ( height * deviceHeight ) / 100 );
		viewTop = Math.round( ( top * deviceHeight ) / 100 );
		viewLeft = Math.round( ( left * deviceWidth ) / 100 );
		
		// For example, viewWide 1080 gives a border of 27 pixels.
		border = viewWide / 40;
		
		// For example, a 1920-pixel device height gives headingHigh 192 and iconSize (192 / 8) * 3
		// = 72.
		headingHigh = deviceHeight / 10;
		iconSize = ( headingHigh / 8 ) * 3;

		// For example, viewHigh 1600 gives row 200, and viewWide 1080 gives column 540.
		row = viewHigh / 8;
		column = viewWide / 2;

		// Places mainView at the computed offset inside the full-size frame. show builds the same
		// parameters again for each new mainView.
		FrameLayout.LayoutParams mainLP = new FrameLayout.LayoutParams( viewWide, viewHigh );
		mainLP.setMargins( viewLeft, viewTop, 0, 0 );
		mainLP.gravity = Gravity.TOP;

		mainView.setBackgroundColor( Color.WHITE );

		main.addView( mainView, mainLP );

		// The frame fills the program's root. It is added only here, so show must not add it a
		// second time.
		program.addView( main, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT ) );
		mainView.requestLayout();

		// The frame stays hidden until show fills it.
		main.setVisibility( View.INVISIBLE );
	}

	public void hide()
	{
        // Stops the timer first, so no reset message is posted while the screen is hidden.
        if ( autoFocusTimer != null )
        {
            autoFocusTimer.cancel();
            autoFocusTimer.purge();
            autoFocusTimer = null;
        }
		// Safe to call before initialize. Without the frame, only the timer is stopped.
		if ( main != null )
		{
            main.setVisibility(View.INVISIBLE);
		}
	}

    public boolean isShowing()
    {
        // Returns false before initialize, and also while hidden.
        if ( main != null )
        {
            return main.getVisibility() == View.VISIBLE ? true : false;
        }
        else
        {
            return false;
        }
    }
	
	/**
	 * Reports whether the session total was typed into since the last show or timer reset.
	 */
	boolean sessionReceivedCountWasEdited = false;
	public boolean sessionReceivedCountWasEdited()
    {
        return sessionReceivedCountWasEdited;
    }
	
	/**
	 * Stops the timer before moving focus, so a later tick cannot post another reset message. show
	 * must have run at least once, or the field is still null.
	 */
	public void receivedEditTextRequestFocus()
	{
        if ( autoFocusTimer != null )
        {
            autoFocusTimer.cancel();
            autoFocusTimer.purge();
            autoFocusTimer = null;
        }
		receivedQtyEditText.requestFocus();
	}
	
	/**
	 * Sends key events from outside into the scan field, so its Enter handling can match scanned
	 * text against the current item.
	 */
	public void scanEditTextDispatchKeyEvent( KeyEvent event )
	{
        scanInputEditText.dispatchKeyEvent( event );
	}

    /**
     * The first call arms a timer that ticks every 5 s and sets the deadline 10 s ahead. Later
     * calls only push the deadline back. For example, a touch at 0 s arms ticks at 5 s, 10 s and
     * so on, and another touch at 8 s moves the deadline to 18 s, so the ticks at 10 s and 15 s do
     * nothing.
     */
    private void startFocusTimer()
    {
        if ( autoFocusTimer == null )
        {
            autoFocusResetTime = System.currentTimeMillis() + ( 10 * 1000 );
            autoFocusTimer = new Timer();
            autoFocusTimer.schedule(new FocusTimer(), 5 * 1000, 5 * 1000 );
        }
        else
        {
            autoFocusResetTime = System.currentTimeMillis() + ( 10 * 1000 );
        }
    }

    /**
     * Last scan-derived quantity. The scan listener sets it, and pressing Enter in the received
     * field writes it back. It starts at 0.
     */
    int currentScan = 0;

	/**
	 * Parses the total field as a double. Empty or non-numeric text gives 0, and "12.5" gives
	 * 12.5.
	 */
	public double getCurrentSessionReceivedCount()
	{
		String entry = totalReceivedEditText.getText().toString();
		double r = 0;
		
		try
		{
			r = Double.parseDouble( entry );
		}
		catch ( Exception ex )
		{
		}

		return r;
	}
	
	
	/**
	 * An item code containing the invalid marker always yields 0, whatever the quantity field
	 * holds. Otherwise an unparseable quantity also gives 0.
	 */
	public double getCurrentScanCount()
	{
		String item = itemTextView.getText().toString();
		if ( item.contains( "*Item_Invalid*" ) )
		{
			return 0;
		}

		String entry = receivedQtyEditText.getText().toString();
		double r = 0;
		
		try
		{
			r = Double.parseDouble( entry );
		}
		catch ( Exception ex )
		{
		}

		return r;
	}
	
	/**
	 * Returns 0 when the cost text does not parse, for example when it is empty.
	 */
	public double getCurrentItemCost()
	{
		String entry = itemCostEditText.getText().toString();
		double r = 0;
		
		try
		{
			r = Double.parseDouble( entry );
		}
		catch ( Exception ex )
		{
		}

		return r;
	}
	
	/**
	 * Returns 0 whenever the toggle is off, even if a quantity is typed. When it is on, "12" gives
	 * 12, and an empty or non-integer field gives 0.
	 */
	public int getBarcodeCount()
	{
		boolean checked = printBarcodeCheckBox.isChecked();
		if ( !checked )
		{
			return 0;
		}
		
		int r = 0;
		String entry = barcodeQtyEditText.getText().toString();
		
		try
		{
			r = Integer.parseInt( entry );
		}
		catch ( Exception ex )
		{
		}

		return r;
	}

	/**
	 * Rebuilds the whole view tree from the program's current item, receipt and vendor, then shows
	 * it and focuses the scan quantity. A new receipt starts the scan count at 1, and any other
	 * call starts it at 0.
	 */
	public void show( boolean newReceipt )
	{
		// Forces the program into the orientation this screen was configured for before building
		// views.
		if ( portrait )
		{
			program.setPortrait();
		}
		else
		{
			program.setLandscape();
		}

		// Drops the previous mainView and its children. Every field below is assigned a fresh
		// view, so earlier listeners are no longer attached to anything visible.
		main.removeAllViews();

		mainView = new LinearLayout( program.getContext() );

		headingView = new LinearLayout( program.getContext() );
		headingLine1View = new LinearLayout( program.getContext() );
		headingLine2View = new LinearLayout( program.getContext() );
		vendorNameView = new LinearLayout( program.getContext() );
		poNumberView =  new LinearLayout( program.getContext() );

		layoutView = new LinearLayout( program.getContext() );
		line1View = new LinearLayout( program.getContext() );
		line2View = new LinearLayout( program.getContext() );
		line3View = new LinearLayout( program.getContext() );
		line4View = new LinearLayout( program.getContext() );
		line5View = new LinearLayout( program.getContext() );
		line6View = new LinearLayout( program.getContext() );
		line7View = new LinearLayout( program.getContext() );

		mainView.setFocusable( false );
		
		headingView.setFocusable( false );

		// Heading views use the program's heading colours. The field rows use the configured
		// background.
		headingView.setBackgroundColor( headingBackground );

		layoutView.setBackgroundColor( background );
		line1View.setBackgroundColor( background );
		line2View.setBackgroundColor( background );
		line3View.setBackgroundColor( background );
		line4View.setBackgroundColor( background );
		line5View.setBackgroundColor( background );
		line6View.setBackgroundColor( background );
		line7View.setBackgroundColor( background );

		// mainView itself stays white, and that white shows through any area the rows do not
		// cover.
		mainView.setBackgroundColor( Color.WHITE );

		FrameLayout.LayoutParams mainLP = new FrameLayout.LayoutParams( viewWide, viewHigh );
		mainLP.setMargins( viewLeft, viewTop, 0, 0 );
		mainLP.gravity = Gravity.TOP;
		
		// the linear layout will split up the View into different
		// slots
		// The layoutView is a vertical Layout. items should be in rows.
		mainView.setOrientation( LinearLayout.VERTICAL );
		layoutView.setOrientation( LinearLayout.VERTICAL );

		layoutView.setGravity( Gravity.CENTER );

		line1View.setOrientation( LinearLayout.HORIZONTAL );
		line1View.setGravity( Gravity.CENTER );
		line2View.setOrientation( LinearLayout.HORIZONTAL );
		line2View.setGravity( Gravity.CENTER );
		line3View.setOrientation( LinearLayout.HORIZONTAL );
		line3View.setGravity( Gravity.CENTER );
		line4View.setOrientation( LinearLayout.HORIZONTAL );
		line4View.setGravity( Gravity.CENTER );
		line5View.setOrientation( LinearLayout.HORIZONTAL );
		line5View.setGravity( Gravity.CENTER );
		line6View.setOrientation( LinearLayout.HORIZONTAL );
		line6View.setGravity( Gravity.CENTER );
		line7View.setOrientation( LinearLayout.HORIZONTAL );
		line7View.setGravity( Gravity.CENTER );
		
		headingView.setOrientation( LinearLayout.VERTICAL );
		headingView.setGravity( Gravity.CENTER );
		headingLine1View.setOrientation( LinearLayout.HORIZONTAL );
		headingLine1View.setGravity( Gravity.CENTER_VERTICAL );
		headingLine2View.setOrientation( LinearLayout.HORIZONTAL );
		headingLine2View.setGravity( Gravity.CENTER_VERTICAL );
		vendorNameView.setOrientation( LinearLayout.HORIZONTAL );
		vendorNameView.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
		poNumberView.setOrientation( LinearLayout.HORIZONTAL );
		poNumberView.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );

		ImageView vendorIcon = new ImageView( program.getContext() );

		// One drawable instance is shared by both heading icons.
		Drawable editIconDrawable = program.getActivity().getResources().getDrawable( R.drawable.edit2 );

		vendorIcon.setImageDrawable( editIconDrawable );
		vendorIcon.setScaleType( ImageView.ScaleType.FIT_XY );
		vendorIcon.setBackgroundColor( headingBackground );

		ImageView poIcon = new ImageView( program.getContext() );

		poIcon.setImageDrawable( editIconDrawable );
		poIcon.setScaleType( ImageView.ScaleType.FIT_XY );
		poIcon.setBackgroundColor( headingBackground );

        TextView enterNumberLabel = new TextView( program.getContext() );
        enterNumberLabel.setBackgroundColor( headingBackground );
        enterNumberLabel.setGravity( Gravity.LEFT );
        enterNumberLabel.setTextColor( headingTextColor );
        enterNumberLabel.setText( program.getLiteral( "Enter Number received for Item" ) );
        enterNumberLabel.setTextSize( fontSmallSize );

        TextView vendorNameLabel = new TextView( program.getContext() );
        vendorNameLabel.setBackgroundColor( headingBackground );
        vendorNameLabel.setGravity( Gravity.LEFT );
        vendorNameLabel.setTextColor( headingTextColor );
        // The vendor name goes through the literal lookup like the fixed captions do. With no
        // receipt or vendor, the label is empty.
        if ( ( program.currentReceiving != null ) && ( program.currentReceiving.vendor != null ) )
        {
            vendorNameLabel.setText( program.getLiteral( program.currentReceiving.vendor.name ) );
        }
        else
        {
            vendorNameLabel.setText( "" );
        }
        vendorNameLabel.setTextSize( fontSize );
        vendorNameLabel.setSingleLine();
        vendorNameLabel.setEllipsize( TextUtils.TruncateAt.END );

        TextView purchaseOrderLabel = new TextView( program.getContext() );
        purchaseOrderLabel.setBackgroundColor( headingBackground );
        purchaseOrderLabel.setGravity( Gravity.RIGHT );
        purchaseOrderLabel.setTextColor( headingTextColor );
        purchaseOrderLabel.setText( program.getLiteral( "Purchase Order" ) );
        purchaseOrderLabel.setTextSize( fontSmallSize );

        TextView poNumberLabel = new TextView( program.getContext() );
        poNumberLabel.setBackgroundColor( headingBackground );
        poNumberLabel.setGravity( Gravity.RIGHT );
        poNumberLabel.setTextColor( headingTextColor );
        // Shows the placeholder literal when there is no receipt or the P.O. number is empty.
        if ( ( program.currentReceiving != null ) && ( !program.currentReceiving.poNumber.isEmpty() ) )
        {
            poNumberLabel.setText( program.currentReceiving.poNumber );
        }
        else
        {
            poNumberLabel.setText( program.getLiteral( "Set P.O." ) );
        }
        poNumberLabel.setTextSize( fontSize );



		TextView itemCodeLabel = new TextView( program.getContext() );
		itemCodeLabel.setBackgroundColor( background );
		itemCodeLabel.setGravity( Gravity.CENTER_HORIZONTAL );
		itemCodeLabel.setTextColor( Color.GRAY );
		itemCodeLabel.setText( program.getLiteral( "Item code" ) );
		itemCodeLabel.setTypeface( italic );
		itemCodeLabel.setTextSize( fontSize );

		// The item code is shown as-is. With no current item the view stays empty.
		itemTextView = new TextView( program.getContext() );
		itemTextView.setBackgroundColor( background );
		itemTextView.setGravity( Gravity.CENTER_HORIZONTAL );
		itemTextView.setTextColor( Color.BLACK );
		if ( program.currentItem != null )
		{
			itemTextView.setText( program.currentItem );
		}
		itemTextView.setTypeface( italic );
		itemTextView.setTextSize( fontSize );
		
		
		TextView descriptionLabel = new TextView( program.getContext() );
		descriptionLabel.setBackgroundColor( background );
		descriptionLabel.setGravity( Gravity.RIGHT );
		descriptionLabel.setTextColor( Color.GRAY );
		descriptionLabel.setText( program.getLiteral( "Description" ) );
		descriptionLabel.setTypeface( italic );
		descriptionLabel.setTextSize( fontSize );

		descriptionTextView = new TextView( program.getContext() );
		descriptionTextView.setBackgroundColor( background );
		descriptionTextView.setGravity( Gravity.CENTER_HORIZONTAL );
		descriptionTextView.setTextColor( Color.BLACK );
		// Looks up the receipt entry for the current item. A missing inventory record shows the
		// not-found literal in red instead of a description.
		if ( program.currentItem != null )
		{
            InventoryItem item = program.getCurrentReceiptItem( program.currentItem );
            if ( item.item != null )
            {
                descriptionTextView.setText( item.item.description );
            }
            else
            {
                descriptionTextView.setText( program.getLiteral( "Item Not Found" ) );
                descriptionTextView.setTextColor( Color.RED );
            }
        }
		descriptionTextView.setTypeface( italic );
		descriptionTextView.setTextSize( fontSize );
		descriptionTextView.setSingleLine();
		descriptionTextView.setEllipsize( TextUtils.TruncateAt.END );

		
		TextView totalReceivedLabel = new TextView( program.getContext() );
		totalReceivedLabel.setBackgroundColor( background );
		//TODO: set to align to right/center vertical
		totalReceivedLabel.setGravity( Gravity.RIGHT );
		totalReceivedLabel.setTextColor( Color.GRAY );
		totalReceivedLabel.setText( program.getLiteral( "Total Received" ) );
		totalReceivedLabel.setTypeface( italic );
		totalReceivedLabel.setTextSize( fontSize );

        // df keeps two to four decimals: 3 gives "3.00" and 1.23456 gives "1.2346". df2 shows
        // whole numbers unless partial quantities are allowed. Its default half-even rounding
        // turns 2.5 into "2".
        DecimalFormat df = new DecimalFormat( "####0.00##;-####0.00##" );
        DecimalFormat df2 = new DecimalFormat( "####0;-####0" );
        if ( allowPartialQuantity )
        {
            df2 = new DecimalFormat( "####0.00##;-####0.00##" );
        }

		totalReceivedEditText = new EditText( program.getContext() );
		totalReceivedEditText.setBackgroundColor( background );
		totalReceivedEditText.setGravity( Gravity.CENTER_HORIZONTAL );
		totalReceivedEditText.setTextColor( Color.BLACK );
		if ( program.currentItem != null )
		{
            InventoryItem item = program.getCurrentReceiptItem( program.currentItem );
            // Shows the stored received count for the current item, formatted as chosen above.
            totalReceivedEditText.setText( df2.format( item.count ) );
        }
		totalReceivedEditText.setTypeface( italic );
		totalReceivedEditText.setTextSize( fontSize );
        totalReceivedEditText.setPadding( 0, 0, 0, 2 );
        // Only the decimal flag is set, with no input class.
        totalReceivedEditText.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL );
        // A fresh screen starts as unedited. The key listener is the only place that sets this
        // flag, and FocusTimer clears it again.
        sessionReceivedCountWasEdited = false;

        // swap in the black cursor; the private field may not exist on every platform version
        try
        {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(totalReceivedEditText, R.drawable.blackcursor);
        }
        catch ( Exception ex )
        {
        }

        // Consumes every touch, so the default cursor placement and keyboard do not run. Each
        // touch hides the soft keyboard instead, and lifting the finger focuses the field and
        // selects all of its text.
        totalReceivedEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent m) {

                InputMethodManager inputMethodManager=(InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (m.getAction() == MotionEvent.ACTION_UP)
                        {
                            totalReceivedEditText.requestFocusFromTouch();
                            totalReceivedEditText.selectAll();
                            inputMethodManager.hideSoftInputFromWindow(totalReceivedEditText.getWindowToken(), 0);
                            // This is the only place that starts the focus timer, so only a touch
                            // on the total field leads to reset messages.
                            startFocusTimer();
                        }
                        else
                        {
                            inputMethodManager.hideSoftInputFromWindow( totalReceivedEditText.getWindowToken(), 0 );
                        }

                return true;
            }
        });

        // The anonymous listener needs an effectively final copy of df2, which was reassigned
        // above.
        final DecimalFormat finalDf2 = df2;
        totalReceivedEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                // Back is handled on every key event, down and up alike, and is always consumed.
                if ( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    program.onBackPressed();
                    return true;
                }

                // Only key events whose device id is 360 and whose source is SOURCE_UNKNOWN are treated as
                // typing into this field. Every other event is passed to the program's onKeyDown
                // on ACTION_DOWN and always consumed, so it never reaches the field's text.
                int deviceId = event.getDeviceId();
                int source = event.getSource();
                if (deviceId == 360 && source == InputDevice.SOURCE_UNKNOWN)
                {
                    // Dropping the period keeps whole-number entry when partial quantities are
                    // off.
                    if ( !allowPartialQuantity && ( keyCode == KeyEvent.KEYCODE_PERIOD ) )
                    {
                        //we don't allow partial counts so do nothing for these keys
                        return true;
                    }

                    // Enter discards any typed change and restores the stored count, with the
                    // cursor at the end.
                    if (keyCode == KeyEvent.KEYCODE_ENTER)
                    {

                        if (program.currentItem != null) {
                            InventoryItem item = program.getCurrentReceiptItem( program.currentItem );
                            totalReceivedEditText.setText(finalDf2.format(item.count));
                        }

                        totalReceivedEditText.setSelection(totalReceivedEditText.getText().length());

                        return true;

                    }
                    else
                    {
                        // Any other key passed through counts as a manual edit of the session
                        // total. show() and FocusTimer clear this flag.
                        sessionReceivedCountWasEdited = true;
                        return false;
                    }
                }
                else
                {

                    // Only the down half is forwarded, so the program sees each key once. The up
                    // half is swallowed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        program.onKeyDown(keyCode, event);

                    }
                    return true;
                }
            }
        });
		
		
		TextView currentScanLabel = new TextView( program.getContext() );
		currentScanLabel.setBackgroundColor( background );
		currentScanLabel.setGravity( Gravity.RIGHT );
		currentScanLabel.setTextColor( Color.GRAY );
		currentScanLabel.setText( program.getLiteral( "Current Scan Count" ) );
		currentScanLabel.setTypeface( italic );
		currentScanLabel.setTextSize( fontSize );
		
		
		receivedQtyEditText = new EditText( program.getContext() );
		receivedQtyEditText.setBackgroundColor( background );
		receivedQtyEditText.setGravity( Gravity.LEFT );
		receivedQtyEditText.setTextColor( Color.BLACK );
		receivedQtyEditText.setTextSize( fontSize );
		receivedQtyEditText.setTypeface( italic );
        receivedQtyEditText.setPadding( 0, 0, 0, 2 );
        // A new receipt starts the session at one unit, and otherwise the session starts at zero.
        if ( newReceipt )
        {
            receivedQtyEditText.setText( "1" );
        }
        else
        {
            receivedQtyEditText.setText( "0" );
        }
		// Any later focus selects all the text, so the next digit typed replaces the value.
		receivedQtyEditText.setSelectAllOnFocus( true );
		//numbers only entry for quantity
        receivedQtyEditText.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL );

        try
        {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(receivedQtyEditText, R.drawable.blackcursor);
        }
        catch ( Exception ex )
        {
        }

        // Same touch handling as the total field, except that it does not start the focus timer.
        receivedQtyEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent m) {

                InputMethodManager inputMethodManager=(InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (m.getAction() == MotionEvent.ACTION_UP)
                {
                    receivedQtyEditText.requestFocusFromTouch();
                    receivedQtyEditText.selectAll();
                    inputMethodManager.hideSoftInputFromWindow(receivedQtyEditText.getWindowToken(), 0);

                }
                else
                {
                    inputMethodManager.hideSoftInputFromWindow( receivedQtyEditText.getWindowToken(), 0 );
                }

                return true;
            }
        });

        receivedQtyEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                if ( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    program.onBackPressed();
                    return true;
                }

                int deviceId = event.getDeviceId();
                int source = event.getSource();
                if (deviceId == 360 && source == InputDevice.SOURCE_UNKNOWN)
                {
                    if ( !allowPartialQuantity && ( keyCode == KeyEvent.KEYCODE_PERIOD ) )
                    {
                        //we don't allow partial counts so do nothing for these keys
                        return true;
                    }

                    // Enter restores the last scan-derived count and throws away manual digits.
                    // Before any matching scan this writes "0".
                    if (keyCode == KeyEvent.KEYCODE_ENTER)
                    {
                        receivedQtyEditText.setText( "" + currentScan );
                        receivedQtyEditText.setSelection(receivedQtyEditText.getText().length());

                        return true;

                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {

                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        program.onKeyDown(keyCode, event);

                    }
                    return true;
                }
            }
        });
		
		
		TextView itemCostLabel = new TextView( program.getContext() );
		itemCostLabel.setBackgroundColor( background );
		//TODO: set to align to right/center vertical
		itemCostLabel.setGravity( Gravity.RIGHT );
		itemCostLabel.setTextColor( Color.GRAY );
		itemCostLabel.setText( program.getLiteral( "Item cost" ) );
		itemCostLabel.setTypeface( italic );
		itemCostLabel.setTextSize( fontSize );

		itemCostEditText = new EditText( program.getContext() );
		itemCostEditText.setBackgroundColor( background );
		itemCostEditText.setGravity( Gravity.LEFT );
		itemCostEditText.setTextColor( Color.BLACK );
		itemCostEditText.setTextSize( fontSize );
		itemCostEditText.setTypeface( italic );
        itemCostEditText.setPadding( 0, 0, 0, 2 );
        // Reads the stored cost for the current item. A stored cost of zero or below shows "0.00".
        InventoryItem inventoryItem = program.getCurrentReceiptItem( program.currentItem );
        if (inventoryItem.cost > 0)
		{
			itemCostEditText.setText( df.format(inventoryItem.cost) );
		}
		else
		{
			itemCostEditText.setText( df.format( 0.0 ) );
		}

        itemCostEditText.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL );

        try
        {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(itemCostEditText, R.drawable.blackcursor);
        }
        catch ( Exception ex )
        {
        }

        itemCostEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent m) {

                m.toString();


                InputMethodManager inputMethodManager=(InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (m.getAction() == MotionEvent.ACTION_UP)
                {
                    itemCostEditText.requestFocusFromTouch();
                    itemCostEditText.selectAll();
                    inputMethodManager.hideSoftInputFromWindow(itemCostEditText.getWindowToken(), 0);
                }
                else
                {
                    inputMethodManager.hideSoftInputFromWindow( itemCostEditText.getWindowToken(), 0 );
                }

                return true;
            }
        });

        itemCostEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                if ( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    program.onBackPressed();
                    return true;
                }

                int deviceId = event.getDeviceId();
                int source = event.getSource();
                if (deviceId == 360 && source == InputDevice.SOURCE_UNKNOWN)
                {
                    // Enter resets the field to the stored cost with exactly two decimals. For
                    // example, 3.456 shows "3.46", and no positive cost shows "0.00".
                    if (keyCode == KeyEvent.KEYCODE_ENTER)
                    {
                        InventoryItem inventoryItem = program.getCurrentReceiptItem( program.currentItem );
                        DecimalFormat df2 = new DecimalFormat( "####0.00;-####0.00" );
                        if (inventoryItem.cost > 0)
                        {
                            itemCostEditText.setText( df2.format(inventoryItem.cost) );
                        }
                        else
                        {
                            itemCostEditText.setText( "0.00" );
                        }

                        itemCostEditText.requestFocusFromTouch();
                        itemCostEditText.setSelection(itemCostEditText.getText().length());
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {

                    // Unlike the total and quantity fields, this listener consumes other devices'
                    // keys without forwarding them to the program.
                    return true;
                }
            }
        });




		TextView printBarcodeLabel = new TextView( program.getContext() );
		printBarcodeLabel.setBackgroundColor( background );
		//TODO: set to align to right/center vertical
		printBarcodeLabel.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
		printBarcodeLabel.setTextColor( Color.GRAY );
		printBarcodeLabel.setText( program.getLiteral( "Print Barcode:" ) );
		printBarcodeLabel.setTextSize( fontSize );


		// Empty view laid out with spacerLP to add a border-wide gap before the print button.
		TextView printBarcodeSpacerLabel = new TextView( program.getContext() );
		printBarcodeSpacerLabel.setBackgroundColor( background );


		printBarcodeCheckBox = new ToggleButton( program.getContext() );
		printBarcodeCheckBox.setText( "" );
		printBarcodeCheckBox.setTextOff( "" );
		printBarcodeCheckBox.setTextOn( "" );

        // Uses the program's isPortrait flag. For example, a row of 200 gives 150 in portrait and
        // 100 in landscape.
        int iconImageSize = 0;

        if (program.isPortrait)
        {
            iconImageSize = row / 4;
            iconImageSize = iconImageSize * 3;
        }
        else
        {
            iconImageSize = row / 2;
        }



		//check box button images
        Drawable checkedImage = program.getGraphicImage( "CHECK_MARK_ON", iconImageSize, iconImageSize, "" );
        Drawable uncheckedImage = program.getGraphicImage( "CHECK_MARK_OFF", iconImageSize, iconImageSize, "" );

        // StateListDrawable uses the first entry that matches. So a focused toggle shows the
        // checked image whatever its state, and the empty entry catches everything else.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { android.R.attr.state_focused }, checkedImage );
        sld.addState(new int[] { android.R.attr.state_checked }, checkedImage );
        sld.addState(new int[]{-android.R.attr.state_selected}, uncheckedImage ); // unfocused
        sld.addState(new int[0], uncheckedImage ); // unfocused
        printBarcodeCheckBox.setBackgroundDrawable( sld );
        printBarcodeCheckBox.setPadding(0, 0, 0, 0);

		// A ToggleButton flips its checked state before onClick runs, so isChecked here is already
		// the new state.
		printBarcodeCheckBox.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

                if (printBarcodeCheckBox.isChecked())
                {
                    // Pre-fills the label count as the stored count plus the current scan,
                    // rounded. For example, 10 stored plus 3 scanned gives "13". The barcode text
                    // watcher also reacts to this setText.
                    barcodeQtyEditText.setText("" + Math.round(program.getCurrentReceiptItem(program.currentItem).count + getCurrentScanCount() ) );
                    barcodeQtyEditText.setSelection(barcodeQtyEditText.getText().length());
                    printBarcodeCheckBox.setChecked(true);
                    if (printBarcodeButton != null) {
                        printBarcodeButton.setVisibility(View.VISIBLE);
                        printBarcodeButton.requestLayout();
                    }
                }
                else
                {
                    // Clearing the quantity also fires the text watcher, which unchecks the toggle
                    // and hides the button as well.
                    barcodeQtyEditText.setText("");
                    printBarcodeCheckBox.setChecked(false);
                    if (printBarcodeButton != null) {
                        printBarcodeButton.setVisibility(View.INVISIBLE);
                        printBarcodeButton.requestLayout();
                    }
                }
			}
		});

		barcodeQtyEditText = new EditText( program.getContext() );
		barcodeQtyEditText.setBackgroundColor( background );
		barcodeQtyEditText.setGravity( Gravity.CENTER );
		barcodeQtyEditText.setTextColor( Color.BLACK );
		barcodeQtyEditText.setTextSize( fontSize );
		barcodeQtyEditText.setPadding( 0, 0, 0, 0 );

        // A stored barcode count above 0 pre-fills the quantity and checks printing. The print
        // button, created later, takes its visibility from the toggle's state.
        if ( program.getCurrentReceiptItem( program.currentItem ).barcodeCount > 0 )
		{
            String qty = "" + program.getCurrentReceiptItem( program.currentItem ).barcodeCount;
			barcodeQtyEditText.setText( qty );
			printBarcodeCheckBox.setChecked( true );
		}
		else
		{
			barcodeQtyEditText.setText( "" );
			printBarcodeCheckBox.setChecked( false );
		}

		// Digits only, unlike the decimal-flag fields above.
		barcodeQtyEditText.setInputType( InputType.TYPE_CLASS_NUMBER );

        try
        {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(barcodeQtyEditText, R.drawable.blackcursor);
        }
        catch ( Exception ex )
        {
        }

        barcodeQtyEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent m) {

                InputMethodManager inputMethodManager=(InputMethodManager) program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (m.getAction() == MotionEvent.ACTION_UP)
                {
                    barcodeQtyEditText.requestFocusFromTouch();
                    barcodeQtyEditText.selectAll();
                    inputMethodManager.hideSoftInputFromWindow(barcodeQtyEditText.getWindowToken(), 0);
                }
                else
                {
                    inputMethodManager.hideSoftInputFromWindow(barcodeQtyEditText.getWindowToken(), 0);
                }

                return true;
            }
        });

        barcodeQtyEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                if ( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    program.onBackPressed();
                    return true;
                }

                int deviceId = event.getDeviceId();
                int source = event.getSource();
                if (deviceId == 360 && source == InputDevice.SOURCE_UNKNOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_ENTER)
                    {
                        // Enter resets the barcode quantity to one label.
                        barcodeQtyEditText.setText( "1" );
                        barcodeQtyEditText.setSelection(barcodeQtyEditText.getText().length());

                        return true;

                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {

                    // Keys from other devices are swallowed here without being forwarded to the
                    // program.
                    return true;
                }
            }
        });

        // Attached after the pre-fill above, so that initial setText does not run it. From here on
        // any edit keeps the toggle and the button in step with the text.
        barcodeQtyEditText.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged( Editable s )
			{
                String qty = barcodeQtyEditText.getText().toString();

                // Any non-empty text checks the toggle, even "0". In that case getBarcodeCount
                // returns 0 and the print click does nothing.
                if ( qty.length() > 0 )
				{
					//if there is data in the field, it will get printed.
					printBarcodeCheckBox.setChecked( true );

                    if (printBarcodeButton != null) {
                        printBarcodeButton.setVisibility(View.VISIBLE);
                        printBarcodeButton.requestLayout();
                    }

				}
				else
				{
					printBarcodeCheckBox.setChecked( false );
                    if (printBarcodeButton != null) {
                        printBarcodeButton.setVisibility(View.INVISIBLE);
                        printBarcodeButton.requestLayout();
                    }
				}
			}
		});

        // The print button exists only when the program reports a printer. It is also added to the
        // row only in that case.
        if ( program.hasZebraPrinter() )
        {
            printBarcodeButton = new Button(program.getContext());

            StateListDrawable printButtonStates = new StateListDrawable();

            //each of the images used in these buttons

            Drawable imagesDrawable = null;
            Drawable focusDrawable = null;
            Drawable pressedDrawable = null;

            //create the drawable images for both states and buttons
            imagesDrawable = program.getGraphicImage( "PRINT_BARCODE_BUTTON", ( ( viewWide / 10 ) * 2 ), row, program.getLiteral( "Print" ) );

            //for pressed features
            pressedDrawable = program.getPressedStateImage( "PRINT_BARCODE_BUTTON", imagesDrawable, true );

            focusDrawable = imagesDrawable;

            // A non-focusable button never enters the focused state, so pressed and default are
            // the images that actually appear.
            printButtonStates.addState(new int[]{android.R.attr.state_focused}, focusDrawable);
            printButtonStates.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            printButtonStates.addState(new int[]{}, imagesDrawable);

            printBarcodeButton.setBackgroundDrawable(printButtonStates);

            printBarcodeButton.setGravity(Gravity.CENTER);
            printBarcodeButton.setFocusable( false );

            printBarcodeButton.setPadding(0, 0, 0, 0);

            // The button's starting visibility comes from the toggle, which was already set from
            // the stored barcode count.
            printBarcodeButton.setVisibility( printBarcodeCheckBox.isChecked() ? View.VISIBLE : View.INVISIBLE );

            printBarcodeButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int qty = 0;
                    try
                    {
                        // An empty or non-integer quantity leaves qty at 0.
                        qty = Integer.parseInt( barcodeQtyEditText.getText().toString() );
                    }
                    catch ( Exception ex )
                    {
                    }

                    // A zero quantity opens nothing.
                    if ( qty == 0 )
                    {
                        return;
                    }

                    // Hands the label count to the program's template selection screen.
                    program.showSelectTemplateScreen( qty, true );
                }
            } );
        }

        scanInputEditText = new EditText( program.getContext() );
        scanInputEditText.setGravity( Gravity.LEFT );
        scanInputEditText.setVisibility( View.VISIBLE );
        scanInputEditText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Acts only on the down half of Enter, so one press handles the collected scan
                // text once.
                if ( ( event.getAction() == KeyEvent.ACTION_DOWN ) && ( event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) )
                {
                    //check it against the current item, if matches, update the quantity
                    String text = scanInputEditText.getText().toString().trim();
                    // A case-insensitive match against the current item code is required. Text
                    // that does not match is cleared below with no count change.
                    if ( text.compareToIgnoreCase( program.currentItem ) == 0 )
                    {
                        String entry = receivedQtyEditText.getText().toString();
                        currentScan = 0;
                        try
                        {
                            // Increments the displayed quantity. For example, "4" becomes 5. A
                            // non-integer quantity such as "1.5" throws, which sets currentScan to
                            // 0 and leaves the field unchanged.
                            currentScan = Integer.parseInt( entry );
                            currentScan++;
                            receivedQtyEditText.setText( "" + currentScan );
                            if ( printBarcodeCheckBox.isChecked() )
                            {
                                // When printing is on, the label count follows the stored count
                                // plus the new scan. For example, 10 plus 5 gives "15".
                                barcodeQtyEditText.setText( "" + Math.round( program.getCurrentReceiptItem( program.currentItem ).count + currentScan ) );
                            }
                            receivedQtyEditText.invalidate();
                            mainView.invalidate();
                            mainView.requestLayout();
                        }
                        catch (Exception ex)
                        {
                            currentScan = 0;
                        }
                    }
                    // Cleared after every Enter, matched or not, so the next scan starts empty.
                    scanInputEditText.setText( "" );
                }
                // Returning false lets the field's normal key handling continue after this logic.
                return false;
            }
        });

        scanInputEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged( Editable s )
            {

            }
        });

        // Moves focus to the quantity field and hides the keyboard before opening vendor selection
        // from the receive context.
        vendorNameView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                receivedQtyEditText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) program.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(receivedQtyEditText.getWindowToken(), 0);
                program.showSelectVendorScreen( AccuCount.SET_VENDOR_SCREEN_FROM_RECEIVE );
            }
        });

        poNumberView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                receivedQtyEditText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) program.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(receivedQtyEditText.getWindowToken(), 0);
                // The P.O. screen gets a different origin code when the program is on the
                // edit-item-receipts screen.
                if ( program.currentScreen == AccuCount.SET_EDIT_ITEM_RECEIPTS_SCREEN )
                {
                    program.showSetPOScreen( AccuCount.SET_PO_SCREEN_FROM_EDIT );
                }
                else
                {
                    program.showSetPOScreen( AccuCount.SET_PO_SCREEN_FROM_RECEIVE );
                }
            }
        });
        
        // Seven identical wrap-content parameter sets with a border-wide left margin. Each is used
        // for a row's label and value and again when the row is added to layoutView.
        LinearLayout.LayoutParams heading1LP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        heading1LP.gravity = Gravity.LEFT;
        heading1LP.setMargins( border, 0, 0, 0 );

        LinearLayout.LayoutParams heading2LP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        heading2LP.gravity = Gravity.LEFT;
        heading2LP.setMargins( border, 0, 0, 0 );

        LinearLayout.LayoutParams heading3LP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        heading3LP.gravity = Gravity.LEFT;
        heading3LP.setMargins( border, 0, 0, 0 );

        LinearLayout.LayoutParams heading4LP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        heading4LP.gravity = Gravity.LEFT;
        heading4LP.setMargins( border, 0, 0, 0 );

        LinearLayout.LayoutParams heading5LP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        heading5LP.gravity = Gravity.LEFT;
        heading5LP.setMargins( border, 0, 0, 0 );

        LinearLayout.LayoutParams heading6LP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        heading6LP.gravity = Gravity.LEFT;
        heading6LP.setMargins( border, 0, 0, 0 );

        LinearLayout.LayoutParams heading7LP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        heading7LP.gravity = Gravity.LEFT;
        heading7LP.setMargins( border, 0, 0, 0 );
        
        
        // Border-wide and one row high. It sets the gap between the barcode quantity and the print
        // button.
        LinearLayout.LayoutParams spacerLP = new LinearLayout.LayoutParams( border, row );
        spacerLP.gravity = Gravity.LEFT;
        spacerLP.setMargins( 0, 0, 0, 0 );

        // The quantity and cost fields are one fifth of the view width each.
        LinearLayout.LayoutParams qtyLP = new LinearLayout.LayoutParams( viewWide / 5, LinearLayout.LayoutParams.WRAP_CONTENT );
        qtyLP.gravity = Gravity.RIGHT;
        qtyLP.setMargins( border, 0, 0, 0 );
        
        LinearLayout.LayoutParams costLP = new LinearLayout.LayoutParams( viewWide / 5, LinearLayout.LayoutParams.WRAP_CONTENT );
        costLP.gravity = Gravity.RIGHT;
        costLP.setMargins( border, 0, 0, 0 );
        
        // The toggle is square at iconImageSize, matching the check images it draws.
        LinearLayout.LayoutParams printBarcodeCheckBoxLP = new LinearLayout.LayoutParams( iconImageSize, iconImageSize );
        printBarcodeCheckBoxLP.gravity = Gravity.CENTER;
        printBarcodeCheckBoxLP.setMargins( border, 0, 0, 0 );

        // One tenth of the view width, with a double border before it.
        LinearLayout.LayoutParams barcodeQtyLP = new LinearLayout.LayoutParams((viewWide/10)*1, row );
        barcodeQtyLP.gravity = Gravity.CENTER;
        barcodeQtyLP.setMargins( border*2, 0, 0, 0 );

        LinearLayout.LayoutParams printBarcodeLP = new LinearLayout.LayoutParams( (viewWide / 10 ) * 2, row );
        printBarcodeLP.gravity = Gravity.LEFT;
        printBarcodeLP.setMargins( border*1, 0, 0, 0 );

        // Zero height keeps the scan field out of sight while it stays VISIBLE, so it can still
        // take focus and keys.
        LinearLayout.LayoutParams scanInputLP = new LinearLayout.LayoutParams( viewWide, 0 );
        scanInputLP.gravity = Gravity.CENTER;
        scanInputLP.setMargins( border, 0, 0, 0 );

        // The field block gets whatever height the heading leaves. For example, 1600 minus 192
        // gives 1408.
        LinearLayout.LayoutParams layLP = new LinearLayout.LayoutParams( viewWide, viewHigh - headingHigh );
        layLP.gravity = Gravity.TOP;
        layLP.setMargins( 0, 0, 0, 0 );        

        LinearLayout.LayoutParams headingLP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, headingHigh );
        headingLP.gravity = Gravity.TOP;
        headingLP.setMargins( 0, 0, 0, 0 );
        
        LinearLayout.LayoutParams headingLine1LP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        headingLine1LP.gravity = Gravity.LEFT;
        headingLine1LP.setMargins( 0, 0, 0, 0 );
        
        LinearLayout.LayoutParams headingLine2LP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        headingLine2LP.gravity = Gravity.LEFT;
        headingLine2LP.setMargins( 0, 0, 0, 0 );
        
        // Starts at two thirds of the view width with weight 2, beside the one-third, weight-1
        // P.O. caption. It is reused for both the heading caption and the vendor name.
        LinearLayout.LayoutParams vendorNameLP = new LinearLayout.LayoutParams( ( viewWide / 3 ) * 2, LinearLayout.LayoutParams.WRAP_CONTENT );
        vendorNameLP.gravity = Gravity.LEFT;
        vendorNameLP.setMargins( 8, 0, 0, 0 );
        vendorNameLP.weight = 2;

        LinearLayout.LayoutParams vendorNameLabelLP = new LinearLayout.LayoutParams( (viewWide/3), LinearLayout.LayoutParams.WRAP_CONTENT );
        vendorNameLabelLP.gravity = Gravity.RIGHT;
        vendorNameLabelLP.setMargins( 0, 0, 8, 0 );
        vendorNameLabelLP.weight = 1;

        LinearLayout.LayoutParams poNumberLP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        poNumberLP.gravity = Gravity.RIGHT;
        poNumberLP.setMargins( 0, 0, 8, 0 );

        LinearLayout.LayoutParams poNumberLabelLP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        poNumberLabelLP.gravity = Gravity.LEFT;
        poNumberLabelLP.setMargins( 8, 0, 0, 0 );
        poNumberLabelLP.weight = 2;

        // The P.O. group starts half the view wide with weight 1, against weight 2 for the vendor
        // group.
        LinearLayout.LayoutParams poNumberLabelLabelLP = new LinearLayout.LayoutParams( ( column ), LinearLayout.LayoutParams.WRAP_CONTENT );
        poNumberLabelLabelLP.gravity = Gravity.RIGHT;
        poNumberLabelLabelLP.setMargins( 0, 0, 8, 0 );
        poNumberLabelLabelLP.weight = 1;


        LinearLayout.LayoutParams vendorIconLP = new LinearLayout.LayoutParams( iconSize, iconSize );
        vendorIconLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        vendorIconLP.setMargins( 0, 2, 0, 0 );

        LinearLayout.LayoutParams poIconLP = new LinearLayout.LayoutParams( iconSize, iconSize );
        poIconLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        poIconLP.setMargins( 0, 2, 0, 0 );

        headingLine1View.addView( enterNumberLabel, vendorNameLP );
        headingLine1View.addView( purchaseOrderLabel, vendorNameLabelLP );

        vendorNameView.addView( vendorIcon, vendorIconLP );
        vendorNameView.addView( vendorNameLabel, vendorNameLP );

        poNumberView.addView( poIcon, poIconLP );
        poNumberView.addView( poNumberLabel, poNumberLP );

        headingLine2View.addView( vendorNameView, poNumberLabelLP );
        headingLine2View.addView( poNumberView, poNumberLabelLabelLP );

        headingView.addView( headingLine1View, headingLine1LP );
        headingView.addView( headingLine2View, headingLine2LP );

        // Each field row pairs a caption with its value or input, in screen order from item code
        // down to the scan field.
        line1View.addView( itemCodeLabel, heading1LP );
        line1View.addView( itemTextView, heading1LP );
        
        line2View.addView( descriptionLabel, heading2LP );
        line2View.addView( descriptionTextView, heading2LP );
        
        line3View.addView( totalReceivedLabel, heading3LP );
        line3View.addView( totalReceivedEditText, heading3LP );
        
        line4View.addView( currentScanLabel, heading4LP );
        line4View.addView( receivedQtyEditText, qtyLP );
        
        line5View.addView( itemCostLabel, heading5LP );
        line5View.addView( itemCostEditText, costLP );
        
        line6View.addView( printBarcodeLabel, heading6LP );
        line6View.addView( printBarcodeCheckBox, printBarcodeCheckBoxLP );
        line6View.addView( barcodeQtyEditText, barcodeQtyLP );
        line6View.addView(printBarcodeSpacerLabel, spacerLP );

        // Added only when the button was created above under the same printer check.
        if ( program.hasZebraPrinter() )
        {
            line6View.addView(printBarcodeButton, printBarcodeLP );
        }

        line7View.addView( scanInputEditText, scanInputLP );
        
        layoutView.addView( line1View, heading1LP );
        layoutView.addView( line2View, heading2LP );
        layoutView.addView( line3View, heading3LP );
        layoutView.addView( line4View, heading4LP );
        layoutView.addView( line5View, heading5LP );
        layoutView.addView( line6View, heading6LP );
        layoutView.addView( line7View, heading7LP );

        // The heading sits above the field block inside the new mainView.
        mainView.addView( headingView, headingLP );
        mainView.addView( layoutView, layLP );

		// Uses the parameters rebuilt in this call, since the frame's old children were removed at
		// the start.
		main.addView( mainView, mainLP );

        mainView.requestLayout();

		// The frame is made visible and brought to the front before focus is requested, because a
		// view in a hidden parent cannot take focus.
		main.setVisibility( View.VISIBLE );
		main.bringToFront();
		main.invalidate();


		// The screen always opens with the scan quantity focused, and its select-all-on-focus
		// setting selects the text.
		receivedQtyEditText.requestFocus();

	}

    /**
     * Runs on the Timer's own thread, not the UI thread, so it only clears a flag and posts message
     * 8 to the program's handler rather than touching views. It is scheduled every 5 seconds and
     * keeps firing until cancelled, so once the deadline has passed it re-sends the message on
     * each later tick.
     */
    class FocusTimer extends TimerTask
    {
        @Override
        public void run()
        {
             long currentTime = System.currentTimeMillis();
             // Reads the latest deadline each tick, so every touch on the total field postpones
             // the reset.
             if ( currentTime >= autoFocusResetTime )
             {
                 // Cleared before the message is posted, so sessionReceivedCountWasEdited returns
                 // false from the reset onward.
                 sessionReceivedCountWasEdited = false;
                 program.getMessageHandler().sendEmptyMessage( AccuCount.MSG_RESET_RECEIVE_SCAN_FOCUS );
             }
        }
    }

}
