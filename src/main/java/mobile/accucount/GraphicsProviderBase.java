package mobile.accucount;

import QuasaRen.Font;

import android.graphics.drawable.Drawable;

import java.util.Hashtable;

/* This is the base interface for providing graphics. */
public interface GraphicsProviderBase 
{  
	/*
	 * Called to tell graphics provider that any required initialization should be performed.
	 */
	void initialize(Hashtable htGraphicsPathsTable);
	
	/* 
	 * Called to fetch a graphic image.
	 */
	Drawable getGraphicImage(String sImageName, int iWidth, int iHeight, String sPath, String sPartNumber);
	
	/*
	 * Used to fetch a drawable that represents the appearance of a button in its pressed state. 
	 */
	Drawable getPressedState(String sImage, Drawable drawableOriginal, boolean bFullErase);
	
	/*
	 * Fetches a Font object for a font with the specified name. 
	 */
	Font getFont(String sFontName, String sPath);
	
	/*
	 * Fetches the text color with the specified name.
	 */
	int getTextColor(String sColorName);
	
	/*
	 * Fetches the background color with the specified name.
	 */
	int getBackgroundColor(String sColorName);
	
	/*
	 * Fetches the copyright info for the graphics provider. 
	 */
	String getCopyright();
}
