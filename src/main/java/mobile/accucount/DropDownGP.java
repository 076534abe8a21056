/*
 * Wraps a Spinner in a horizontal LinearLayout so a caller-supplied string list shows as a
 * drop-down in the caller's font, size and colour. The constructor measures sample text to derive
 * bottomPad, then buildControl copies the list, sizes the spinner and wires its listeners.
 * Focusing the wrapper opens the spinner, a touch release hides the soft keyboard, and each
 * selection restyles the shown item and moves focus to the next-forward view in parentView.
 * getText and setItemSelected work by position in the copied list.
 */
package mobile.accucount;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class DropDownGP extends LinearLayout {
	AccuCount					program = null;
	View 						parentView = null;
	
	Context 					context = null;
	public Spinner 				parmDropDown = null;
	Drawable					dropDownDrawable = null;
	private int 				width = 0;
	private int 				height = 0;
	private ArrayList			itemList = null;
	private int 				textColor = Color.WHITE;
	private int 				background = Color.BLACK;
	private boolean 			rtlText = false;
	float						fontsize = 20;
	Typeface 					typeFace = null;
	int 						editWidth = 0;
    int							bottomPad = 0;
	String						selectedValue = null;

	//
	// a combo box : actually a spinner
	//
	public DropDownGP (AccuCount exec, Context ctx, ArrayList items, int nWidth, int nHeight, float fontSize, Typeface faceStyle, int nColor, Drawable dropDown, boolean bRTL, View parent) {
		super(ctx);
		program = exec;
		context = ctx;
		itemList = items;
		editWidth = nWidth;
		height = nHeight;
		fontsize = fontSize;
		typeFace = faceStyle;
		// -1 keeps the white default. The measuring paint below gets nColor as given, which does
		// not change the measured height.
		if (nColor != -1) {
			textColor = nColor;
		}
		dropDownDrawable = dropDown;
		rtlText = bRTL;
		parentView = parent;

    	Paint tempPaint = new Paint();
    	tempPaint.setStyle(Paint.Style.FILL);
    	tempPaint.setColor(nColor);
    	tempPaint.setAntiAlias(true);
	    TextPaint aPaint = new TextPaint(tempPaint);
	    aPaint.setTextAlign(Paint.Align.LEFT);
	    aPaint.setTypeface(typeFace);
	    aPaint.setTextSize(fontsize);
		String tmp = "aAbBcC"; // sample text without descenders
	    int textWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(tmp, aPaint)); 
	    StaticLayout measureForTextHeight = new StaticLayout(tmp, aPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);	    	    
	    bottomPad = measureForTextHeight.getHeight() / 4;  // a quarter of the sample text height
    	buildControl();
   }

	public void buildControl() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		// Copies the caller's list, so later changes to it reach neither the adapter nor getText.
		itemList = new ArrayList(itemList);
		if (editWidth == 0) {
			// An editWidth of zero stretches the spinner to the wrapper's width; otherwise it is a
			// fixed pixel width.
			width = LinearLayout.LayoutParams.MATCH_PARENT;
		}
		else {
			width = editWidth;
		}

		// when this layout gets focus, pass it on to the spinner and open it
		this.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && parmDropDown != null) {
					parmDropDown.requestFocus();
					parmDropDown.performClick();
				}
			}
		});
		
		parmDropDown = new Spinner(context);
		if (dropDownDrawable == null) {
			parmDropDown.setBackgroundResource(R.drawable.spinnerbackground);
		}
		else {
			parmDropDown.setBackground(dropDownDrawable);
			if (rtlText) {
				// With a custom drawable, RTL text gets right padding equal to the control height;
				// both cases add 3 pixels at the bottom.
				parmDropDown.setPadding(0, 0, height, 3);
			}
			else {
				parmDropDown.setPadding(0, 0, 0, 3);
			}
		}
		// Restyles child 0, the view showing the current selection, on every selection, applying
		// this control's colour, size, typeface and RTL gravity.
		parmDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> av, View v, int arg2, long arg3) {
	                ((TextView) av.getChildAt(0)).setTextColor(textColor);
	                ((TextView) av.getChildAt(0)).setTextSize(fontsize);
	                ((TextView) av.getChildAt(0)).setTypeface(typeFace);
	                if (rtlText) {
	                    ((TextView) av.getChildAt(0)).setGravity(Gravity.RIGHT);
	                }
	                
	                if (DropDownGP.this != null) {
	                	// move focus on to the next control after a selection
	                	int nextID = DropDownGP.this.getNextFocusForwardId();
		                // NO_ID means no forward target was set, so focus stays on the spinner.
		                if (nextID != View.NO_ID) {
		                	View findObject = parentView.findViewById(nextID);
		                	if (findObject != null) {findObject.requestFocus();}
	                	}
	                }
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            }
	        });
		
		parmDropDown.setOnTouchListener(new OnTouchListener() {
		
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							InputMethodManager inputMgr = (InputMethodManager)program.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMgr.hideSoftInputFromWindow(parmDropDown.getApplicationWindowToken(), 0);
						}
						// Returning false leaves the touch to the Spinner, so it still opens after
						// the keyboard is hidden.
						return false;
					}
		});
		
		ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, itemList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	  	// setDropDownViewTheme needs API 23 (M) or later, so older devices keep the adapter's
	  	// default drop-down theme.
	  	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
	  		adapter.setDropDownViewTheme(program.getActivity().getTheme());
	  	}		

		parmDropDown.setAdapter(adapter);
		
		LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(width, height);
		addView(parmDropDown, layoutParms);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the inner spinner is toggled; the wrapper's own enabled state is left as it was.
		if (enabled) {
			if (parmDropDown != null) {
				parmDropDown.setEnabled(true);
			}
		}
		else {
			if (parmDropDown != null) {
				parmDropDown.setEnabled(false);
			}
		}
	}
	
	public String getText() {															// Get the string value selected from the menu
		String selectedText = "";
		
		if (parmDropDown != null) {
			// The position is looked up in the copied list rather than by asking the spinner for
			// its item.
			int position = parmDropDown.getSelectedItemPosition();
			// lastIndex is the last index, so an empty list returns an empty string.
			int lastIndex = itemList.size() - 1;
			
			if (lastIndex >= 0) {
				if (position <= lastIndex) {
					selectedText = (String) itemList.get(position);
				}
			}
		}
		return(selectedText);
	}

	public void setItemSelected(String selected) {
		String oneItem;
		
		int count = itemList.size();
		// Matching ignores case, and the loop does not stop at a match, so with duplicates the
		// last one wins; no match leaves the selection unchanged.
		for (int i = 0; i < count; i++) {
			oneItem = (String)itemList.get(i);
			if (oneItem.compareToIgnoreCase(selected) == 0) {
				parmDropDown.setSelection(i);
				selectedValue = oneItem;
			}
		}
	}

}
