/*
 * Builds and runs an Android screen that lists vendors in a single-column grid and lets the user
 * either pick one or go on to adding to a current receipt. initialize must run first: it reads
 * placement as percentages of the screen and font settings from a property table, takes colors
 * from the program, computes pixel sizes, and attaches a hidden full-screen frame to the program.
 * show then rebuilds the heading, list and two buttons inside that frame on each call and makes it
 * visible. setVendors wraps each program vendor, sorted by name, in a VendorPanel row; tapping a
 * row makes it the only selected one and enables the select button, whose handler passes the
 * vendor to the program and moves to the next screen. The adapter colors rows by stripe and
 * selection state from the shared panel list.
 */
package mobile.accucount;

import QuasaRen.Vendor;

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

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class SelectVendorScreen
{
	
 	AccuCount program = null;
 	
	FrameLayout main = null;
	RelativeLayout buttonPanel = null;
	LinearLayout mainPanel = null;
	LinearLayout headingView = null;
	GridView gridView = null;
	VendorsAdapter gridViewAdapter;
	
	Button thisAddButton = null;
	Button thisSelectButton = null;
	
	/**
	 * Holds VendorPanel rows, not Vendor objects, in name order, or null when the program returns
	 * no vendor vector; the adapter and the selection methods share it, and the selection methods
	 * call size() on it without a null check.
	 */
	Vector vendorsList = null;
	
	/**
	 * Placement read from properties as percentages of the device screen; initialize turns them
	 * into the pixel values below.
	 */
	int top=0;
	int left=0;
	int width=0;
	int height=0;
	
	/**
	 * Pixel size and offset of the panel inside the full-screen frame.
	 */
	int viewWide=0;
	int viewHigh=0;
	
	int viewTop=0;
	int viewLeft=0;
	
	/**
	 * Layout units derived in initialize from the pixel size: a margin, a third of the width for
	 * the buttons, a tenth of the height for a row and a twentieth for the heading.
	 */
	int border=0;
	int column=0;
	int row=0;
	int headingHigh=0;
	
	int fontLargeSize;
	int fontSmallSize;
	int fontSize = 20;
	
	Typeface typeface = null;
	Typeface typefaceBold = null;
	Typeface typefaceItalic = null;
	
	boolean portrait = true;
	
	int background=0;
	int headingBackground=0;
	int headingTextColor=0;
	int selectedColor=Color.BLUE;
	int stripeColor = 0;
	int textColor = 0;
	int selectedTextColor = 0;
	
	int lastScrollPosition=-1;
	
	/**
	 * Orders vendors by name with String.compareTo, so the order is case-sensitive and every
	 * uppercase initial sorts before a lowercase one, e.g. "Zenith" before "acme".
	 */
	@SuppressWarnings("rawtypes")
	class VendorNameSort implements Comparator {
		public int compare(Object arg0, Object arg1)   {
				  return ((Vendor)arg0).name.compareTo(((Vendor)arg1).name);				
		}	
	}
	
	/**
	 * Only stores the program; no views exist until initialize runs, so hide, bringToFront and
	 * show need initialize to have run first.
	 */
	public SelectVendorScreen(AccuCount program)
 	{
 	  super();
 	  		
 	  this.program = program;
 	  
 	}
 	
public void hide()
{
	
	main.setVisibility(View.INVISIBLE);
	
}
	
public void bringToFront()
{
	main.setVisibility(View.VISIBLE);
}

/**
 * Each key falls back on its own when missing or empty; a null table skips all of them, leaving
 * zero placement and a null typeface. It ends by adding a hidden full-screen frame to the program,
 * which show later fills.
 */
@SuppressWarnings("rawtypes")
public void initialize(Hashtable properties)
{	
		
	mainPanel = new LinearLayout(program.getContext());
	
	DisplayMetrics metrics = new DisplayMetrics();
	
	program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

	int scale = metrics.densityDpi;
    
    if (properties != null)
    {
        // Integer.parseInt is not caught here, so a non-numeric placement value throws out of
        // initialize.
        String value = (String)properties.get("Top");
        if (value != null && value.length() > 0) top=Integer.parseInt(value);
        value = (String)properties.get("Left");
        if (value != null && value.length() > 0) left=Integer.parseInt(value);
        value = (String)properties.get("Width");
        if (value != null && value.length() > 0) width=Integer.parseInt(value);
        value = (String)properties.get("Height");
        if (value != null && value.length() > 0) height=Integer.parseInt(value);
        String orientation = (String)properties.get("Orientation");
        // A missing Orientation keeps portrait.
        if (orientation != null && orientation.compareToIgnoreCase("Landscape") == 0) portrait = false;
        String fontName = (String)properties.get("FontName");
        
        if (fontName != null && fontName.length() > 0)
        {
        	// Underscores stand for spaces in the property value, e.g. My_Font becomes My Font.
        	fontName = fontName.replaceAll("_", " ");
        } else
        {
        	// The android: prefix selects a built-in family by name instead of an asset file.
        	fontName = "android:arial";
        }
        
        String fontStyle = (String)properties.get("FontStyle");
        
        String fontString = (String)properties.get("FontSize");
        // When a font size is absent, the field keeps its previous value, 20 on first use, as
        // when the text fails to parse.
        if (fontString != null && fontString.length() > 0)
		{
		  try
		  {
		     fontSize = Integer.parseInt(fontString);
		  }
		  catch(NumberFormatException e)
		  {
			  fontSize = 20;
		  }
		} 	

        fontString = (String)properties.get("FontSmallSize");
        // Unlike FontSize, a bad small or large size falls back to 15 or 30, and an absent one
        // leaves the field at 0.
        if (fontString != null && fontString.length() > 0)
		{
		  try
		  {
		     fontSmallSize = Integer.parseInt(fontString);
		  }
		  catch(NumberFormatException e)
		  {
			  fontSmallSize = 15;
		  }
		} 
        
        fontString = (String)properties.get("FontLargeSize");
        if (fontString != null && fontString.length() > 0)
		{
		  try
		  {
		     fontLargeSize = Integer.parseInt(fontString);
		  }
		  catch(NumberFormatException e)
		  {
			  fontLargeSize = 30;
		  }
		} 
        
        // Matching ignores case, and any style text other than the three names, including the
        // Plain default, gives Typeface.NORMAL.
        if (fontStyle == null) fontStyle = "Plain";
        int style = Typeface.NORMAL;
        if (fontStyle.compareToIgnoreCase("BOLD") == 0)  style = Typeface.BOLD;
        if (fontStyle.compareToIgnoreCase("ITALIC") == 0) style = Typeface.ITALIC;
        if (fontStyle.compareToIgnoreCase("BOLDITALIC") == 0) style = Typeface.BOLD_ITALIC;
        
        if (fontName.toLowerCase().contains("android:"))
        {
        	// Drops the first 8 characters, the length of android:, so android:arial yields the
        	// family arial; the bold and italic variants are only created on this path.
        	fontName = fontName.substring(8);  	  
        	typeface = Typeface.create(fontName,style);
        	typefaceBold = Typeface.create(fontName,Typeface.BOLD);
        	typefaceItalic = Typeface.create(fontName,Typeface.ITALIC);
        	
        } else
        {
	  	  	  // Other names load a lowercased .ttf asset, e.g. My Font becomes my font.ttf; if
	  	  	  // loading throws, a toast names the file and typeface keeps its earlier value.
	  	  	  fontName = fontName + ".ttf";
	  	  	  try 
	  	  	  {
		  	  	 typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
		  	  }
		  	   	   catch(Exception e)
		  	  {
		  	  	  Toast.makeText(program.getContext(),"Font "+fontName+" doesn't exist for this app", Toast.LENGTH_LONG).show();
		  	  }
        }  	  	  
                
    }
	
    // Colors are looked up by key on every initialize; show and the adapter read these fields.
    background = program.getBackgroundColor("VENDOR_BACKGROUND");
    headingBackground = program.getBackgroundColor("SESSION_HEADING");
    headingTextColor = program.getTextColor("SESSION_HEADING");
   
    textColor = program.getTextColor("VENDOR_ROW");
    
    stripeColor = program.getBackgroundColor("VENDOR_STRIPE");
    
    selectedColor = program.getBackgroundColor("VENDOR_SELECTED");
    selectedTextColor =  program.getTextColor("VENDOR_SELECTED");
    	
	Point point = program.getDeviceScreenSize(portrait,true);
	
	int rawWide = point.x;
	int rawHigh = point.y;
	
	// Percent to pixels in integer math, so the division truncates before Math.round sees it:
	// width 90 on a 1080 pixel wide screen gives 97200/100 = 972.
	viewWide = java.lang.Math.round(width*rawWide/100);
	viewHigh = java.lang.Math.round(height*rawHigh/100);
	viewLeft = java.lang.Math.round(rawWide*left/100);
	viewTop = java.lang.Math.round(rawHigh*top/100);
	  
	mainPanel.setOrientation(LinearLayout.VERTICAL);
	mainPanel.setBackgroundColor(background);
	
	// With viewWide 972 and viewHigh 1600: border 9, column (972-27)/3 = 315, row 160 and
	// headingHigh 80, so three columns plus three borders fill the width.
	border=viewWide/100;
	column = (viewWide-border*3)/3;
	row = viewHigh/10;
	headingHigh = viewHigh/20;
	
	main = new FrameLayout(program.getContext());
	
	// Returning false leaves key events unconsumed, so they pass on to other handlers.
	main.setOnKeyListener(new View.OnKeyListener() {
	      @Override
	      public boolean onKey(View v, int keyCode, KeyEvent event) {
	          return false;
	      }
		});
	
	mainPanel.setOnKeyListener(new View.OnKeyListener()
	{
		  @Override
		  public boolean onKey(View v, int keyCode, KeyEvent event) {
	          return false;
	      }
		});
	
	mainPanel.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			
			
		}
		
	});
	
    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(viewWide,viewHigh);
	params2.setMargins(viewLeft,viewTop, 0, 0);
	params2.gravity = Gravity.TOP;
	mainPanel.setBackgroundColor(Color.WHITE);
	
	main.addView(mainPanel, params2);
	
	// The frame stays hidden until show or bringToFront.
	main.setVisibility(View.INVISIBLE);
	
	mainPanel.requestLayout();
	
	FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
	program.addView(main, mainParams);
	
}

/**
 * Rebuilds every child view on each call, so current colors, literals and vendors appear; any
 * selection is lost because setVendors makes new unselected panels and the new select button
 * starts disabled.
 */
public void show()
{	
	// Sets the program's orientation before building, since the sizes were computed in initialize
	// for this orientation.
	if (portrait ==  true) program.setPortrait();
	else  program.setLandscape();
	
	// Drops the previous panel so repeated calls do not stack copies in the frame.
	main.removeAllViews();
	
	mainPanel = new LinearLayout(program.getContext());
	headingView = new LinearLayout(program.getContext());
	buttonPanel = new RelativeLayout(program.getContext());
	headingView = new LinearLayout(program.getContext());
	gridView = new GridView(program.getContext());
	
	gridView.setBackgroundColor(background);
	mainPanel.setBackgroundColor(background);
	headingView.setBackgroundColor(headingBackground);
	gridView.setBackgroundColor(background);
	
	buttonPanel.setBackgroundColor(background);
	   
	mainPanel.setOrientation(LinearLayout.VERTICAL);
	headingView.setOrientation(LinearLayout.VERTICAL);
    
    headingView.setGravity(Gravity.CENTER);
    headingView.setFocusable(false);
    	    
    gridView.setPadding(border,border,border,border);
    
    if (vendorsList != null)
    {
    	lastScrollPosition = gridView.getFirstVisiblePosition(); 	
    } else
    {
    	lastScrollPosition = -1;
    }
    
    TextView heading = new TextView(program.getContext());
	heading.setBackgroundColor(headingBackground);
    heading.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    heading.setTextColor(headingTextColor);
    heading.setText(program.getLiteral("Select a Vendor for Item Receipt"));
    heading.setPadding(border, 0, 0, 0);
    heading.setTextSize(fontSize);
    // The heading row takes headingHigh of the panel height, with left-aligned text indented by
    // one border.
    LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,headingHigh);
    linearParams2.gravity = Gravity.TOP;
    linearParams2.setMargins(0,0,0,0);
    
    LinearLayout.LayoutParams linearParams3 = new LinearLayout.LayoutParams(viewWide,LinearLayout.LayoutParams.WRAP_CONTENT);
    linearParams3.gravity = Gravity.CENTER;
    linearParams3.setMargins(0,0,0,0);
    
    headingView.addView(heading, linearParams3);
	
    mainPanel.addView(headingView, linearParams2);
	    
	thisAddButton = new Button(program.getContext());
	
	Drawable image = program.getGraphicImage("UNSELECTED_BUTTON",column*2, row, program.getLiteral("Add to a Current Receipt"));
	
	Drawable imagePressed =  program.getPressedStateImage("UNSELECTED_BUTTON_DOWN",image,true);
	
	// A StateListDrawable uses the first entry whose states match, so pressed must come before
	// focused, and the empty set, which matches anything, must be last.
	StateListDrawable buttonStates = new StateListDrawable();
		
	buttonStates.addState(new int[]{android.R.attr.state_pressed}, imagePressed);
	    
	buttonStates.addState(new int[]{android.R.attr.state_focused}, image);
	    
	buttonStates.addState(new int[]{}, image);
	
	thisAddButton.setBackgroundDrawable(buttonStates);
    
	// Fixed ids let the select button's RIGHT_OF rule find this button within the RelativeLayout.
	thisAddButton.setId(953);
	
	thisAddButton.setPadding(0,0,0,0);
	
	RelativeLayout.LayoutParams relParams2,relParams3;
	
	// Two columns wide, so together with the one-column select button and their margins the
	// buttons span the panel width.
	relParams2 = new RelativeLayout.LayoutParams(column*2,row);
	
	relParams2.addRule(RelativeLayout.ALIGN_BOTTOM);
	relParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	
	relParams2.setMargins(border,border,border/2,border);  
	thisAddButton.setLayoutParams(relParams2);
	
	buttonPanel.addView(thisAddButton);
		
	thisAddButton.setOnClickListener(new View.OnClickListener()
	{
	   public void onClick(View view)
	   {
		 	    
		 	program.receivingSessions = new Vector();
			   
			program.loadReceivingSessions("VENDOR_RECEIVING",false,true);
		   	 
		   	program.showSelectReceiptsScreen();
	   }
	  }); 
	
	thisSelectButton = new Button(program.getContext());
	
	image = program.getGraphicImage("SELECTED_BUTTON",column, row, program.getLiteral("Select Vendor"));
	
	Drawable image2 = program.getGraphicImage("UNSELECTED_BUTTON",column, row, program.getLiteral("Select Vendor"));
	
	imagePressed =  program.getPressedStateImage("SELECTED_BUTTON_DOWN",image2,true);
	
	buttonStates = new StateListDrawable();
		
	buttonStates.addState(new int[]{android.R.attr.state_pressed}, imagePressed);
	    
	buttonStates.addState(new int[]{android.R.attr.state_focused}, image);
	
	buttonStates.addState(new int[]{android.R.attr.state_enabled}, image);
	
	// A negative attribute matches when that state is absent; enabled buttons are caught by the
	// entry above, so this one applies to a disabled, non-checkable button and shows the pressed
	// image while no vendor is chosen.
	buttonStates.addState(new int[]{-android.R.attr.state_checkable}, imagePressed);
	    
	buttonStates.addState(new int[]{}, image);
	
	thisSelectButton.setBackgroundDrawable(buttonStates);
	    
	thisSelectButton.setId(954);
	
	thisSelectButton.setPadding(0,0,0,0);
		
	relParams3 = new RelativeLayout.LayoutParams(column,row);
	
	relParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	relParams3.addRule(RelativeLayout.RIGHT_OF,thisAddButton.getId());
		
	relParams3.setMargins(border/2, border, border, border);
	thisSelectButton.setLayoutParams(relParams3);
	
	buttonPanel.addView(thisSelectButton);
	// Stays disabled until setVendorSelected marks a row.
	thisSelectButton.setEnabled(false);
				
	thisSelectButton.setOnClickListener(new View.OnClickListener()
	{
	   public void onClick(View view)
	   {
		 // Does nothing when no row is selected.
		 Vendor selected = getSelectedVendor();
		  
		 if (selected!=null)
		 {
			program.setVendor(selected);
			
			// Coming from home or from review receipts, the flow continues to item search; from
			// any other screen it returns to the previous one.
			if ((program.currentScreen !=AccuCount.SET_VENDOR_SCREEN_FROM_HOME) && (program.currentScreen != AccuCount.SET_VENDOR_SCREEN_FROM_REVIEW_RECEIPTS))
			{
				program.showPreviousScreen();	
			} else
			{
			   	program.showSearchItemsScreen();
			}
		 }
	   }
	}); 
	
	// With the example sizes the list gets 80 + 1280 - 18 = 1342 pixels, the buttons 160 + 18 =
	// 178 and the heading 80, summing to viewHigh 1600; in general the parts add to 2*headingHigh
	// + 9*row.
	LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(viewWide,headingHigh+row*8-border*2);
	
    linearParams1.gravity = Gravity.CENTER;
	
	mainPanel.addView(gridView, linearParams1);
			
	gridView.setStretchMode(GridView.NO_STRETCH);
	gridView.setSmoothScrollbarEnabled(true);
	gridView.setNumColumns(1);
    gridView.setHorizontalSpacing(5);
	gridView.setVerticalSpacing(2);
    gridView.setFocusable(false);
    	
	// Replaces vendorsList with fresh panels; with no vendors no adapter is set here and the new
	// grid stays empty.
	setVendors();
	
	if ((vendorsList !=null) && (vendorsList.size()>0))
	{
		try
		{
		  gridViewAdapter = new VendorsAdapter(program.getContext(),vendorsList);
		   
		  gridView.setAdapter(gridViewAdapter);
		   
		}catch (Exception e)
		{
			e.getMessage();
		}	    
		
		if (lastScrollPosition > -1) gridView.setSelection(lastScrollPosition);
		
	}
	
	thisAddButton.setFocusable(false);
	thisSelectButton.setFocusable(false);
    
	LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(viewWide,row+border*2);
    params3.gravity = Gravity.BOTTOM;
    params3.setMargins(0, 0, 0, 0);
		
	mainPanel.addView(buttonPanel, params3);
    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(viewWide,viewHigh);
	params1.setMargins(viewLeft,viewTop, 0, 0);
	params1.gravity = Gravity.TOP;
		
	main.addView(mainPanel, params1);
	mainPanel.requestLayout();
	
	// Made visible and raised above the program's other views in the same parent.
	main.setVisibility(View.VISIBLE);
    main.bringToFront();
    main.invalidate();
		
}

/**
 * False before initialize, when no frame exists, and while the frame is hidden.
 */
public boolean isShowing()
{
	
	if ((main != null) && (main.getVisibility()==View.VISIBLE)) return true;
	else  return false;
	
}

/**
 * One list row: it carries its vendor, whether it is the chosen one, and its index in the sorted
 * list, which the adapter compares with the requested position; its text view is built in getView.
 */
class VendorPanel extends LinearLayout
{	
	Vendor vendor = null;
	
	boolean selected = false;
	
	int position=0;
	
	TextView textView = null;
	
	public VendorPanel( Context context, Vendor vendor, int position)
	{
	  super (context);
	  this.vendor = vendor;
	  this.position = position;
	}
	
}

/**
 * Keeps a single selection by comparing panels by identity; a match enables the select button. The
 * first visible position is saved and restored so the refresh does not scroll the list. Needs show
 * to have set the adapter.
 */
void setVendorSelected(VendorPanel thisPanel)
{
	   
	   int visiblePosition = gridView.getFirstVisiblePosition();
	   
	   VendorPanel panel = null;
	   
	   int count = vendorsList.size();
	   
	   for (int i=0; i<count; i++)
	   {
		   panel = (VendorPanel)vendorsList.get(i);
		   
		   if (panel == thisPanel)
		   {
		     panel.selected = true;
		     thisSelectButton.setEnabled(true);
		   } else
		   {
		     panel.selected = false;	  
		   }
	   }
	   
	   gridViewAdapter.notifyDataSetChanged();
	   
	   gridView.invalidateViews();
	   
	   gridView.setSelection(visiblePosition);
	   
}
	
/**
 * Unmarks every row while keeping the scroll position; the select button's enabled state is left
 * as it was.
 */
void clearSelected()
{
	   
	int visiblePosition = gridView.getFirstVisiblePosition();
		   
	VendorPanel panel = null;
	   
	int count = vendorsList.size();
	   
	for (int i=0; i<count; i++)
	{
		   panel = (VendorPanel)vendorsList.get(i);
		   
		   panel.selected = false;	  
	}
	   
	gridViewAdapter.notifyDataSetChanged();
	   
	gridView.invalidateViews();
	   
	gridView.setSelection(visiblePosition);
	
	
}

/**
 * Returns the vendor of the last marked panel, or null when none is marked; setVendorSelected
 * marks at most one, so this is that vendor.
 */
@SuppressWarnings("rawtypes")
private Vendor getSelectedVendor()
{
	   Vendor vendor = null;
	   
	   VendorPanel panel = null;
	   
	   int count = vendorsList.size();
	   
	   for (int i=0; i<count; i++)
	   {
		   panel = (VendorPanel)vendorsList.get(i);
		   
		   if (panel.selected == true) vendor = panel.vendor;
	   }
	   
	   return vendor;
	
}

	
/**
 * Sorts the program's vendor vector in place by name and wraps each vendor in a new unselected
 * VendorPanel whose position is its sorted index; a null vector makes vendorsList null.
 */
@SuppressWarnings("unchecked")
public void setVendors()
{
	Vector vendors = program.getVendors();
	   
	if (vendors !=null)
	{   
	   Collections.sort(vendors, new VendorNameSort());
	   
	   this.vendorsList = new Vector();
	   	   
	   int count = vendors.size();
		    	 
	   for (int i=0; i<count; i++)
	   {
		    VendorPanel panel = new VendorPanel(program.getContext(), (Vendor)vendors.get(i),i);
		     
		    panel.setOnClickListener(new View.OnClickListener()
			{
		      public void onClick(View view)
			  {
			     setVendorSelected((VendorPanel)view);
			  }
			}); 
		    panel.setOrientation(LinearLayout.HORIZONTAL);
		    // Row width is the panel width less the grid's border padding on both sides, e.g. 972
		    // - 18 = 954.
		    panel.setLayoutParams(new AbsListView.LayoutParams(viewWide-border*2, AbsListView.LayoutParams.WRAP_CONTENT));
		    panel.setPadding(5, 5, 5, 5);//(int left, int top, int right, int bottom) 
		     
		    vendorsList.add(panel);
		      	 
		}
		    
	 } else
	 {
	   vendorsList = null;	  
	 }
	   
	 lastScrollPosition=-1;
	
}

//Adapter that shows the vendor panels as rows of the grid
 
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
        else
          return vendors.size();
    }
    
    /**
     * getView reads panels from the vector itself rather than through getItem or item ids.
     */
    public Object getItem(int arg0) {
	return null;
    }
    
    public long getItemId(int arg0) {
	return 0;
    }
    
    /**
     * Even positions get the background and odd ones the stripe, e.g. 0 and 2 plain and 3 striped;
     * a selected row overrides either with the selected color.
     */
    public void setBackgroundColor(VendorPanel panel, int position)
    {
       if (position % 2 == 0)
       {
          panel.setBackgroundColor(background);

	} else
    {
	   panel.setBackgroundColor(stripeColor);

	}
	  
	if (panel.selected)
	{
	   panel.setBackgroundColor(selectedColor);
	}
	  
	panel.setFocusable(false);
    	 
    }

    public void setTextColor(TextView textView, boolean selected)
    {
       if (selected)
       {
         textView.setTextColor(selectedTextColor);  
       } else
       {
         textView.setTextColor(textColor);
       }
    }
    
    /**
     * Each position maps to the one VendorPanel built for it in setVendors. A recycled view that
     * already belongs to this position is only recolored; otherwise that position's own panel is
     * taken from the vector and its text view rebuilt, so the returned view always carries that
     * position's vendor.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
          VendorPanel panel = null;

          if (convertView != null)
          {
             panel = (VendorPanel) convertView;
             
             if (panel.position == position)
             {	 
               setBackgroundColor(panel,position);
               setTextColor(panel.textView,panel.selected);
               
               return panel;
             } else
             {
               panel = (VendorPanel)vendors.get(position);
             }
          } else
          {
             panel = (VendorPanel)vendors.get(position);
          }
          
          panel.removeAllViews();
          
          setBackgroundColor(panel,position);
          
          panel.textView = new TextView(context);
    	    
          LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	  linearParams1.weight = 1;
    	  linearParams1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

    	  panel.textView.setTextSize(fontSize);
    	  
    	  setTextColor(panel.textView,panel.selected);
         
         panel.textView.setTypeface(typeface);
         
         panel.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
         
         // The name is trimmed of surrounding spaces before display.
         panel.textView.setText(panel.vendor.name.trim());
         
         panel.addView(panel.textView, linearParams1);
         
         return panel;

   }
}	

}
