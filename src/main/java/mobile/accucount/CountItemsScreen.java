/*
 * Shows and runs the screen for counting one inventory item. `initialize` reads position, size and
 * colour parameters, turns them into pixel geometry and adds a hidden `FrameLayout` to the
 * program. Each `show` then throws away the previous view tree and builds it again: a heading with
 * the session name, five label/value rows, and a zero-height scan input row. Key events from
 * device id 360 with source `SOURCE_UNKNOWN` edit the two count fields in place; other keys are
 * passed to `program.onKeyDown`. A `Timer`, started by touching the session total, posts a
 * focus-reset message once ten seconds pass without another touch. `initialize` must run before
 * `show`, and `show` before any method that reads the fields.
 */
package mobile.accucount;

import QuasaRen.Font;
import QuasaRen.InventoryItem;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class CountItemsScreen
{
   /**
    * Set once by the constructor and used throughout as the source of context, fonts, colours,
    * literals, the current session and the current item.
    */
   AccuCount program = null;

   Hashtable parameters;
   LinearLayout mainView = null;
   LinearLayout headingView = null;
   LinearLayout headingLine1View = null;
   LinearLayout sessionView = null;
   LinearLayout layoutView = null;
   LinearLayout line1View = null;
   LinearLayout line2View = null;
   LinearLayout line3View = null;
   LinearLayout line4View = null;
   LinearLayout line5View = null;
   LinearLayout line6View = null;

   /**
    * Outer container, added to the program once in `initialize` and emptied and refilled by every
    * `show`; `isShowing` reports its visibility.
    */
   FrameLayout main = null;
   TextView itemTextView = null;
   TextView descriptionTextView = null;
   TextView quantityOnHandTextView = null;
   /**
    * These three edit fields are created by `show`, so they are null until the first `show` and
    * are replaced by new instances on each later call.
    */
   EditText thisSessionCountEditText = null;
   EditText currentScanTotalEditText = null;
   EditText scanInputEditText = null;

   /**
    * Position and size as percentages of the device screen, read from the "Top", "Left", "Width"
    * and "Height" parameters; with no parameters the screen covers the whole display (0, 0, 100,
    * 100).
    */
   int top = 0;
   int left = 0;
   int width = 100;
   int height = 100;
   /**
    * Pixel values derived from the percentages in `initialize` and reused by `show` for every
    * layout size.
    */
   int viewWide = 100;
   int viewHigh = 100;
   int viewTop = 0;
   int viewLeft = 0;
   int headingHigh = 0;
   int iconSize = 0;
   int row = 0;
   int column = 0;
   int border = 0;
   /**
    * Chosen by screen density in `initialize`; densities other than low, medium and high keep this
    * value of 20.
    */
   int titleHeight = 20;
   /**
    * Becomes false only when the "Orientation" parameter equals "Landscape", ignoring case. It
    * decides whether `show` calls `setPortrait` or `setLandscape`, and it is the orientation
    * passed to `getDeviceScreenSize`.
    */
   boolean portrait = true;
   /**
    * When true, `show` uses the formatter with decimals and lets period keys through to the two
    * count fields; when false, period keys are swallowed.
    */
   boolean allowPartialQuantity = false;

   int fontSize = 20;
   Typeface typeface = null;
   Typeface bold = null;
   Typeface italic = null;
   int background = 0;
   int textColor = Color.WHITE;
   int borderColor = 0;
   int stripeColor = 0;
   int headingBackground = 0;
   int headingTextColor = 0;
   
   /**
    * Null whenever no focus timer is running; `startFocusTimer` creates it, and `hide` and
    * `scanEditTextRequestFocus` cancel it and set it back to null.
    */
   Timer autoFocusTimer = null;
   /**
    * Deadline in epoch milliseconds; each touch on the session total moves it to ten seconds from
    * that touch.
    */
   long autoFocusResetTime = 0;

   /**
    * Total last computed by a matching scan on the scan input. `show` does not reset it, so it
    * keeps the value from earlier scans. The current-scan field's Enter handler writes it back
    * into the field.
    */
   int currentScan = 0;

   /**
    * Set when a device-360 key other than Enter or a blocked period reaches the session total
    * field. It is cleared by `show` and by `FocusTimer` when the deadline passes.
    */
   boolean sessionCountWasEdited = false;

   public CountItemsScreen (AccuCount program)
   {
      this.program = program;
   }

   /**
    * Runs on the `Timer`'s own thread every five seconds. It changes no views itself and only
    * posts a message to the program's handler. Example: a touch at t=0 sets the deadline to 10000;
    * the tick at 5000 does nothing and the tick at 10000 fires. Each later tick fires again until
    * the timer is cancelled or another touch moves the deadline.
    */
   class FocusTimer extends TimerTask
   {
      public void run()
      {
         if (System.currentTimeMillis () >= autoFocusResetTime)
         {
            sessionCountWasEdited = false;
            program.getMessageHandler().sendEmptyMessage(AccuCount.MSG_RESET_COUNT_SCAN_FOCUS);
         }
      }
   }

   /**
    * Must be called before `show`, because `show` fills `main`, which is created here. "Top",
    * "Left", "Width" and "Height" go through `Integer.parseInt` without a catch, so a non-numeric
    * value throws out of this method. Colour and flag values are caught individually.
    */
   public void initialize (Hashtable parms)
   {
      main = new FrameLayout(program.getContext ());
      main.setFocusable(false);
      mainView = new LinearLayout(program.getContext ());

      parameters = parms;
      
      DisplayMetrics metrics = new DisplayMetrics();
      program.getActivity ().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      int densityDpi = metrics.densityDpi;
      
      // Densities not listed here leave `titleHeight` at its current value.
      switch(densityDpi)
      {
         case DisplayMetrics.DENSITY_LOW:
         {
            titleHeight = 38;
            break;
         }
         case DisplayMetrics.DENSITY_MEDIUM:
         {
            titleHeight = 50;
            break;
         }
         case DisplayMetrics.DENSITY_HIGH:
         {
            titleHeight = 76;
            break;
         }
      }
      
      // With null parameters every field keeps its initial value: a full-screen, portrait layout
      // with a transparent background (colour 0) and white text.
      if (parms != null)
      {
         String val = (String)parms.get("Top");

         if (val != null && val.length() > 0)
         {
            top = Integer.parseInt(val);
         }

         val = (String)parms.get("Left");

         if (val != null && val.length() > 0)
         {
            left = Integer.parseInt(val);
         }

         val = (String)parms.get("Width");

         if (val != null && val.length() > 0)
         {
            width = Integer.parseInt(val);
         }

         val = (String)parms.get("Height");

         if (val != null && val.length() > 0)
         {
            height = Integer.parseInt(val);
         }

         val = (String)parms.get("Orientation");
         if (val != null && val.compareToIgnoreCase("Landscape") == 0) 
            portrait = false;

         // A missing or empty colour keeps the field's default. A value `Color.parseColor` rejects
         // falls back instead: white for the background, transparent for border and stripe, blue
         // for text.
         val = (String)parms.get("BackgroundColor");
         if (val != null && val.length() > 0)
         {
            try 
            {
               background = Color.parseColor(val);
            }
            catch (Exception e)
            {
               background = Color.WHITE;
            }
         }

         val = (String)parms.get("BorderColor");
         if (val != null && val.length() > 0)
         {
            try 
            {
               borderColor = Color.parseColor(val);
            }
            catch (Exception e)
            {
               borderColor = Color.TRANSPARENT;
            }
         }

         val = (String)parms.get("StripeColor");
         if (val != null && val.length() > 0)
         {
            try 
            {
               stripeColor = Color.parseColor(val);
            }
            catch (Exception e)
            {
               stripeColor = Color.TRANSPARENT;
            }
         }
         
         val = (String)parms.get("TextColor");
         if (val != null && val.length() > 0)
         {
            try 
            {
               textColor = Color.parseColor(val);
            }
            catch (Exception e)
            {
               textColor = Color.BLUE;
            }
         }
         
         val = (String)parms.get("AllowPartialQuantity");
         if (val != null && !val.isEmpty())
         {
            try 
            {
               // `Boolean.parseBoolean` gives true only for "true" in any letter case; any other
               // text gives false.
               allowPartialQuantity = Boolean.parseBoolean(val);
            }
            catch (Exception e)
            {
               allowPartialQuantity = false;
            }
         }
      }

      Font font;

      // The font depends on the program's own `isPortrait` flag, not on this screen's `portrait`
      // field.
      if (program.isPortrait)
         font = program.getFont("NORMAL", "COUNT_TEXT_PORTRAIT");
      else
         font = program.getFont("NORMAL", "COUNT_TEXT");

      typeface = font.typeface;
      fontSize = (int)font.size;
      
      headingBackground = program.getBackgroundColor("SESSION_HEADING");
      headingTextColor = program.getTextColor("SESSION_HEADING");

      // Percentages become pixels by integer division. Example for a 720×1280 screen at full size:
      // viewWide 720 and viewHigh 1280; headingHigh 1280/20 = 64; iconSize (64/4)*3 = 48; row
      // (1280-64)/6 = 202; column 360; border 202/3 = 67.
      Point point = program.getDeviceScreenSize (portrait, true);

      int x = point.x;
      int y = point.y;

      viewWide = (x * width) / 100;
      viewHigh = (y * height) / 100;
      viewTop = (y * top) / 100;
      viewLeft = (x * left) / 100;
      headingHigh = y / 20;
      iconSize = (headingHigh / 4) * 3;
      row = (viewHigh - headingHigh) / 6;
      column = viewWide / 2;
      border = row / 3;

      // `show` builds the same size and margins again for the `mainView` it creates.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (viewWide, viewHigh);

      params.setMargins (viewLeft, viewTop, 0, 0);
      params.gravity = Gravity.TOP;

      mainView.setBackgroundColor (Color.WHITE);

      main.addView(mainView, params); 
      // `main` is added to the program only here, filling the parent; the body is placed inside it
      // by the margins on `mainView`.
      program.addView (main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      
      mainView.requestLayout ();
      // Stays hidden until `show` makes it visible.
      main.setVisibility(View.INVISIBLE);
   }

   /**
    * Cancels any running focus timer so no further reset messages are posted. The null check on
    * `main` lets this run before `initialize`.
    */
   public void hide ()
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

   /**
    * Returns false before `initialize`, because `main` is still null then.
    */
   public boolean isShowing ()
   {
      return main != null && main.getVisibility() == View.VISIBLE;
   }

   public boolean sessionCountWasEdited ()
   {
      return sessionCountWasEdited;
   }

   /**
    * Cancels any pending focus reset, then moves focus to the current-scan total field, not to
    * `scanInputEditText`. Needs `show` to have run.
    */
   public void scanEditTextRequestFocus ()
   {
      if (autoFocusTimer != null)
      {
         autoFocusTimer.cancel();
         autoFocusTimer.purge();
         autoFocusTimer = null;   
      }
      
      currentScanTotalEditText.requestFocus();
   }
   
   /**
    * Hands a key straight to the scan input field. On Enter, that field's key listener compares
    * the typed code with the current item. This works even though the field has zero height.
    */
   public void scanEditTextDispatchKeyEvent (KeyEvent keyEvent)
   {
      scanInputEditText.dispatchKeyEvent(keyEvent);
   }
   
   /**
    * The first call creates the timer, which first ticks after five seconds and then every five
    * seconds. Later calls only move the deadline. In both cases the deadline becomes now plus ten
    * seconds.
    */
   private void startFocusTimer ()
   {
      if (autoFocusTimer == null)
      {
         autoFocusResetTime = System.currentTimeMillis() + 10000l;
            
         autoFocusTimer = new Timer();
         autoFocusTimer.schedule(new FocusTimer(), 5000, 5000);
      }
      else
         autoFocusResetTime = System.currentTimeMillis() + 10000l;
   }
 
   /**
    * Reads the session total field as a double. Empty or unparsable text gives 0. Example: "12.5"
    * gives 12.5 and "" gives 0.
    */
   public double getCurrentSessionCount ()
   {
      String s = thisSessionCountEditText.getText().toString();
      double count = 0;

      try
      {
         count = Double.parseDouble(s);
      }
      catch (Exception e)
      {
      }

      return count;
   }

   /**
    * Returns 0 whenever the item text contains the "*Item_Invalid*" marker. Otherwise it parses
    * the current-scan field the same way as `getCurrentSessionCount`, with 0 for unparsable text.
    */
   public double getCurrentScanCount ()
   {
      String s = itemTextView.getText().toString();
      double count = 0;
      
      if (s.contains("*Item_Invalid*") == true)
         return count;
      
      String t = currentScanTotalEditText.getText().toString();
            
      try
      {
         count = Double.parseDouble(t);
      }
      catch (Exception e)
      {
      }
      
      return count;
   }   
   
   /**
    * Builds every view again on each call, so text typed into the old fields is lost and the field
    * references are replaced. `barcodeFound` sets the starting scan total to 1 instead of 0. The
    * method also clears `sessionCountWasEdited` and ends with focus on the current-scan total.
    */
   public void show (boolean barcodeFound)
   {  
      if (portrait)
         program.setPortrait();
      else
         program.setLandscape();

      // Removes the previous `mainView` (from `initialize` or the last `show`); the new tree is
      // added back at the end of this method.
      main.removeAllViews ();

      mainView = new LinearLayout (program.getContext());
      headingView = new LinearLayout (program.getContext());
      headingLine1View = new LinearLayout (program.getContext());
      sessionView = new LinearLayout (program.getContext());
      layoutView = new LinearLayout (program.getContext());
      line1View = new LinearLayout (program.getContext());
      line2View = new LinearLayout (program.getContext());
      line3View = new LinearLayout (program.getContext());
      line4View = new LinearLayout (program.getContext());
      line5View = new LinearLayout (program.getContext());
      line6View = new LinearLayout (program.getContext());

      mainView.setFocusable(false);
      headingView.setFocusable(false);
      
      headingView.setBackgroundColor (headingBackground);
      layoutView.setBackgroundColor (background);
      line1View.setBackgroundColor (background);
      line2View.setBackgroundColor (background);
      line3View.setBackgroundColor (background);
      line4View.setBackgroundColor (background);
      line5View.setBackgroundColor (background);
      line6View.setBackgroundColor (background);
      mainView.setBackgroundColor (Color.WHITE);

      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (viewWide, viewHigh);

      params.setMargins (viewLeft, viewTop, 0, 0);
      params.gravity = Gravity.TOP;

      mainView.setOrientation(LinearLayout.VERTICAL);
      layoutView.setOrientation(LinearLayout.VERTICAL);
      layoutView.setGravity (Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
      
      line1View.setOrientation(LinearLayout.HORIZONTAL);
      line1View.setGravity (Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
      
      line2View.setOrientation(LinearLayout.HORIZONTAL);
      line2View.setGravity (Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
      
      line3View.setOrientation(LinearLayout.HORIZONTAL);
      line3View.setGravity (Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

      line4View.setOrientation(LinearLayout.HORIZONTAL);
      line4View.setGravity (Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
      
      line5View.setOrientation(LinearLayout.HORIZONTAL);
      line5View.setGravity (Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

      line6View.setOrientation(LinearLayout.HORIZONTAL);
      line6View.setGravity (Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

      headingView.setOrientation(LinearLayout.VERTICAL);
      headingView.setGravity (Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
      
      headingLine1View.setOrientation(LinearLayout.HORIZONTAL);
      headingLine1View.setGravity (Gravity.CENTER_VERTICAL);
      
      sessionView.setOrientation(LinearLayout.HORIZONTAL);
      sessionView.setGravity (Gravity.RIGHT|Gravity.CENTER_VERTICAL);
      
      // Edit icon shown beside the session name in the heading's clickable session area.
      Drawable drawable = program.getActivity().getResources().getDrawable(R.drawable.edit2);
      ImageView image = new ImageView(program.getContext());

      image.setImageDrawable(drawable);
      image.setScaleType(ImageView.ScaleType.FIT_XY);
      image.setBackgroundColor(headingBackground);
         
      TextView sessionCountLabelTextView = new TextView (program.getContext());

      sessionCountLabelTextView.setBackgroundColor (headingBackground);
      sessionCountLabelTextView.setGravity (Gravity.LEFT);
      sessionCountLabelTextView.setTextColor (headingTextColor);
      sessionCountLabelTextView.setText (program.getLiteral("Item Count"));
      sessionCountLabelTextView.setTextSize (fontSize);

      TextView spaceTextView = new TextView (program.getContext());

      spaceTextView.setBackgroundColor (headingBackground);
      spaceTextView.setGravity (Gravity.LEFT);
      spaceTextView.setTextColor (headingTextColor);
      spaceTextView.setTextSize (fontSize);
      spaceTextView.setSingleLine();
         
      TextView sessionTextView = new TextView (program.getContext());

      sessionTextView.setBackgroundColor (headingBackground);
      sessionTextView.setGravity (Gravity.RIGHT);
      sessionTextView.setTextColor (headingTextColor);
      // When there is no current session, the session label stays empty.
      if (program.currentSession != null)
         sessionTextView.setText (program.getLiteral(program.currentSession.name));
      sessionTextView.setTextSize (fontSize);
      
      TextView itemLabelTextView = new TextView (program.getContext());

      itemLabelTextView.setBackgroundColor (background);
      itemLabelTextView.setGravity (Gravity.RIGHT);
      itemLabelTextView.setTextColor (Color.GRAY);
      itemLabelTextView.setText (program.getLiteral("Item code"));
      itemLabelTextView.setTypeface (typeface);
      itemLabelTextView.setTextSize (fontSize);

      itemTextView = new TextView (program.getContext());

      itemTextView.setBackgroundColor (background);
      itemTextView.setGravity (Gravity.LEFT);
      itemTextView.setTextColor (Color.BLACK);      
         
      // The item code is shown as is, not passed through `getLiteral`. `getCurrentScanCount` reads
      // this text to look for the invalid marker.
      if (program.currentItem != null)
      {
         itemTextView.setText (program.currentItem);
      }

      itemTextView.setTypeface (typeface);
      itemTextView.setTextSize (fontSize);

      TextView descriptionLabelTextView = new TextView (program.getContext());

      descriptionLabelTextView.setBackgroundColor (background);
      descriptionLabelTextView.setGravity (Gravity.RIGHT);
      descriptionLabelTextView.setTextColor (Color.GRAY);
      descriptionLabelTextView.setText (program.getLiteral("Description"));
      descriptionLabelTextView.setTextSize (fontSize);

      descriptionTextView = new TextView (program.getContext());

      descriptionTextView.setBackgroundColor (background);
      descriptionTextView.setGravity (Gravity.LEFT);
      descriptionTextView.setTextColor (Color.BLACK);  
      
      // Whenever `currentItem` is non-null, `getCurrentCountItem`'s result is dereferenced
      // directly. When its `item` is null, the description shows "Item Not Found" in red.
      if (program.currentItem != null)
      {
         InventoryItem countItem = program.getCurrentCountItem (program.currentItem);

         if (countItem.item != null)
            descriptionTextView.setText(countItem.item.description);
         else
         {
            descriptionTextView.setText (program.getLiteral("Item Not Found"));
            descriptionTextView.setTextColor(Color.RED);
         }
      }

      descriptionTextView.setTypeface (typeface);
      descriptionTextView.setTextSize (fontSize);
      descriptionTextView.setSingleLine ();
      descriptionTextView.setEllipsize (TextUtils.TruncateAt.END);
      
      TextView quantityOnHandLabelTextView = new TextView (program.getContext());

      quantityOnHandLabelTextView.setBackgroundColor (background);
      quantityOnHandLabelTextView.setGravity (Gravity.RIGHT);
      quantityOnHandLabelTextView.setTextColor (Color.GRAY);
      quantityOnHandLabelTextView.setText (program.getLiteral("Quantity On Hand"));
      quantityOnHandLabelTextView.setTextSize (fontSize);

      // The whole-number pattern rounds to no decimals. With partial quantities the pattern keeps
      // two to four decimals. Example: 3 gives "3.00", 12.125 gives "12.125" and -3 gives "-3.00".
      DecimalFormat formatter = new DecimalFormat ("####0;-####0");
      
      if (allowPartialQuantity)
         formatter = new DecimalFormat ("####0.00##;-####0.00##");

      quantityOnHandTextView = new TextView (program.getContext());

      quantityOnHandTextView.setBackgroundColor (background);
      quantityOnHandTextView.setGravity (Gravity.LEFT);
      quantityOnHandTextView.setTextColor (Color.BLACK);         

      // Quantity on hand stays blank when there is no current item or the item was not found.
      if (program.currentItem != null)
      {
         InventoryItem countItem = program.getCurrentCountItem (program.currentItem);
         if (countItem.item != null)
         {
            quantityOnHandTextView.setText(formatter.format(countItem.item.onHand));
         }
      }

      quantityOnHandTextView.setTypeface (typeface);
      quantityOnHandTextView.setTextSize (fontSize);
      
      TextView sessionCountLabelTextView1 = new TextView (program.getContext());

      sessionCountLabelTextView1.setBackgroundColor (background);
      sessionCountLabelTextView1.setGravity (Gravity.RIGHT);
      sessionCountLabelTextView1.setTextColor (Color.GRAY);
      sessionCountLabelTextView1.setText (program.getLiteral("Total for this Session"));
      sessionCountLabelTextView1.setTextSize (fontSize);

      thisSessionCountEditText = new EditText (program.getContext());

      thisSessionCountEditText.setBackgroundColor (background);
      thisSessionCountEditText.setGravity (Gravity.LEFT);
      thisSessionCountEditText.setTextColor (Color.BLACK);
      
      // The session total is filled only when a session exists; otherwise the field starts empty
      // and `getCurrentSessionCount` reads it as 0.
      if (program.currentSession != null)
      {
         double count = program.currentSession.getSessionCountForItem(program.currentItem);
         thisSessionCountEditText.setText (formatter.format(count));
      }
      
      thisSessionCountEditText.setTypeface (typeface);
      thisSessionCountEditText.setTextSize (fontSize);
      thisSessionCountEditText.setPadding (0, 0, 0, 2);
      thisSessionCountEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

      sessionCountWasEdited = false;
      
      // Sets `TextView`'s private cursor drawable field by reflection. Any exception is swallowed,
      // leaving the default cursor.
      try
      {
         Field field = TextView.class.getDeclaredField("mCursorDrawableRes");

         field.setAccessible(true);
         field.set(thisSessionCountEditText, R.drawable.blackcursor);
      }
      catch (Exception ignore)
      {
      }
      
      // Every touch event is consumed and hides the soft keyboard, so the keyboard never opens
      // from a tap. Only `ACTION_UP` focuses the field, selects its text and starts or extends the
      // focus timer.
      thisSessionCountEditText.setOnTouchListener (new View.OnTouchListener() 
      {
         @Override
         public boolean onTouch(View view, MotionEvent event) 
         {
            InputMethodManager imm = (InputMethodManager)program.getContext ().getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (event.getAction() == MotionEvent.ACTION_UP) 
            {
               thisSessionCountEditText.requestFocusFromTouch();
               thisSessionCountEditText.selectAll();
               imm.hideSoftInputFromWindow(thisSessionCountEditText.getWindowToken(), 0);
               startFocusTimer();

               return true;
            } 
            else 
            {
               imm.hideSoftInputFromWindow(thisSessionCountEditText.getWindowToken(), 0);
               return true;
            }
         }
      });

      // Final copy of the formatter chosen above, so the anonymous key listener can use it.
      final DecimalFormat sessionFormatter = formatter;

      thisSessionCountEditText.setOnKeyListener(new OnKeyListener()
      {
         @Override
         public boolean onKey(View v, int keycode, KeyEvent e) 
         {
            // Checked before any action test, so `onBackPressed` runs for each Back event this
            // field receives.
            if(keycode == KeyEvent.KEYCODE_BACK){
               program.onBackPressed();
               return true;
            }

            int deviceId = e.getDeviceId();
            int source = e.getSource();

            // Only key events with device id 360 and source SOURCE_UNKNOWN are edited in place; every other key
            // is passed to the program's onKeyDown on ACTION_DOWN and consumed, so the field
            // ignores ordinary keyboard input.
            if (deviceId == 360 && source == InputDevice.SOURCE_UNKNOWN)
            {
               // With whole quantities only, the period is consumed and never reaches the text.
               if (!allowPartialQuantity && keycode == KeyEvent.KEYCODE_PERIOD)
               {
                  return true;
               }

               // Enter throws away what was typed, writes the stored session total for the current
               // item back into the field and puts the cursor at its end.
               if (keycode == KeyEvent.KEYCODE_ENTER)
               {
                  if (program.currentSession != null)
                     thisSessionCountEditText.setText (sessionFormatter.format(program.currentSession.getSessionCountForItem(program.currentItem)));

                  thisSessionCountEditText.requestFocusFromTouch();
                  thisSessionCountEditText.setSelection(thisSessionCountEditText.getText().length());
                  return true;
               }

               // Returning false lets the `EditText` apply the key itself; the flag is set for
               // both the down and the up event.
               sessionCountWasEdited = true;

               return false;
            }

            // Forwarded only on key down, but consumed for every action, so the field itself never
            // applies these keys.
            if (e.getAction() == KeyEvent.ACTION_DOWN)
            {
               program.onKeyDown(keycode, e);
            }

            return true;
         }
      });

      TextView currentScanLabelTextView = new TextView (program.getContext());

      currentScanLabelTextView.setBackgroundColor (background);
      currentScanLabelTextView.setGravity (Gravity.RIGHT);
      currentScanLabelTextView.setTextColor (Color.GRAY);
      currentScanLabelTextView.setText (program.getLiteral("Current Scan"));
      currentScanLabelTextView.setTextSize (fontSize);

      currentScanTotalEditText = new EditText (program.getContext());

      currentScanTotalEditText.setBackgroundColor (background);
      currentScanTotalEditText.setGravity (Gravity.LEFT);
      currentScanTotalEditText.setTextColor (Color.BLACK);
      currentScanTotalEditText.setTextSize (fontSize);
      currentScanTotalEditText.setPadding (0, 0, 0, 2);
     
      // A barcode found on entry counts as the first scan.
      if (barcodeFound == true)
         currentScanTotalEditText.setText("1");
      else
         currentScanTotalEditText.setText("0");
  
      // Selecting all on focus means the next digits typed replace the starting value.
      currentScanTotalEditText.setSelectAllOnFocus(true);
      currentScanTotalEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

      try
      {
         Field field = TextView.class.getDeclaredField("mCursorDrawableRes");

         field.setAccessible(true);
         field.set(currentScanTotalEditText, R.drawable.blackcursor);
      }
      catch (Exception ignore)
      {
      }

      // Same touch handling as the session total field, except that no focus timer is started.
      currentScanTotalEditText.setOnTouchListener (new View.OnTouchListener() 
      {
         @Override
         public boolean onTouch(View view, MotionEvent event) 
         {
            InputMethodManager imm = (InputMethodManager)program.getContext ().getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (event.getAction() == MotionEvent.ACTION_UP) 
            {
               currentScanTotalEditText.requestFocusFromTouch();
               currentScanTotalEditText.selectAll();
               imm.hideSoftInputFromWindow(currentScanTotalEditText.getWindowToken(), 0);

               return true;
            } 
            else 
            {
               imm.hideSoftInputFromWindow(currentScanTotalEditText.getWindowToken(), 0);
               return true;
            }
         }
      });

      currentScanTotalEditText.setOnKeyListener(new OnKeyListener()
      {
         @Override
         public boolean onKey(View v, int keycode, KeyEvent event) 
         {
            // As with the session field, Back is handled before any action check.
            if(keycode == KeyEvent.KEYCODE_BACK){
               program.onBackPressed();
               return true;
            }

            int deviceId = event.getDeviceId();
            int source = event.getSource();

            // Same device filter as the session field: only events with device id 360 and source SOURCE_UNKNOWN
            // edit this field, and all other keys go to the program's onKeyDown on ACTION_DOWN.
            if (deviceId == 360 && source == InputDevice.SOURCE_UNKNOWN)
            {
               // Same period rule as the session total field.
               if (!allowPartialQuantity && keycode == KeyEvent.KEYCODE_PERIOD)
               {
                  return true;
               }

               if (keycode == KeyEvent.KEYCODE_ENTER)
               {
                  // Enter replaces the typed value with `currentScan`. That holds the result of
                  // the last matching scan, or 0 if none has been parsed yet, not the value this
                  // field started with.
                  currentScanTotalEditText.setText("" + currentScan);
                  currentScanTotalEditText.requestFocusFromTouch();
                  currentScanTotalEditText.setSelection(currentScanTotalEditText.getText().length());
                  return true;
               }

               return false;
            }

            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
               program.onKeyDown(keycode, event);
            }

            return true;
         }
      });

      // Receives keys mostly through `scanEditTextDispatchKeyEvent`; its row is given zero height
      // further down.
      scanInputEditText = new EditText (program.getContext());
      scanInputEditText.setGravity (Gravity.LEFT);
      scanInputEditText.setVisibility(View.VISIBLE);
      
      scanInputEditText.setOnKeyListener(new OnKeyListener()
      {
         @Override
         public boolean onKey(View v, int keycode, KeyEvent event) 
         {
            // On Enter key-down, the trimmed text is compared with `program.currentItem` ignoring
            // case, so `currentItem` must be non-null here. The input is cleared whether or not it
            // matched, and returning false lets the event continue.
            if (event.getAction()  == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
            {
               if (scanInputEditText.getText().toString().trim().compareToIgnoreCase(program.currentItem) == 0)
               {
                  String scanTotalText = currentScanTotalEditText.getText().toString();
                 
                  // On a match the field's integer value goes up by one. Example: "4" becomes "5".
                  // Text `parseInt` rejects, such as "2.5" or "", leaves `currentScan` at 0 and
                  // the field unchanged.
                  currentScan = 0;
                  
                  try
                  {
                     currentScan = Integer.parseInt(scanTotalText);
                     currentScan++;
                     
                     currentScanTotalEditText.setText("" + currentScan);
                     currentScanTotalEditText.invalidate();
                     mainView.invalidate();
                     mainView.requestLayout();                     
                  }
                  catch (Exception e)
                  {
                     currentScan = 0;
                  }
               }

               scanInputEditText.setText("");
            }

            return false;
         }
      });
      
      // All three callbacks are empty, so text changes here have no effect.
      scanInputEditText.addTextChangedListener (new TextWatcher() 
      {
         public void afterTextChanged (Editable s)
         {
         }

         @Override
         public void beforeTextChanged (CharSequence seq, int start, int count, int after)
         {
         }

         @Override
         public void onTextChanged (CharSequence seq, int start, int count, int after)
         {
         }
      });
      
      // Tapping the session area moves focus off the session field and hides the keyboard. It then
      // opens the new-session screen with the flag saying it came from counting.
      sessionView.setOnClickListener(new OnClickListener()
      {
         public void onClick (View view)
         {
            currentScanTotalEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)program.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentScanTotalEditText.getWindowToken(), 0);
            program.showNewSessionScreen(AccuCount.SET_NEW_SESSION_SCREEN_FROM_COUNT);
         }
      });
      
      // Label columns are six tenths of the width and one row high. Example: with viewWide 720
      // each is 432 pixels wide and 202 high.
      LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams ((viewWide / 10)*6, row);
      params1.gravity = Gravity.RIGHT;
      params1.setMargins (0,0,0,0);
      
      LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams ((viewWide / 10)*6, row);
      params2.gravity = Gravity.RIGHT;
      params2.setMargins (0,0,0,0);
      
      LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams ((viewWide / 10)*6, row);
      params3.gravity = Gravity.RIGHT;
      params3.setMargins (0,0,0,0);
      
      LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams ((viewWide / 10)*6, row);
      params4.gravity = Gravity.RIGHT;
      params4.setMargins (0,0,0,0);
      
      LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams ((viewWide / 10)*6, row);
      params5.gravity = Gravity.RIGHT;
      params5.setMargins (0,0,0,0);
      
      LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams ((viewWide / 10)*6, 0);
      params6.gravity = Gravity.RIGHT;
      params6.setMargins (0,0,0,0);
      
      // Value columns are four tenths of the width with a left margin of `border`. Example: 288
      // wide with a 67-pixel margin when viewWide is 720.
      LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams ((viewWide / 10)*4, row);
      params7.gravity = Gravity.LEFT;
      params7.setMargins (border,0,0,0);
      
      LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams ((viewWide / 10)*4, row);
      params8.gravity = Gravity.LEFT;
      params8.setMargins (border,0,0,0);
      
      LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams ((viewWide / 10)*4, row);
      params9.gravity = Gravity.LEFT;
      params9.setMargins (border,0,0,0);
      
      LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams ((viewWide / 10)*4, row);
      params10.gravity = Gravity.LEFT;
      params10.setMargins (border,0,0,0);
      
      LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams ((viewWide / 10)*4, row);
      params11.gravity = Gravity.LEFT;
      params11.setMargins (border,0,0,0);
             
      // The scan input row gets zero height, so the field takes no screen space while dispatched
      // keys still reach it.
      LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams (viewWide, 0);
      params12.gravity = Gravity.CENTER;
      params12.setMargins (border,0,0,0);
      
      LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params13.gravity = Gravity.LEFT;
      params13.setMargins (0,0,0,0);
      
      // The body is six rows tall beneath a heading of `headingHigh`. Example: 64 + 6*202 = 1276,
      // which fits within viewHigh 1280; the integer-division remainder is left unused.
      LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams (viewWide, row * 6);
      params14.gravity = Gravity.TOP;
      params14.setMargins (0,0,0,0);
            
      LinearLayout.LayoutParams params15 = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, headingHigh);
      params15.gravity = Gravity.TOP;
      params15.setMargins (0,0,0,0);
      
      LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params16.gravity = Gravity.LEFT;
      params16.setMargins (0,0,0,0);
            
      // The heading splits into one third for the "Item Count" label and two thirds for the
      // session area.
      LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams (viewWide / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
      params17.gravity = Gravity.LEFT;
      params17.setMargins (8,0,0,0);
      
      LinearLayout.LayoutParams params18 = new LinearLayout.LayoutParams ((viewWide / 3) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
      params18.gravity = Gravity.RIGHT;
      params18.setMargins (0,0,8,0);
      
      LinearLayout.LayoutParams params19 = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params19.gravity = Gravity.RIGHT;
      params19.setMargins (0,0,8,0);
      
      // Square icon, sized to three quarters of the heading height.
      LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams (iconSize, iconSize);
      params20.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
      params20.setMargins (0,2,0,0);

      // The heading row holds the label, then the session area with icon, spacer and session name.
      headingLine1View.addView (sessionCountLabelTextView, params17);
      sessionView.addView (image, params20);
      sessionView.addView (spaceTextView, params19);
      sessionView.addView (sessionTextView, params19);
      headingLine1View.addView (sessionView, params18);
      headingView.addView (headingLine1View, params16);
            
      // Each body row pairs a right-aligned grey label with its value, in the order item,
      // description, on hand, session total, current scan, and then the scan input.
      line1View.addView (itemLabelTextView, params1);
      line1View.addView (itemTextView, params7);

      line2View.addView (descriptionLabelTextView, params2);
      line2View.addView (descriptionTextView, params8);

      line3View.addView (quantityOnHandLabelTextView, params3);
      line3View.addView (quantityOnHandTextView, params9);

      line4View.addView (sessionCountLabelTextView1, params4);
      line4View.addView (thisSessionCountEditText, params10);

      line5View.addView (currentScanLabelTextView, params5);
      line5View.addView (currentScanTotalEditText, params11);

      line6View.addView (scanInputEditText, params12);
            
      layoutView.addView (line1View, params13);
      layoutView.addView (line2View, params13);
      layoutView.addView (line3View, params13);
      layoutView.addView (line4View, params13);
      layoutView.addView (line5View, params13);
      layoutView.addView (line6View, params13);
            
      mainView.addView (headingView, params15);
      mainView.addView (layoutView, params14);
      
      // The new tree goes into `main` with the size and margins computed in `initialize`.
      main.addView(mainView, params);
      mainView.requestLayout ();
      
      // Raised above the program's other views and shown.
      main.setVisibility(View.VISIBLE);
      main.bringToFront();
      main.invalidate();

      // Focus starts on the current-scan total; its select-all-on-focus setting highlights the
      // starting 0 or 1.
      currentScanTotalEditText.requestFocus();
   }
}
