/*
 * Shows a fixed-position dialog where the user picks a template name from a drop-down list, then
 * prints barcodes with it or cancels. initialize reads position, size, colours and fonts from an
 * ini table and turns screen percentages into pixel fields. setTemplates turns a list of names
 * into clickable row panels. showScreen builds the whole view tree from those pixel fields, wires
 * the adapter and both buttons, and shows the dialog. The list stays hidden until the drop-down
 * icon is touched, and tapping a row copies its name into the text line and hides the list again.
 */
package mobile.accucount;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.Vector;

public class SelectTemplateScreen extends Dialog {
  /**
   * Supplies the context, translated literals, button images, colours, printing and screen
   * navigation used throughout.
   */
  AccuCount program = null;
  TemplatesAdapter gridViewAdapter;
  int textSize;

  FrameLayout  main = null;
  LinearLayout headingView = null;
  LinearLayout mainLayout = null;
  TextView     templateTextView = null;
  LinearLayout templateLine = null;
  LinearLayout buttonLayout = null;
  GridView     templateGridView = null;
      
  /**
   * One TemplatePanel per template name, in list order, so each index equals that panel's
   * position; null after setTemplates(null).
   */
  Vector    templateList = null;
  
  // Dialog layout as percentages of the screen
  int   top = 0;              
  int   left = 0;             
  int   width = 0;            
  int   height = 0;

  // Dialog position and size in pixels
  int   viewWide = 0;
  int   viewHigh = 0;
  int   viewTop  = 0;
  int   viewLeft = 0;
  int   screenWidth = 0;
  int   screenHeight = 0;

  // Orientation, defaults to Portrait
  boolean portrait = true;
  /**
   * Set from the display density in initialize.
   */
  int     titleHeight = 0;
  
  Button    cancelButton = null;
  Button    printButton = null;

  Typeface  typeface = null;
  Typeface  typefaceItalic = null;
  int       fontSmallSize = 8;
  int       fontSize = 10;
  int       fontLargeSize = 12;
  /**
   * Row height in pixels, set by showScreen to viewHigh / 16; it is 0 until the first showScreen
   * call.
   */
  int       templateHeight = 0;

  /**
   * Kept from showScreen so the Print handler can pass it to printBarCode.
   */
  int       barcodeCount = 0;
  /**
   * -1 means there is no stored scroll position to restore.
   */
  int       lastScrollPosition = -1;
  /**
   * Cleared by the first showScreen call, which then rebuilds the panels once templateHeight is
   * known.
   */
  boolean   firstLoad = true;
 
  // List of template names
  Vector        templates = new Vector(); 

  /**
   * These three stay 0 until initialize reads them from the program.
   */
  int background = 0;
  int headingBackground = 0;
  int headingTextColor = 0;
  int textColor = Color.BLACK;  // Black
  
  /**
   * Builds a titleless, non-cancelable dialog; the back key still leaves the dialog through
   * onBackPressed below.
   */
  public SelectTemplateScreen(AccuCount program) {
    super(program.getContext());
    // Must come before any content view is set, or Android rejects the feature request.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.program = program;
    setCancelable(false);
  }
  
  /**
   * Reapplies the window placement when the dialog is first created; the pixel fields are still 0
   * unless initialize ran before show().
   */
  @Override 
  protected void onCreate(Bundle bundle) { 
    super.onCreate(bundle);
     // Set location of dialog window on screen
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.x = viewLeft;
    params.y = viewTop;
    params.width  = viewWide;
    params.height = viewHigh;
    // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner rather than
    // from its centre.
    params.gravity = Gravity.TOP | Gravity.LEFT;
    params.horizontalMargin = 0;
    params.verticalMargin = 0;
    params.horizontalWeight = 1.0f;
    params.verticalWeight = 1.0f;
    getWindow().setAttributes(params);
    getWindow().getAttributes();
  }

  
  /**
   * Replaces the row panels; pass null to clear them, and call after showScreen has set
   * templateHeight, or the rows get height 0.
   */
  public void setTemplates(Vector list) {
    this.templates = list;
    if (list != null) {
      templateList  = new Vector();
  
      int     count = list.size();
      TemplatePanel  panel;

      for (int i = 0; i < count; i++) {
        // Names are stored lower-cased, so getSelectedTemplateName returns the lower-case form.
        panel = new TemplatePanel(program.getContext(), ((String) list.get(i)).toLowerCase(), i);
        panel.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            setTemplateSelected((TemplatePanel) v);  
          }
        });
   
        panel.setOrientation(LinearLayout.HORIZONTAL);
   
        panel.setLayoutParams(new AbsListView.LayoutParams(viewWide, templateHeight));
        panel.setPadding(0, 0, 0, 3);
        templateList.add(panel);
      }
    }
    else {
      templateList = null;
    }
    // A new list invalidates any remembered scroll position.
    lastScrollPosition = -1;
  }
    
  /**
   * Matches by object identity. Text is left-aligned without padding here, unlike the
   * right-aligned form that setSelectedTemplate uses.
   */
  void setTemplateSelected(TemplatePanel selectedPanel) { 
    int     count = templateList.size();
    
    for (int i = 0; i < count; i++) {
      TemplatePanel  panel = (TemplatePanel) templateList.get(i);
      if (panel == selectedPanel) {
        templateTextView.setText(panel.name);
        templateTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        templateTextView.setPadding(0, 0, 0, 0);
      }
    }
    // Closes the drop-down once a choice is made; the icon can reopen it.
    templateGridView.setVisibility(View.INVISIBLE);
    mainLayout.requestLayout();
  }
 
  /**
   * Matches the text line against the panel names, ignoring case. Returns "" when nothing matches,
   * for example while the "Select Template" placeholder is still shown.
   */
  private String getSelectedTemplateName() {
    int     count = templateList.size();
    String  name = templateTextView.getText().toString();
    String  memberName = "";
    
    for (int i = 0; i < count; i++) {
      TemplatePanel  panel = (TemplatePanel) templateList.get(i);
      if (panel.name.compareToIgnoreCase(name) == 0) {
        memberName = panel.name;
      }
    }

    return memberName;
  }
  
  /**
   * Shows the named template in the text line and scrolls the grid to it. If no panel matches, it
   * falls back to the first panel. A null name throws from compareToIgnoreCase as soon as one
   * panel exists.
   */
  private void setSelectedTemplate(String name) {
    int     selectedID = -1;
    int     count = (templateList == null) ? 0 : templateList.size();

    for (int i = 0; i < count; i++) {
      TemplatePanel  panel = (TemplatePanel) templateList.get(i);
      if (panel.name.compareToIgnoreCase(name) == 0) {
        templateGridView.setSelection(panel.position);
        templateTextView.setText(name);
        templateTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        templateTextView.setPadding(0, 0, 10, 0);
        selectedID = panel.position;
      }
    }
    // Fallback when no panel matched: choose the first row so the text line never keeps the
    // placeholder while rows exist.
    if ((selectedID == -1) && (count > 0)) {
      TemplatePanel  panel = (TemplatePanel) templateList.get(0);
      templateGridView.setSelection(0);
      templateTextView.setText(panel.name);
      templateTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      templateTextView.setPadding(0, 0, 10, 0);
    }   
  }
    
  /**
   * Rebuilds every view on each call and then shows the dialog. noMain picks whether Cancel and
   * Print just dismiss the dialog or step back through the program's screens.
   */
  public void showScreen(int count, String template, final boolean noMain)  {
    barcodeCount = count;
     // Create the main Frame layout
    main = new  FrameLayout(program.getContext());
    
    // Initialize class variables that contain Buttons and listviews
    headingView = new LinearLayout(program.getContext());
    mainLayout = new LinearLayout(program.getContext());
    buttonLayout = new LinearLayout(program.getContext());
    templateLine = new LinearLayout(program.getContext());
    templateGridView = new GridView(program.getContext());
    
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    headingView.setOrientation(LinearLayout.HORIZONTAL);
    buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
    templateLine.setOrientation(LinearLayout.HORIZONTAL);
    
    mainLayout.setFocusable(false);
    headingView.setFocusable(false);
    headingView.setBackgroundColor(headingBackground);
    mainLayout.setBackgroundColor(background);
    buttonLayout.setBackgroundColor(background);
    templateLine.setBackgroundColor(background);
    templateGridView.setPadding(0, 3, 0, 0);
    
    if (templateList != null) {
      // Read from the grid created just above, not from any earlier grid.
      lastScrollPosition = templateGridView.getFirstVisiblePosition();
    }
    else {
      lastScrollPosition = -1;
    }
    
    // Example: viewHigh 800 gives offset 100, so the heading and each row are 50 px tall, the grid
    // is 400 px and the button row is 100 px with a 100 px top gap.
    int offset = viewHigh / 8;
    int dialogWide = viewWide;
    
    int headingHeight = offset / 2;
    templateHeight = headingHeight;
     // Set location of dialog window on screen
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.x = viewLeft;
    params.y = viewTop;
    params.width  = viewWide;
    params.height = viewHigh;
    params.gravity = Gravity.TOP | Gravity.LEFT;
    params.horizontalMargin = 0;
    params.verticalMargin = 0;
    params.horizontalWeight = 1.0f;
    params.verticalWeight = 1.0f;
    getWindow().setAttributes(params);
    getWindow().getAttributes();

    setContentView(main, new FrameLayout.LayoutParams(viewWide, viewHigh));

    LinearLayout.LayoutParams mainSVParams   = new LinearLayout.LayoutParams(viewWide, viewHigh);
    mainSVParams.setMargins(0, 0, 0, 0);
    mainSVParams.gravity = Gravity.CENTER;
     
    // With viewWide 600, the template line is 400 px wide, and its left margin is (600 - 400) / 2
    // - 20 = 80.
    LinearLayout.LayoutParams templateLineParams = new LinearLayout.LayoutParams(dialogWide / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
    templateLineParams.gravity = Gravity.LEFT;
    templateLineParams.setMargins((dialogWide - ((dialogWide / 3) * 2)) / 2 - 20, headingHeight, 0, 0);
    
    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(dialogWide, offset);
    buttonLayoutParams.gravity = Gravity.CENTER;
    buttonLayoutParams.setMargins(0, offset, 0, 0);
    
    // Text width is 400 - 50 = 350 px, leaving a square of templateHeight for the drop-down icon
    // beside it.
    LinearLayout.LayoutParams templateParams = new LinearLayout.LayoutParams((dialogWide / 3 * 2) - templateHeight, templateHeight);
    templateParams.gravity = Gravity.CENTER;
    templateParams.setMargins(0, 0, 0, 0);
    
    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(templateHeight, templateHeight);
    buttonParams.gravity = Gravity.CENTER;
    buttonParams.setMargins(0, 0, 0, 0);
    
    LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams((dialogWide / 3 * 2) - templateHeight, offset * 4);
    gridViewParams.gravity = Gravity.LEFT;
    
    // Left margin 100 + 50 - 20 = 130, which is 80 + 50, so the grid lines up under the text line
    // rather than under the icon.
    gridViewParams.setMargins(((dialogWide - ((dialogWide / 3) * 2)) / 2) + templateHeight - 20, 3, 0, 0);

    // Heading Layout Setup
    LinearLayout.LayoutParams headingVParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headingHeight);
    headingVParams.gravity = Gravity.TOP;
    headingVParams.setMargins(0, 0, 0, 0);

    LinearLayout.LayoutParams headingTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, headingHeight, 1.0f);
    headingTextParams.gravity = Gravity.CENTER;
    headingTextParams.setMargins(0, 0, 0, 0);

    TextView title = new TextView(program.getContext());
    title.setBackgroundColor(headingBackground);
    title.setGravity(Gravity.LEFT);
    title.setTextColor(headingTextColor);
    title.setText(program.getLiteral("Select Template Name"));
    title.setTextSize(fontSize);
    headingView.addView(title, headingTextParams);

    mainLayout.addView(headingView, headingVParams);
    
    final ImageView downicon = new ImageView(program.getContext());
    downicon.setBackgroundDrawable(program.getResources().getDrawable(R.drawable.dropdown2));
    downicon.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_DOWN, so one touch toggles the list once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          InputMethodManager imm = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          // Hides any open soft keyboard so it does not cover the list.
          imm.hideSoftInputFromWindow(downicon.getWindowToken(), 0);
        
          if (templateGridView != null) {
            if (templateGridView.getVisibility() == View.VISIBLE) {
              templateGridView.setVisibility(View.INVISIBLE);
            }
            else if ((templateList != null) && (templateList.size() > 0)) {
              templateGridView.setVisibility(View.VISIBLE);
            }
          }
          
          gridViewAdapter.notifyDataSetChanged();
          templateGridView.invalidateViews();
          templateGridView.requestLayout();
          mainLayout.requestLayout();
        }
        // Consumes every event so that no click handling runs on the icon.
        return true;
      }
    });

    templateTextView = new TextView(program.getContext());
    templateTextView.setBackgroundColor(Color.WHITE);
    templateTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    templateTextView.setTextColor(Color.BLACK);
    templateTextView.setText(program.getLiteral("Select Template"));
    templateTextView.setTextSize(fontSize);
    templateTextView.setTypeface(typefaceItalic);
    templateTextView.setPadding(0, 0, 10, 0);
    
    templateLine.addView(downicon, buttonParams);
    templateLine.addView(templateTextView, templateParams);
    
    mainLayout.addView(templateLine, templateLineParams);

    // The grid joins the layout only when rows already exist at this point.
    if ((templateList != null) && (templateList.size() > 0)) {
      mainLayout.addView(templateGridView, gridViewParams);
      templateGridView.setStretchMode(GridView.NO_STRETCH);
      templateGridView.setSmoothScrollbarEnabled(true);
      templateGridView.setNumColumns(1);
      templateGridView.setFocusable(false);

      // A failure here is ignored and gridViewAdapter keeps its previous value.
      try {
        gridViewAdapter = new TemplatesAdapter(program.getContext(), templateList);    
        templateGridView.setAdapter(gridViewAdapter);
      }
      catch (Exception e) {
        e.getMessage();
      }
      
      if (lastScrollPosition > -1) {
        templateGridView.setSelection(lastScrollPosition);
      }
      
      gridViewAdapter.notifyDataSetChanged();
      // Starts collapsed; only the drop-down icon reveals it.
      templateGridView.setVisibility(View.INVISIBLE);
      
      setSelectedTemplate(template);
    }

    // Button Setup
    cancelButton = new Button(program.getContext());
    cancelButton.setId(251);
    
    // Cancel only closes or steps back and never prints.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(android.view.View button) {
        if (noMain) {
          dismiss();
        }
        else {
          program.showPreviousScreen();
        }
      }
    });

    LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(dialogWide / 3, offset);
    cancelParams.gravity = Gravity.LEFT;
    cancelParams.setMargins(10, 0, 0, 0);
    cancelButton.setLayoutParams(cancelParams);
    buttonLayout.addView(cancelButton);
    
    Drawable cancelImage = program.getGraphicImage("UNSELECTED_BUTTON", dialogWide / 3, offset, program.getLiteral("Cancel"));    
    Drawable cancelFocImage = program.getPressedStateImage("UNSELECTED_BUTTON_DOWN", cancelImage, true);

    // A StateListDrawable uses the first state that matches, so pressed must come before focused,
    // and the empty catch-all set must be last.
    StateListDrawable cancelDrawable = new StateListDrawable();
    cancelDrawable.addState(new int[] { android.R.attr.state_pressed}, cancelFocImage);
    cancelDrawable.addState(new int[] { android.R.attr.state_focused}, cancelImage);
    cancelDrawable.addState(new int[] { }, cancelImage);
    cancelButton.setBackgroundDrawable(cancelDrawable);

    // Print Button Setup
    printButton = new Button(program.getContext());
    printButton.setId(200);
    
    printButton.setFocusable(true);
    printButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(android.view.View button) {
        // Prints before leaving. The name is "" if no row text matches the text line.
        program.printBarCode(program.currentItem, barcodeCount, getSelectedTemplateName());
        if (noMain) {
          dismiss();
        }
        else {
          // Steps back two screens when the dialog was opened on top of the main flow.
          program.showPreviousScreen();
          program.showPreviousScreen();
        }
      }
    });

    LinearLayout.LayoutParams printParams = new LinearLayout.LayoutParams(dialogWide / 3, offset);
    printParams.gravity = Gravity.RIGHT;
    // With viewWide 600, the left gap is 200 - 70 = 130, so the row uses 10 + 200 + 130 + 200 + 10
    // = 550 px.
    printParams.setMargins((dialogWide / 3) - 70, 0, 10, 0);
    printButton.setLayoutParams(printParams);
    buttonLayout.addView(printButton);

    Drawable printImage = program.getGraphicImage("SELECTED_BUTTON", dialogWide / 3, offset, program.getLiteral("Print"));
    Drawable printPressedImage = program.getPressedStateImage("SELECTED_BUTTON_DOWN", printImage, true);

    StateListDrawable stateButtonDrawable = new StateListDrawable();
    stateButtonDrawable.addState(new int[] { android.R.attr.state_pressed}, printPressedImage);
    stateButtonDrawable.addState(new int[] { android.R.attr.state_focused}, printImage);
    stateButtonDrawable.addState(new int[] { }, printImage);
    printButton.setBackgroundDrawable(stateButtonDrawable);
    printButton.setFocusable(true);
    
    // On the first call only, panels are rebuilt from the stored names now that templateHeight is
    // set. The stored names start as an empty Vector if setTemplates was never called.
    if (firstLoad) {
      firstLoad = false;
      setTemplates(templates);

      try {
        gridViewAdapter = new TemplatesAdapter(program.getContext(), templateList);    
        templateGridView.setAdapter(gridViewAdapter);
      }
      catch (Exception e) {
        e.getMessage();
      }

      if (lastScrollPosition > -1) {
        templateGridView.setSelection(lastScrollPosition);
      }
      
      gridViewAdapter.notifyDataSetChanged();
      templateGridView.setVisibility(View.INVISIBLE);
      
      setSelectedTemplate(template);
    }
    
    // Added after the template line and grid so the buttons sit below them.
    mainLayout.addView(buttonLayout, buttonLayoutParams);
    
    main.addView(mainLayout, mainSVParams);
    
    main.setVisibility(View.VISIBLE);
    // The first show() also runs onCreate, which sets the same window placement again.
    show();
  }
    
  /**
   * Must run before showScreen: every size, colour and font used there comes from the fields set
   * here.
   */
  public void initialize(Hashtable iniHash) {
    // Set up Dialog Window (update top, left, height and width values)
    DisplayMetrics  displaymetrics = new DisplayMetrics();
    program.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    titleHeight = 0;
    int dpi = displaymetrics.densityDpi;
    // Densities other than low and medium all get 96.
    switch (dpi) {
      case DisplayMetrics.DENSITY_LOW:
        titleHeight = 48;
        break;
      case DisplayMetrics.DENSITY_MEDIUM:
        titleHeight = 64;
        break;
      case DisplayMetrics.DENSITY_HIGH:
        titleHeight = 96;
        break;
      default:
        titleHeight = 96;
        break;
    }
    
    String  data;

    // Everything below runs only with a table; with null, the sizes stay 0 and the dialog has no
    // area.
    if (iniHash != null) {
      data = (String) iniHash.get("Top");
      if ((data != null) && (data.length() > 0)) {
        // No catch here: a non-numeric Top, Left, Width or Height throws NumberFormatException out
        // of initialize.
        top = Integer.parseInt(data);
      }
  
      data = (String) iniHash.get("Left");
      if ((data != null) && (data.length() > 0)) {
        left = Integer.parseInt(data);
      }
  
      data = (String) iniHash.get("Width");
      if ((data != null) && (data.length() > 0)) {
        width = Integer.parseInt(data);
      }
  
      data = (String) iniHash.get("Height");
      if ((data != null) && (data.length() > 0)) {
        height = Integer.parseInt(data);
      }
      
      data = (String) iniHash.get("Orientation");
      // Any value other than "Landscape" leaves the dialog in portrait.
      if ((data != null) && (data.compareToIgnoreCase("Landscape") == 0)) {
        portrait = false;
      }
      
      background = program.getBackgroundColor("LoginScreen");
      headingBackground = program.getBackgroundColor("SESSION_HEADING");
      headingTextColor = program.getTextColor("SESSION_HEADING");
      
      Point displaySize = program.getDeviceScreenSize(portrait, true);
      int screenWide = displaySize.x;
      int screenHigh = displaySize.y;      
      
      // Example: width 90 on a 1080 px screen gives 97200 / 100 = 972. Integer division truncates
      // before Math.round, so 33 on 1000 gives 330.
      viewWide = Math.round(width * screenWide / 100);
      viewHigh = Math.round(height * screenHigh / 100);
      viewLeft = Math.round(left * screenWide / 100);
      viewTop  = Math.round(top * screenHigh / 100);

      typeface = null;
      String fontName = null;
      String fontNameStr = (String) iniHash.get("FontName");
      if ((fontNameStr != null) && (fontNameStr.length() > 0)) {
        // Underscores in the ini value stand for spaces in the font name.
        fontName = fontNameStr.replaceAll("_", " ");
      }
      else {
        fontName = "android:arial";
      }

      String fontStyleName = (String) iniHash.get("FontStyle");
      
      String fontSizeStr = (String) iniHash.get("FontSize");
      if ((fontSizeStr != null) && (fontSizeStr.length() > 0)) {    
        try {
          fontSize = Integer.parseInt(fontSizeStr);
        }
        catch(NumberFormatException nfe) {
          // Fallbacks of 10, 14 and 30 apply only to unparsable sizes; a missing key keeps the
          // field's current value.
          fontSize = 10;
        }
      }
        
      // Font small size from ini file
      String fontSmallSizeStr = (String) iniHash.get("FontSmallSize");
      if ((fontSmallSizeStr != null) && (fontSmallSizeStr.length() > 0)) {    
        try {
          fontSmallSize = Integer.parseInt(fontSmallSizeStr);
        }
        catch(NumberFormatException nfe) { 
          fontSmallSize = 14;
        }
      }
  
      // Font large size from ini file
      String fontLargeSizeStr = (String) iniHash.get("FontLargeSize");
      if ((fontLargeSizeStr != null) && (fontLargeSizeStr.length() > 0)) {    
        try {
          fontLargeSize = Integer.parseInt(fontLargeSizeStr);
        }
        catch(NumberFormatException nfe) { 
          fontLargeSize = 30;
        }
      }
  
      int typefaceStyle = Typeface.NORMAL;
      // With no style given, "Plain" and any unrecognised name both leave Typeface.NORMAL.
      if (fontStyleName == null) {
        fontStyleName = "Plain";
      }
      if (fontStyleName.compareToIgnoreCase("BOLD") == 0) {
        typefaceStyle = Typeface.BOLD;
      }
      if (fontStyleName.compareToIgnoreCase("ITALIC") == 0) {
        typefaceStyle = Typeface.ITALIC;
      }
      if (fontStyleName.compareToIgnoreCase("BOLDITALIC") == 0) {
        typefaceStyle = Typeface.BOLD_ITALIC;
      }
  
      // Using the font name from the ini file, determine if typeface exists in operating system and return typeface; 
      if (fontName.toLowerCase().contains("android:")) {
        // Drops the 8 characters of "android:", which assumes the prefix starts the name:
        // "android:arial" becomes "arial". typefaceItalic is set only on this branch.
        fontName = fontName.substring(8);
        typeface = Typeface.create(fontName, typefaceStyle);
        typefaceItalic = Typeface.create(fontName, Typeface.ITALIC);
      }
      else {
        // Asset fonts are looked up lower-cased with ".ttf", so "Open_Sans" becomes "open
        // sans.ttf". On failure a toast is shown and typeface stays null.
        fontName += ".ttf";
        try {
          typeface = Typeface.createFromAsset(program.getAssets(), fontName.toLowerCase());
        }
        catch (Exception e) {
          Toast.makeText(program.getContext(), program.getLiteral("Font") + " " + fontName + " " + program.getLiteral("doesn't exist for this app"), Toast.LENGTH_LONG).show();
        }
      }

      textSize = fontLargeSize;
    
      // The text color defaults to black, but can be overridden in the ini file.
      String textColorStr = (String) iniHash.get("TextColor");
      if ((textColorStr != null) && (textColorStr.length() > 0)) {    
        try {
          // Color.parseColor accepts #RRGGBB, #AARRGGBB or a colour name; anything else falls back
          // to black.
          textColor = Color.parseColor(textColorStr);
        }
        catch(Exception iae) {
          textColor = Color.BLACK;
        }
      }
    }
  }
  
  /**
   * A row view that also remembers its template name and its index in templateList; the index
   * drives setSelection and the reuse check in getView.
   */
  class TemplatePanel extends LinearLayout {
    String  name = null;  
    int     position = 0;
    
    // A selectable row holding one template name
    public TemplatePanel(Context context, String name, int position) {
      super(context);
      this.name = name;
      this.position = position;
    }
  }
  
  /**
   * Serves the panels in templateList directly, sharing the same Vector, so the grid shows the
   * pre-built panels themselves.
   */
  public class TemplatesAdapter extends BaseAdapter {       
      private Context context;    
      private Vector templates = null;

      public TemplatesAdapter(Context context, Vector templates) {
              this.context = context;
              this.templates = templates;
      } 

      public int getCount() { 
              if (templates == null) {
                return 0;
              }
              else {
                return templates.size(); 
              }
      } 
      
      /**
       * Rows are tracked through panel positions, so no item object or id is exposed.
       */
      public Object getItem(int position) {
        return null;
      }      

      public long getItemId(int position) {
              return 0;
      }      

      // Build the row view for each template referenced by the Adapter
      public View getView(int position, View convertView, ViewGroup parent) { 
        TemplatePanel  panel;
        
        if (convertView != null) {  // Reuse the recycled panel if it already shows this position
          panel = (TemplatePanel)convertView;
          if (panel.position == position) {
            return panel;
          }
          // A recycled panel for another row is dropped, and the pre-built panel for this position
          // is used instead.
          panel = (TemplatePanel)templates.get(position);
        }
        else {
          panel = (TemplatePanel)templates.get(position);
        }

        // Clears the old label first, so repeated getView calls do not stack several text views in
        // one panel.
        panel.removeAllViews();
        TextView memberview = new TextView(context);
     
        // Same width as the grid, (viewWide / 3 * 2) - templateHeight, so the label fills the row.
        LinearLayout.LayoutParams memberParams = new LinearLayout.LayoutParams((viewWide / 3 * 2) - templateHeight, templateHeight);
        memberParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        memberview.setTextSize(fontSize);
        memberview.setTextColor(Color.BLACK);
        memberview.setBackgroundColor(Color.WHITE);
        memberview.setTypeface(typeface);
        memberview.setGravity(Gravity.RIGHT);
        memberview.setText(panel.name.trim());
        memberview.setPadding(0, 0, 10, 0);
        
        panel.addView(memberview, memberParams);   

        return panel;
      }
  }
  
  /**
   * Back always steps to the previous screen through the program, even when noMain is set.
   */
  @Override    
  public void onBackPressed() {
    program.showPreviousScreen();
  }
}
