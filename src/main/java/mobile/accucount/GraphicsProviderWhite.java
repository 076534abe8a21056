/*
 * Paints and caches the bitmaps, fonts and colours that the app's screens ask for by name.
 * getGraphicImage maps each name to one of two sources: a drawable resource, loaded through
 * getImage and kept in the images table, or a picture that getCompositeDrawable builds at call
 * time from a rounded rectangle with icons and text drawn onto it. The drawing helpers write into
 * the bitmap they are handed and return it, placing overlays from alignment strings, while
 * getScaledImage resizes icons and tintImage makes pressed states. initialize has to run before
 * getFont, because it sets the scale that getFont multiplies into font sizes and may rescale the
 * size fields itself.
 */
package mobile.accucount;

import QuasaRen.Font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Each instance owns its own image table and font size fields, so cached drawables and scaled
 * sizes are not shared between instances.
 */
public class GraphicsProviderWhite implements GraphicsProviderBase
{

    /**
     * Every drawing path dereferences this for resources, assets, orientation, literals and error
     * reporting. It must therefore be non-null before any method other than the constructor runs.
     */
    private AccuCount program = null;
    /**
     * Three methods share this table. getCompositeDrawable stores each built drawable under the
     * requested name, getImage stores resources under their resource name, and getPressedState
     * returns any entry found under the name it is given. Composite names are rebuilt and
     * overwritten on every request, while resource names are loaded only once.
     */
    private Hashtable images = new Hashtable();

    // when true, font sizes are multiplied by scale
    private boolean scaleFonts = false;

    /**
     * Serves both as the asset file stem and as the fallback family in getFont. A bold request
     * looks for the asset "arialbd.ttf", built from this value, the weight suffix and a lowercased
     * ".ttf" extension.
     */
    private final String fontName = "Arial";
    /**
     * Starting sizes handed to Paint.setTextSize. initialize may replace five of them from
     * configuration and multiply them by the density-derived scale. mediumHeadingFontSize and
     * extraLargeFontSize are never read from configuration or multiplied in initialize, so getFont
     * scales them at call time instead.
     */
    private float defaultFontSize = 18f;
    private float smallFontSize = 20f;
    private float mediumFontSize = 25f;
    private float mediumHeadingFontSize = 30f;
    private float mediumLargeFontSize = 30f;
    private float largeFontSize = 35f;
    private float extraLargeFontSize = 45f;

    /**
     * While these are null, getFont builds a fresh Typeface on each call, either from an asset
     * file or by family name.
     */
    Typeface normalTypeface = null;
    Typeface boldTypeface = null;
    Typeface boldItalicTypeface = null;
    Typeface italicTypeface = null;

    /**
     * scale is the multiplier getFont applies, and it stays 0 until initialize sets it with
     * scaling on. scaleFactor holds a configured override: any value above 0 is used as the scale
     * directly, in place of the one derived from screen density.
     */
    float scale = 0;
    float scaleFactor = 0;


    /**
     * Only stores the program; sizes and scale keep their defaults until initialize runs.
     */
    public GraphicsProviderWhite(AccuCount program)
    {
        this.program = program;
    }

    // create a rounded square rectangle with a border
    private Bitmap getRoundedSquareBitmap(int width, int height, float radiusPercentage, boolean radiusRelativeToHeight, int lineColor, int fillColor, int percentScaled, boolean increaseSize)
    {
        // Produces a bitmap larger than width by height by a margin, with a filled rounded
        // rectangle inset by half the margin on each side and a 2-px outline over it. With
        // increaseSize set, the margins are width/percentScaled/8 across and height/8 down. For
        // example, width 200, height 80 and percentScaled 1 give margins of 25 and 10, a 225×90
        // bitmap and a rectangle from (12,5) to (213,85). percentScaled must be non-zero in that
        // case, or the integer division throws ArithmeticException.
        Bitmap imageWithDropShadow = null;
        Canvas canvas = null;
        Paint paint = null;
        RectF rectF = null;
        int cornerRadius;
        int verticalOffset = 0;
        int horizontalOffset = 0;

        // The height-relative mode ignores radiusPercentage and takes 16% of the height, so height
        // 80 gives a radius of 12 after truncating 12.8. The other mode multiplies the height by
        // radiusPercentage, so 0f gives square corners and 0.08f on a 400-px height gives 32.
        if(radiusRelativeToHeight)
            cornerRadius = (int)(height * 0.16f);
        else
            cornerRadius = (int)(height * radiusPercentage);

        // percentScaled shrinks only the horizontal margin: width 300 gives 37 for percentScaled 1
        // but 12 for 3, while the vertical margin stays height/8.
        if(increaseSize)
        {
            horizontalOffset = width / percentScaled / 8;
            verticalOffset = height / 8;
        }
        else
        {
            // A 2-px stroke is centred on the rectangle edge, so 1 px of it lies outside the
            // rectangle. A 2-px margin insets the rectangle by 1 px per side, which keeps that
            // outer half inside the bitmap.
            horizontalOffset = 2;
            verticalOffset = 2;
        }

        // ARGB_8888 keeps the corners and margins transparent, which getBitMapHeight relies on
        // when it counts non-opaque rows above the shape.
        imageWithDropShadow = Bitmap.createBitmap(width + horizontalOffset, height + verticalOffset, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(imageWithDropShadow);
        canvas.drawColor(Color.TRANSPARENT);
        paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        paint.setAntiAlias(true);

        //Draw square rectangle
        rectF = new RectF(horizontalOffset / 2, verticalOffset / 2, canvas.getWidth() - (horizontalOffset / 2), canvas.getHeight() - (verticalOffset / 2));

        // The fill is drawn before the outline so the stroke stays visible on top. When lineColor
        // equals fillColor, the shape reads as solid.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        // The same Paint is reused, so its style and colour must be switched before the second
        // drawRoundRect, or the outline would repeat the fill.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        return imageWithDropShadow;
    }


    @Override
    public void initialize(Hashtable configData)
    {
        // Reads optional string settings from the table; a missing or empty value keeps the
        // field's default. Sizes go through Integer.parseInt and the scale factor through
        // Float.parseFloat with no catch. A malformed value therefore throws NumberFormatException
        // to the caller and leaves later settings unread.
        String tempValue;

        // A null or empty table skips all configuration, but the orientation check and the scaling
        // below still run.
        if (configData != null && !configData.isEmpty())
        {
            tempValue = (String) configData.get("ScaleFonts");
            if (tempValue!=null && tempValue.length()>0)
                scaleFonts = Boolean.parseBoolean(tempValue);

            tempValue = (String) configData.get("FontSize");
            if (tempValue!=null && tempValue.length()>0)
                defaultFontSize = Integer.parseInt(tempValue);

            tempValue = (String) configData.get("FontSmallSize");
            if (tempValue!=null && tempValue.length()>0)
                smallFontSize = Integer.parseInt(tempValue);

            tempValue = (String) configData.get("FontMediumSize");
            if (tempValue!=null && tempValue.length()>0)
                mediumFontSize = Integer.parseInt(tempValue);

            tempValue = (String) configData.get("FontMediumLargeSize");
            if (tempValue!=null && tempValue.length()>0)
                mediumLargeFontSize = Integer.parseInt(tempValue);

            tempValue = (String) configData.get("FontLargeSize");
            if (tempValue!=null && tempValue.length()>0)
                largeFontSize = Integer.parseInt(tempValue);

            tempValue = (String) configData.get("ScaleFactor");
            if (tempValue!=null && tempValue.length()>0)
                scaleFactor = Float.parseFloat(tempValue);
        }

        // Portrait orientation turns scaling on even when configuration set ScaleFonts to false.
        if(program.isPortrait) scaleFonts = true;

        // scale fonts by the configured scale factor or, if none, by a factor derived from the display density
        if (scaleFonts)
        {
            // A configured factor is only stored here, and getFont multiplies it into every size
            // on each call. The density branch instead multiplies five size fields now, which is
            // why getFont tests scaleFactor before deciding whether a size is already scaled.
            if(scaleFactor > 0.0)
            {
                scale = scaleFactor;
            }
            else
            {
                // Density is increased by five hundredths, rounded to hundredths, then reduced to
                // 60%. Density 2.0 gives round(205)/100 = 2.05, times 0.6 = 1.23, so the default
                // size of 18 becomes 22.14. Density 1.5 gives 1.55 × 0.6 = 0.93.
                scale = program.getActivity().getResources().getDisplayMetrics().density;

                float density = program.getActivity().getResources().getDisplayMetrics().density;
                float fhdpi = program.getActivity().getResources().getDisplayMetrics().scaledDensity;
                int hdpi = program.getActivity().getResources().getDisplayMetrics().densityDpi;

                scale = Math.round((scale * 100) + 5);
                scale = scale / (float) 100;
                scale = scale * (float) .6;

                // These fields are multiplied in place, so calling initialize a second time with
                // density scaling compounds the factor, e.g. 18 × 1.23 × 1.23 ≈ 27.23.
                defaultFontSize *= scale;
                smallFontSize *= scale;
                mediumFontSize *= scale;
                mediumLargeFontSize *= scale;
                largeFontSize *= scale;

            }
        }
    }

    // get a dynamically generated action tile button
    private Bitmap getActionTileWithIcon(int width, int height, String iconString, int percentCurved)
    {
        // Builds an outline-only tile with the named icon placed near its top centre. The icon box
        // is three fifths of the height tall (the height is divided by 5 first) and that icon
        // height divided by 1.2 wide. Height 100 therefore gives a box 50 wide and 60 tall, and
        // the fit-to-box scaling keeps the icon's aspect inside it.
        Bitmap roundedSquare = null;
        Bitmap icon = null;
        Drawable tempDrawable = null;
        int iconWidth, iconHeight = 0;

        // A transparent fill with increaseSize off means a 2-px margin and a 16% radius;
        // percentCurved has no effect in that mode.
        roundedSquare = getRoundedSquareBitmap(width, height, 0.16f, false, Color.parseColor("#29AAE1"), Color.TRANSPARENT, percentCurved, false);

        // get the icon
        iconHeight = (height/5) * 3;
        iconWidth = (int)(iconHeight / 1.2);

        tempDrawable = getGraphicImage(iconString, 0, 0, "", null);

        // The cast assumes the icon name resolves to a bitmap resource. This line is outside the
        // try, so a failed cast or a null drawable propagates to the caller.
        icon = getScaledImage(iconWidth, iconHeight, ((BitmapDrawable)tempDrawable).getBitmap(), true);

        // add the icon to the image
        try
        {
            // A failure while overlaying is swallowed, and the tile is returned without the icon.
            roundedSquare = addBitmapToImage(roundedSquare, icon, "CENTER|TOP|RADIUSOFFSET");
        }
        catch(Exception ex)
        {

        }
        return roundedSquare;
    }

    // get a dynamically generated menu button
    private Bitmap getMenuButtonWithIcon(int width, int height, String iconString, String labelText, int percentCurved)
    {
        // Lays out an icon and a label side by side, then draws that row onto an outline-only
        // tile, offset horizontally by orientation. The icon box is square and seven tenths of the
        // height after truncating to tenths, so height 120 gives 84. The label uses the LARGE font
        // in the HOME_BUTTONS text colour.
        Bitmap roundedSquare = null;
        Bitmap icon = null;
        Bitmap iconWithLabel = null; // icon and label side by side
        Bitmap labelTextBitmap = null;
        Bitmap backgroundImage = null;
        Drawable tempDrawable = null;
        Bitmap menuButtonWithIcon = null;
        int iconWidth, iconHeight = 0;

        roundedSquare = getRoundedSquareBitmap(width, height, 0.16f, false, Color.parseColor("#29AAE1"), Color.TRANSPARENT, percentCurved, false);

        // get the icon
        iconHeight = (height/10) * 7;
        iconWidth = iconHeight;
        tempDrawable = getGraphicImage(iconString, 0, 0, "", null);
        icon = getScaledImage(iconWidth, iconHeight, ((BitmapDrawable)tempDrawable).getBitmap(), true);

        // get the label text
        labelTextBitmap = createBitmapWithText(labelText, getFont("NORMAL", "LARGE"), getTextColor("HOME_BUTTONS"));

        // create a transparent background image for the icon
        backgroundImage = Bitmap.createBitmap(iconWidth, icon.getHeight(),Bitmap.Config.ARGB_8888);
        // The slot is exactly iconWidth wide even when the fit-to-box icon comes out narrower, so
        // the gap and label start at the same x for every icon. Its height follows the scaled
        // icon.
        Canvas canvas = new Canvas(backgroundImage);
        canvas.drawColor(Color.TRANSPARENT);

        // create a transparent bitmap wide enough for the icon, a gap and the label text
        iconWithLabel = Bitmap.createBitmap(backgroundImage.getWidth() + (iconHeight / 3) + labelTextBitmap.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        // The row bitmap is the slot width plus a gap of a third of the icon height plus the label
        // width, e.g. 84 + 28 + the label width for a 120-px tile. labelTextBitmap must be
        // non-null here, since its width is read outside the try.
        canvas = new Canvas(iconWithLabel);
        canvas.drawColor(Color.TRANSPARENT);

        // add the icon to the left side of a blank image
        // add the label text to the right side of the icon image (now with the icon)
        try
        {
            // Order matters because each call draws into its first argument. The icon goes into
            // the slot at (0,0), the slot into the row at its left edge, then the label against
            // the row's right edge centred on the row height, and only then the whole row onto the
            // tile.
            backgroundImage = addBitmapToImage(backgroundImage, icon, "LEFT");
            iconWithLabel = addBitmapToImage(iconWithLabel, backgroundImage, "LEFT");
            iconWithLabel = addBitmapToImage(iconWithLabel,labelTextBitmap,"RIGHT|CENTER");

            // Both layouts centre the row vertically. Landscape starts it a quarter of the tile
            // width in and portrait a thirtieth, so on a 402-px tile bitmap it lands at x 100 or
            // 13.
            if(program.isPortrait)
            {
                menuButtonWithIcon = addBitmapToImage(roundedSquare, iconWithLabel, "LEFT|MENUBUTTON|PORTRAIT");
            }
            else
            {
                menuButtonWithIcon = addBitmapToImage(roundedSquare, iconWithLabel, "LEFT|MENUBUTTON|LANDSCAPE");
            }
        }
        catch(Exception ex)
        {
            // Falls back to the plain tile so that a drawing failure still yields a button shape.
            menuButtonWithIcon = roundedSquare;
        }

        return menuButtonWithIcon;
    }

    // build a generated image by name and cache it
    public Drawable getCompositeDrawable(String requestedImageName, int requestedWidth, int requestedHeight, int percentCurved, String imageText)
    {

        // Paints the named control into a new bitmap, wraps it in a BitmapDrawable and stores it
        // in images under requestedImageName, replacing any earlier entry. A later getPressedState
        // with the same name therefore returns this drawable. A name that matches no branch leaves
        // bitmapImage null, and a BitmapDrawable around null is still built and cached.
        // requestedImageName must be non-null, because it is dereferenced first.
        Drawable drawable = null;

        Bitmap bitmapImage = null;

        // Using the same line and fill colour gives a solid rounded key with no visible border.
        // Because the radius is height-relative, the 0f percentage is ignored.
        if(requestedImageName.equalsIgnoreCase("LOGIN_NUM_PAD_BUTTON"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true,Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), percentCurved, true);
        }
        else if(requestedImageName.equalsIgnoreCase("NUMBER_PAD_BUTTON") || requestedImageName.equalsIgnoreCase("NUM_PAD_WIDE_BUTTON"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true,Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), percentCurved, true);

            if(imageText != null && !imageText.isEmpty())
            {
                // CENTER|BOTTOM places the top of the label a third of the bitmap width above the
                // bottom edge, so on square keys the label sits in the lower third.
                bitmapImage = addTextToImage(bitmapImage, imageText, getFont("NORMAL", "MEDIUMLARGE"), Color.parseColor("#5798c7"), "CENTER|BOTTOM");
            }
        }
        else if(requestedImageName.equalsIgnoreCase("HOLLOW_NUM_PAD_BUTTON"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true,Color.parseColor("#dcdcdc"), Color.parseColor("#dcdcdc"), percentCurved, true);

            if(imageText != null && !imageText.isEmpty())
            {
                bitmapImage = addTextToImage(bitmapImage, imageText, getFont("NORMAL", "MEDIUMLARGE"), Color.parseColor("#5798c7"), "CENTER|BOTTOM");
            }
        }
        else if(requestedImageName.equalsIgnoreCase("HOLLOW_NUM_PAD_BUTTON_DOWN"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true,Color.parseColor("#dcdcdc"), Color.parseColor("#dcdcdc"), percentCurved, true);
            // The down state reuses the hollow key shape and passes it through tintImage in its
            // not-pressed mode, which scales the colour channels to 85% and keeps alpha.
            bitmapImage = tintImage(bitmapImage, false);
        }
        else if(requestedImageName.equalsIgnoreCase("CLOCK_IN_BUTTON"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true,Color.parseColor("#7EC828"), Color.parseColor("#7EC828"), percentCurved, true);

            if(imageText != null && !imageText.isEmpty())
            {
                // CENTER alignment measures the text with a StaticLayout, so a multi-line label is
                // centred as a block.
                bitmapImage = addTextToImage(bitmapImage, imageText, getFont("NORMAL", "EXTRALARGE"), Color.BLACK, "CENTER");
            }
        }
        else if(requestedImageName.equalsIgnoreCase("CLOCK_OUT_BUTTON"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true,Color.parseColor("#006699"), Color.parseColor("#006699"), percentCurved, true);

            if(imageText != null && !imageText.isEmpty())
            {
                bitmapImage = addTextToImage(bitmapImage, imageText, getFont("NORMAL", "LARGE"), Color.BLACK, "CENTER");
            }
        }
        else if(requestedImageName.equalsIgnoreCase("PASSWORD_FIELD"))
        {
            // A solid white field with the clear-key icon inset from the right by both a
            // height-based and a width-based padding.
            bitmapImage = getTextFieldWithClearIcon(requestedWidth, requestedHeight, Color.parseColor("#ffffff"), percentCurved, 0f, true, true, "RIGHTPADDED|CENTER|PADOFFSET");
        }
        else if(requestedImageName.equalsIgnoreCase("TEXT_FIELD_WHITE"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#a6a6a6"), Color.parseColor("#ffffff"), percentCurved, true);
        }
        else if(requestedImageName.equalsIgnoreCase("DROP_DOWN_FIELD"))
        {
            // increaseSize false with a 0f radius that is not height-relative gives square corners
            // and a 2-px margin. The drop-down icon sits flush with the right edge, vertically
            // centred.
            bitmapImage = getDropDownField(requestedWidth, requestedHeight, Color.parseColor("#ffffff"), percentCurved, 0f, false, false, "RIGHT|CENTER");
        }
        else if(requestedImageName.equalsIgnoreCase("CHECK_DROP_DOWN_FIELD"))
        {
            // The same field on a different fill, with the icon pulled in from the right by a
            // fifteenth of the width.
            bitmapImage = getDropDownField(requestedWidth, requestedHeight, Color.parseColor("#E2E4E6"), percentCurved, 0f, false, false, "RIGHTPADDEDWITHPREPAD|CENTER");
        }
        else if(requestedImageName.equalsIgnoreCase("UNDERLINED_FIELD") || requestedImageName.equalsIgnoreCase("CASH_DIVIDER_LINE"))
        {
            // Both names produce the same white field with a one-pixel black line along its bottom
            // row.
            bitmapImage = getUnderlinedField(requestedWidth, requestedHeight, Color.parseColor("#ffffff"), percentCurved, 0f, false, false, "RIGHT|CENTER");
        }
        else if(requestedImageName.equalsIgnoreCase("LOGO"))
        {
            // Decodes logo.png from a fixed folder under the external storage directory on every
            // request, rather than from the app's drawable resources.
            String filePath = Environment.getExternalStorageDirectory().toString();
            bitmapImage = new BitmapDrawable(program.getActivity().getResources(), filePath + "/AccuPOS/logo" + ".png").getBitmap();

        }
        else if(requestedImageName.equalsIgnoreCase("SELECT_PAYLEVEL_BUTTON"))
        {
            // The outline colour differs from the fill here, so the 2-px border shows around the
            // button.
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#949699"), Color.parseColor("#E2E4E6"), percentCurved, true);
        }
        else if(requestedImageName.equalsIgnoreCase("CONFIRMATION_CANCEL_BUTTON"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#EE2035"), Color.parseColor("#FFFFFF"), percentCurved, true);
        }
        else if(requestedImageName.equalsIgnoreCase("CONFIRMATION_CONFIRM_BUTTON"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#7EC828"), Color.parseColor("#FFFFFF"), percentCurved, true);
        }
        else if(requestedImageName.equalsIgnoreCase("MESSAGE_DIALOG_BG"))
        {
            // Dialog backgrounds use a radius of 8% of the height and fixed 2-px margins,
            // independent of percentCurved.
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0.08f, false, Color.parseColor("#949699"), Color.parseColor("#E2E4E6"), percentCurved, false);
        }
        else if(requestedImageName.equalsIgnoreCase("CONFIRM_SCREEN_BG"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0.08f, false, Color.parseColor("#949699"), Color.parseColor("#E2E4E6"), percentCurved, false);
        }

        else if(requestedImageName.equalsIgnoreCase("ACTION_TILE_ADJUST_COUNTS"))
        {
            // Labels go through program.getLiteral before painting. The icon key given here is
            // mapped to a drawable resource by the contains checks in getGraphicImage.
            bitmapImage = getMenuButtonWithIcon(requestedWidth, requestedHeight, "ADJUST_COUNTS", program.getLiteral("Adjust Counts"), percentCurved);
        }
        else if(requestedImageName.equalsIgnoreCase("ACTION_TILE_RECEIVE_ITEMS"))
        {
            bitmapImage = getMenuButtonWithIcon(requestedWidth, requestedHeight, "RECEIVE_ITEMS", program.getLiteral("Receive Items"), percentCurved);
        }
        else if(requestedImageName.equalsIgnoreCase("ACTION_TILE_MANAGE_PRICES"))
        {
            bitmapImage = getMenuButtonWithIcon(requestedWidth, requestedHeight, "MANAGE_PRICES", program.getLiteral("Manage Prices"), percentCurved);
        }
        else if(requestedImageName.equalsIgnoreCase("ACTION_TILE_RESEND_RECEIPTS"))
        {
            bitmapImage = getMenuButtonWithIcon(requestedWidth, requestedHeight, "RESEND_RECEIPTS", program.getLiteral("Re-Send Receipts"), percentCurved);
        }
        else if(requestedImageName.equalsIgnoreCase("ACTION_TILE_RESEND_ADJUSTMENTS"))
        {
            bitmapImage = getMenuButtonWithIcon(requestedWidth, requestedHeight, "RESEND_ADJUSTMENTS", program.getLiteral("Re-Send Adjustments"), percentCurved);
        }
        else if(requestedImageName.equalsIgnoreCase("ACTION_TILE_PRINT_BARCODES"))
        {
            bitmapImage = getMenuButtonWithIcon(requestedWidth, requestedHeight, "PRINT_BARCODES", program.getLiteral("Print Barcodes"), percentCurved);
        }
        else if(requestedImageName.equalsIgnoreCase("ACTION_TILE_LOCK"))
        {
            // A fully transparent tile that carries only the lock icon, whose square box is a
            // third of the height, placed RIGHTPADDED|CENTER. For a 300×90 request the bitmap is
            // 302×92, so a 30-px icon lands at x 302 − 30 − 11 = 261 and y 46 − 15 = 31. This
            // overlay is not wrapped in a try, so a failure reaches the catch in getGraphicImage.
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0.16f, false, Color.TRANSPARENT, Color.TRANSPARENT, percentCurved, false);
            Drawable lockIcon = getGraphicImage("LOCK_ICON", 0, 0, "",null);
            int iconHeight = requestedHeight / 3;
            Bitmap lockIconBitmap = getScaledImage(iconHeight, iconHeight, ((BitmapDrawable) lockIcon).getBitmap(), true);
            bitmapImage = addBitmapToImage(bitmapImage, lockIconBitmap,  "RIGHTPADDED|CENTER");
        }

        else if(requestedImageName.equalsIgnoreCase("UNSELECTED_BUTTON"))
        {
            // Unselected draws the accent colour as the outline on a white fill with accent text.
            // Selected fills with the accent and writes white text, so the pair differ only in
            // fill and text colour.
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#1c3989"), Color.parseColor("#ffffff"), percentCurved, true);

            if(imageText != null && !imageText.isEmpty())
            {
                // The text is wrapped to requestedWidth, which is narrower than the bitmap by the
                // margins, and then centred on both axes.
                Bitmap textImage = createBitmapWithWrappedText(imageText, requestedWidth, getFont("NORMAL", "LARGE"), Color.parseColor("#1c3989"));
                bitmapImage = addBitmapToImage(bitmapImage, textImage, "CENTER");
            }
        }
        else if(requestedImageName.equalsIgnoreCase("SELECTED_BUTTON"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#1c3989"), Color.parseColor("#1c3989"), percentCurved, true);
            if(imageText != null && !imageText.isEmpty())
            {
                Bitmap textImage = createBitmapWithWrappedText(imageText, requestedWidth, getFont("NORMAL", "LARGE"), Color.parseColor("#ffffff"));
                bitmapImage = addBitmapToImage(bitmapImage, textImage, "CENTER");
            }
        }

        else if(requestedImageName.equalsIgnoreCase("UNSELECTED_BUTTON_WIDE"))
        {
            // The painting matches the non-wide variants. The width difference comes from
            // getGraphicImage, which leaves percentCurved at 3 for these names, so a 300-px
            // request gets a 12-px horizontal margin instead of 37.
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#1c3989"), Color.parseColor("#ffffff"), percentCurved, true);

            if(imageText != null && !imageText.isEmpty())
            {
                Bitmap textImage = createBitmapWithWrappedText(imageText, requestedWidth, getFont("NORMAL", "LARGE"), Color.parseColor("#1c3989"));
                bitmapImage = addBitmapToImage(bitmapImage, textImage, "CENTER");
            }
        }
        else if(requestedImageName.equalsIgnoreCase("SELECTED_BUTTON_WIDE"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#1c3989"), Color.parseColor("#1c3989"), percentCurved, true);
            if(imageText != null && !imageText.isEmpty())
            {
                Bitmap textImage = createBitmapWithWrappedText(imageText, requestedWidth, getFont("NORMAL", "LARGE"), Color.parseColor("#ffffff"));
                bitmapImage = addBitmapToImage(bitmapImage, textImage, "CENTER");
            }
        }
        else if(requestedImageName.equalsIgnoreCase("PRINT_BARCODE_BUTTON"))
        {
            // The print and update buttons use the UPDATE_PRICE_BUTTONS size, a fixed 30 before
            // scaling.
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#7EC828"), Color.parseColor("#7EC828"), percentCurved, true);
            if(imageText != null && !imageText.isEmpty())
            {
                Bitmap textImage = createBitmapWithWrappedText(imageText, requestedWidth, getFont("NORMAL", "UPDATE_PRICE_BUTTONS"), Color.parseColor("#000000"));
                bitmapImage = addBitmapToImage(bitmapImage, textImage, "CENTER");
            }
        }
        else if(requestedImageName.equalsIgnoreCase("PRICE_LEVELS_BACK_BUTTON"))
        {
            // Border-only buttons: the HOME_BUTTONS text colour draws both the outline and the
            // text, over a transparent fill.
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, getTextColor("HOME_BUTTONS"), Color.TRANSPARENT, percentCurved, true);
            if(imageText != null && !imageText.isEmpty())
            {
                Bitmap textImage = createBitmapWithWrappedText(imageText, requestedWidth, getFont("NORMAL", "PRICE_LEVEL_BACK_BUTTON"), getTextColor("HOME_BUTTONS"));
                bitmapImage = addBitmapToImage(bitmapImage, textImage, "CENTER");
            }
        }
        else if(requestedImageName.equalsIgnoreCase("PRICE_LEVELS_BUTTON"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, getTextColor("HOME_BUTTONS"), Color.TRANSPARENT, percentCurved, true);
            if(imageText != null && !imageText.isEmpty())
            {
                Bitmap textImage = createBitmapWithWrappedText(imageText, requestedWidth, getFont("NORMAL", "PRICE_LEVEL_BACK_BUTTON"), getTextColor("HOME_BUTTONS"));
                bitmapImage = addBitmapToImage(bitmapImage, textImage, "CENTER");
            }
        }
        else if(requestedImageName.equalsIgnoreCase("UPDATE_NOW_BUTTON"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#7EC828"), Color.parseColor("#7EC828"), percentCurved, true);
            if(imageText != null && !imageText.isEmpty())
            {
                Bitmap textImage = createBitmapWithWrappedText(imageText, requestedWidth, getFont("NORMAL", "UPDATE_PRICE_BUTTONS"), Color.parseColor("#000000"));
                bitmapImage = addBitmapToImage(bitmapImage, textImage, "CENTER");
            }
        }
        else if(requestedImageName.equalsIgnoreCase("UPDATE_LATER_BUTTON"))
        {
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#f0e459"), Color.parseColor("#f0e459"), percentCurved, true);
            if(imageText != null && !imageText.isEmpty())
            {
                Bitmap textImage = createBitmapWithWrappedText(imageText, requestedWidth, getFont("NORMAL", "UPDATE_PRICE_BUTTONS"), Color.parseColor("#000000"));
                bitmapImage = addBitmapToImage(bitmapImage, textImage, "CENTER");
            }
        }

        else if(requestedImageName.equalsIgnoreCase("NUM_PAD_TEXT_BUTTON"))
        {
            // EXTRALARGE is one of the sizes initialize never multiplies, so getFont scales it on
            // each call when scaling is on.
            bitmapImage = getRoundedSquareBitmap(requestedWidth, requestedHeight, 0f, true, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), percentCurved, true);
            if(imageText != null && !imageText.isEmpty())
            {
                bitmapImage = addTextToImage(bitmapImage, imageText, getFont("NORMAL", "EXTRALARGE"), getTextColor("LOGIN_SCREEN_NUMPAD"), "CENTER");

            }

        }

        // Every branch ends here, so each request creates a new bitmap and replaces the cached
        // drawable under the same name.
        drawable = new BitmapDrawable(program.getActivity().getResources(), bitmapImage);
        images.put(requestedImageName, drawable);

        return drawable;
    }

    // get a graphic image by name, scaled when a width and height are given
    @Override
    public Drawable getGraphicImage(String requestedImageName, int requestedWidth, int requestedHeight, String imageText, String textColor)
    {

        // Resolves a name in one of three ways. Mapped names become drawable resource names loaded
        // through getImage. Composite names are handed to getCompositeDrawable with a curvature
        // value. Anything else is looked up under its own name. A null or empty name returns null;
        // other failures are reported through program.raiseException, and the last assigned
        // drawable, possibly null, is returned.
        if(requestedImageName == null || requestedImageName.isEmpty()) return null;
        Drawable drawable = null;
        Bitmap bitmapImage = null;
        String compressedImageName = requestedImageName;
        boolean compositeImage = false;
        // The default curvature for composite names that do not set one, such as CLOCK_OUT_BUTTON
        // and the wide selection buttons.
        int percentCurved = 3;

        try
        {
            // The chain is order-sensitive. The ACTION_TILE_* checks must stay above the plain
            // contains checks, because "ACTION_TILE_ADJUST_COUNTS" also contains "ADJUST_COUNTS"
            // and would otherwise load the bare icon instead of the painted tile. The contains
            // tests are case-sensitive, while equalsIgnoreCase is not.
            if(requestedImageName.equalsIgnoreCase("DROP_DOWN_ICON"))
            {
                compressedImageName = "dropdown2";
            }
            else if(requestedImageName.equalsIgnoreCase("DROP_DOWN_FIELD") || requestedImageName.equalsIgnoreCase("UNDERLINED_FIELD"))
            {
                // An empty resource name together with compositeImage routes the request to
                // getCompositeDrawable below.
                compressedImageName = "";
                compositeImage = true;
                percentCurved = 1;
            }
            else if(requestedImageName.equalsIgnoreCase("CASH_DIVIDER_LINE"))
            {
                compressedImageName = "";
                compositeImage = true;
                percentCurved = 1;
            }
            else if(requestedImageName.equalsIgnoreCase("CLOCK_IN_BUTTON"))
            {
                compressedImageName = "";
                compositeImage = true;
                percentCurved = 2;
            }
            else if(requestedImageName.equalsIgnoreCase("CLOCK_OUT_BUTTON"))
            {
                compressedImageName = "";
                compositeImage = true;
            }
            else if(requestedImageName.equalsIgnoreCase("HOLLOW_NUM_PAD_BUTTON"))
            {
                compressedImageName = "";
                compositeImage = true;
                percentCurved = 1;
            }
            else if(requestedImageName.equalsIgnoreCase("NUMBER_PAD_BUTTON"))
            {
                compressedImageName = "";
                compositeImage = true;
                percentCurved = 1;
            }
            else if(requestedImageName.equalsIgnoreCase("LOGIN_NUM_PAD_BUTTON"))
            {
                compressedImageName = "";
                compositeImage = true;
                percentCurved = 1;
            }
            else if(requestedImageName.equalsIgnoreCase("NUM_PAD_TEXT_BUTTON"))
            {
                compressedImageName = "";
                compositeImage = true;
                percentCurved = 1;
            }
            else if(requestedImageName.equalsIgnoreCase("NUM_PAD_WIDE_BUTTON"))
            {
                compressedImageName = "";
                compositeImage = true;
                percentCurved = 2;
            }
            else if(requestedImageName.contains("PASSWORD_FIELD"))
            {
                compressedImageName = "";
                compositeImage = true;
                percentCurved = 1;
            }
            else if(requestedImageName.contains("DROPDOWN_ICON"))
            {
                compressedImageName = "dropdown";
            }
            else if(requestedImageName.equalsIgnoreCase("CLEAR_KEY"))
            {
                compressedImageName = "clear";
            }
            else if(requestedImageName.equalsIgnoreCase("SELECT_PAYLEVEL_BUTTON") || requestedImageName.equalsIgnoreCase("CONFIRMATION_CONFIRM_BUTTON") || requestedImageName.equalsIgnoreCase("CONFIRMATION_CANCEL_BUTTON") || requestedImageName.equalsIgnoreCase("MESSAGE_DIALOG_BG") || requestedImageName.equalsIgnoreCase("CONFIRM_SCREEN_BG") || requestedImageName.contains("ACTION_TILE_ADJUST_COUNTS"))
            {
                //build the button graphic dynamically from the width, height and text
                //allows for dynamic painting of the button without having to create an image for each variation
                percentCurved=1;
                compositeImage = true;
                compressedImageName = "";
            }
            else if(requestedImageName.contains("ACTION_TILE_RECEIVE_ITEMS") || requestedImageName.contains("ACTION_TILE_MANAGE_PRICES") || requestedImageName.contains("ACTION_TILE_RESEND_RECEIPTS")|| requestedImageName.contains("ACTION_TILE_RESEND_ADJUSTMENTS")|| requestedImageName.contains("ACTION_TILE_PRINT_BARCODES") || requestedImageName.contains("ACTION_TILE_LOCK"))
            {
                //build the button graphic dynamically from the width, height and text
                //allows for dynamic painting of the button without having to create an image for each variation
                percentCurved=2;
                compositeImage = true;
                compressedImageName = "";
            }
            else if(requestedImageName.contains("ADJUST_COUNTS"))
                compressedImageName = "count2";
            else if(requestedImageName.contains("RECEIVE_ITEMS"))
                compressedImageName = "receiving";
            else if(requestedImageName.contains("MANAGE_PRICES"))
                compressedImageName = "price";
            else if(requestedImageName.contains("RESEND_RECEIPTS"))
                compressedImageName = "export";
            else if(requestedImageName.contains("RESEND_ADJUSTMENTS"))
                compressedImageName = "export";
            else if(requestedImageName.contains("PRINT_BARCODES"))
                compressedImageName = "print_icon";
            else if(requestedImageName.equalsIgnoreCase("CHECK_MARK_ON"))
                compressedImageName = "checkmarkon";
            else if(requestedImageName.equalsIgnoreCase("CHECK_MARK_OFF"))
                compressedImageName = "checkmarkoff";

            else if(requestedImageName.equalsIgnoreCase("UNSELECTED_BUTTON") || requestedImageName.equalsIgnoreCase("SELECTED_BUTTON"))
            {
                compressedImageName = "";
                compositeImage = true;
                percentCurved = 1;
            }
            else if(requestedImageName.equalsIgnoreCase("UNSELECTED_BUTTON_WIDE") || requestedImageName.equalsIgnoreCase("SELECTED_BUTTON_WIDE"))
            {
                compressedImageName = "";
                compositeImage = true;
            }
            else if(requestedImageName.contains("LOCK_ICON"))
            {
                compressedImageName = "lock";
            }
            else if(requestedImageName.equalsIgnoreCase("PRINT_BARCODE_BUTTON") || requestedImageName.equalsIgnoreCase("UPDATE_NOW_BUTTON") || requestedImageName.equalsIgnoreCase("UPDATE_LATER_BUTTON")
                    || requestedImageName.equalsIgnoreCase("PRICE_LEVELS_BACK_BUTTON") || requestedImageName.equalsIgnoreCase("PRICE_LEVELS_BUTTON"))
            {
                //build the button graphic dynamically from the width, height and text
                //allows for dynamic painting of the button without having to create an image for each variation
                percentCurved=1;
                compositeImage = true;
                compressedImageName = "";
            }

            // Composite names return the result of getCompositeDrawable at once, so the text
            // overlay below never runs for them; their imageText is drawn inside
            // getCompositeDrawable instead.
            if(compressedImageName.isEmpty())
            {
                if(!compositeImage)
                {
                    if(requestedWidth==0 || requestedHeight==0)
                    {
                        requestedWidth = 50;
                        requestedHeight = 50;
                    }
                    
                    bitmapImage = Bitmap.createBitmap(requestedWidth, requestedHeight, Bitmap.Config.ARGB_8888);
                    bitmapImage.eraseColor(Color.TRANSPARENT);

                    drawable = new BitmapDrawable(program.getActivity().getResources(), bitmapImage);
                }
                else
                    return getCompositeDrawable(requestedImageName, requestedWidth, requestedHeight, percentCurved, imageText);
            }
            else
            {
                // getImage returns either a cached drawable or the fallback tile for an unknown
                // name, so drawable is non-null unless loading threw.
                drawable = getImage(compressedImageName);
                if(drawable != null && drawable instanceof BitmapDrawable)
                {
                    Bitmap bMap = ((BitmapDrawable) drawable).getBitmap();
                    // A positive size stretches the bitmap to exactly that size without keeping
                    // aspect. A 64×32 source asked for at 128×128 is scaled by 2 across and 4
                    // down.
                    if(requestedWidth > 0 && requestedHeight > 0)
                    {
                        bitmapImage = getScaledImage(requestedWidth, requestedHeight, bMap);
                        drawable = new BitmapDrawable(program.getActivity().getResources(), bitmapImage);
                    }
                    else
                    {
                        // With no size, the cached bitmap is copied as mutable, so text drawn
                        // later lands on the copy and the drawable held in images stays untouched.
                        bitmapImage = ((BitmapDrawable)drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    }
                }
                else if(drawable != null && drawable instanceof NinePatchDrawable && requestedWidth > 0 && requestedHeight > 0 )
                {
                    // A nine-patch is rendered at the requested size so its stretchable areas are
                    // honoured. Without a size it stays the cached nine-patch drawable.
                    bitmapImage = Bitmap.createBitmap(requestedWidth, requestedHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapImage);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);

                    drawable = new BitmapDrawable(program.getActivity().getResources(), bitmapImage);
                }
            }

            if(imageText != null && !imageText.isEmpty())
            {
                if(bitmapImage==null)
                {
                    if(drawable != null && drawable instanceof BitmapDrawable )
                    {
                        bitmapImage = ((BitmapDrawable)drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    }
                    else if(drawable != null && drawable instanceof NinePatchDrawable )
                    {
                        // With requestedWidth or requestedHeight at 0, createBitmap throws
                        // IllegalArgumentException here. The catch reports it, and the nine-patch
                        // is returned without text.
                        bitmapImage = Bitmap.createBitmap(requestedWidth, requestedHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmapImage);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }
                }

                int color = 0;
                if(textColor!=null && !textColor.isEmpty())
                    color = translateColor(textColor);
                bitmapImage = addTextToImage(bitmapImage, imageText, null, color,0,0);
            }

            // Whenever a bitmap was produced, callers get a new BitmapDrawable around it rather
            // than the instance stored in images.
            if(bitmapImage!=null)
                drawable = new BitmapDrawable(program.getActivity().getResources(), bitmapImage);
        }
        catch (Exception e)
        {
            program.raiseException(e);
        }

        return drawable;
    }

    public int translateColor(String colorName)
    {
        // Maps a fixed set of colour names, compared without case, to opaque RGB values. An
        // unknown name returns 0, which as an ARGB int has zero alpha, and a null name throws
        // NullPointerException from equalsIgnoreCase.
        int color = 0;

        if(colorName.equalsIgnoreCase("lightBlack"))
            color = Color.rgb(43, 43, 43);
        else if(colorName.equalsIgnoreCase("lightGray"))
            color = Color.rgb(204, 204, 204);
        else if(colorName.equalsIgnoreCase("lightWhite"))
            color = Color.rgb(245, 245, 245);
        else if(colorName.equalsIgnoreCase("lightYellow"))
            color = Color.rgb(255, 245, 143);
        else if(colorName.equalsIgnoreCase("lightBlue"))
            color = Color.rgb(160, 200, 240);
        else if(colorName.equalsIgnoreCase("white"))
            color = Color.rgb(255, 255, 255);
        else if(colorName.equalsIgnoreCase("black"))
            color = Color.rgb(0, 0, 0);
        else if(colorName.equalsIgnoreCase("gray"))
            color = Color.rgb(170, 170, 170);
        else if(colorName.equalsIgnoreCase("maroon"))
            color = Color.rgb(153, 0, 0);
        else if(colorName.equalsIgnoreCase("red"))
            color = Color.rgb(255, 0, 0);
        else if(colorName.equalsIgnoreCase("blue"))
            color = Color.rgb(0, 0, 255);
        else if(colorName.equalsIgnoreCase("magenta"))
            color = Color.rgb(240, 0, 240);
        else if(colorName.equalsIgnoreCase("darkPurple"))
            color = Color.rgb(58, 0, 62);
        else if(colorName.equalsIgnoreCase("green"))
            color = Color.rgb(0, 255, 0);
        else if(colorName.equalsIgnoreCase("darkBlue"))
            color = Color.rgb(0, 0, 102);
        else if(colorName.equalsIgnoreCase("mediumBlue"))
            color = Color.rgb(0, 102, 153);
        else if(colorName.equalsIgnoreCase("brown"))
            color = Color.rgb(153, 102, 0);
        else if(colorName.equalsIgnoreCase("olive"))
            color = Color.rgb(153, 204, 0);
        else if(colorName.equalsIgnoreCase("darkOlive"))
            color = Color.rgb(153, 153, 102);
        else if(colorName.equalsIgnoreCase("purple"))
            color = Color.rgb(153, 51, 204);
        else if(colorName.equalsIgnoreCase("lightBrown"))
            color = Color.rgb(204, 102, 51);
        else if(colorName.equalsIgnoreCase("lightPink"))
            color = Color.rgb(204, 153, 153);
        else if(colorName.equalsIgnoreCase("yellow"))
            color = Color.rgb(255, 255, 0);
        else if(colorName.equalsIgnoreCase("darkGreen"))
            color = Color.rgb(0, 51, 0);
        else if(colorName.equalsIgnoreCase("darkGray"))
            color = Color.rgb(102, 102, 102);

        return color;

    }

    private Bitmap getTextFieldWithClearIcon(int requestedWidth, int requestedHeight, int fillColor, int percentCurved, float radiusPercentage, boolean radiusRelativeToHeight, boolean increaseSize, String location)
    {
        // Draws a solid rounded field and overlays the clear-key icon, scaled to fit a box half
        // the field height tall and 2.48 times that wide; a 60-px height gives a box 74 wide and
        // 30 tall. For a 400×60 request with percentCurved 1, the field bitmap is 450×67. An icon
        // filling the box with PADOFFSET then lands at x 450 − 74 − 8 − 28 = 340 and y 33 − 15 =
        // 18.
        Bitmap textField = null;
        Bitmap clearIcon = null;
        Bitmap textFieldWithClearIcon = null;

        textField = getRoundedSquareBitmap(requestedWidth, requestedHeight, radiusPercentage, radiusRelativeToHeight, fillColor, fillColor, percentCurved, increaseSize);

        int clearKeyHeight = requestedHeight/2;
        int clearKeyWidth = (int)(2.48f * clearKeyHeight);

        try
        {
            // Any failure in the icon lookup, cast, scaling or overlay falls back to the plain
            // field.
            Drawable tempDrawable = getGraphicImage("CLEAR_KEY", 0, 0, "","");
            clearIcon = getScaledImage(clearKeyWidth, clearKeyHeight, ((BitmapDrawable)tempDrawable).getBitmap(), true);        
            textFieldWithClearIcon = addBitmapToImage(textField, clearIcon, location);
        }
        catch(Exception ex)
        {
            textFieldWithClearIcon = textField;
        }

        return textFieldWithClearIcon;
    }

     // get a combo box based on the width and height
    private Bitmap getDropDownField(int requestedWidth, int requestedHeight, int fillColor, int percentCurved, float radiusPercentage, boolean radiusRelativeToHeight, boolean increaseSize, String location)
    {
        // Builds a field with the drop-down icon inside a box half the field's width and half its
        // height, then draws a one-pixel black line as wide as the request. CENTER|TOP puts an
        // overlay's lower-right corner on the container's lower-right corner. With increaseSize
        // off, as the callers pass it, the line therefore starts at x 2 on the bottom row.
        Bitmap textField = null;
        Bitmap dropDownIcon = null;
        Bitmap dropDownField = null;

        textField = getRoundedSquareBitmap(requestedWidth, requestedHeight, radiusPercentage, radiusRelativeToHeight, fillColor, fillColor, percentCurved, increaseSize);

        int dropDownIconHeight = requestedHeight/2;
        int dropDownIconWidth = (int)((float)requestedWidth*.5f);

        try
        {
            Drawable tempDrawable = getGraphicImage("DROP_DOWN_ICON", 0, 0, "","");
            dropDownIcon = getScaledImage(dropDownIconWidth, dropDownIconHeight, ((BitmapDrawable)tempDrawable).getBitmap(), true);
            dropDownField = addBitmapToImage(textField, dropDownIcon, location);
            Bitmap underline = null;
            underline = Bitmap.createBitmap(requestedWidth, 1, Bitmap.Config.ARGB_8888);
            underline.eraseColor(Color.BLACK);
            dropDownField = addBitmapToImage(dropDownField, underline, "CENTER|TOP");

        }
        catch(Exception ex)
        {
            // Any failure returns the field without the remaining overlays. Anything already drawn
            // stays, because the overlays write into that same bitmap.
            dropDownField = textField;
        }

        return dropDownField;
    }

    // get an underlined field based on the width and height
    private Bitmap getUnderlinedField(int requestedWidth, int requestedHeight, int fillColor, int percentCurved, float radiusPercentage, boolean radiusRelativeToHeight, boolean increaseSize, String location)
    {
        // The same field as the drop-down without the icon: only the one-pixel bottom line is
        // added, using the same lower-right placement.
        Bitmap textField = null;
        Bitmap underlinedField = null;

        textField = getRoundedSquareBitmap(requestedWidth, requestedHeight, radiusPercentage, radiusRelativeToHeight, fillColor, fillColor, percentCurved, increaseSize);

        int dropDownIconHeight = requestedHeight/2;

        try
        {
            Bitmap underline = null;
            underline = Bitmap.createBitmap(requestedWidth, 1, Bitmap.Config.ARGB_8888);
            underline.eraseColor(Color.BLACK);
            underlinedField = addBitmapToImage(textField, underline, "CENTER|TOP");

        }
        catch(Exception ex)
        {
            underlinedField = textField;
        }

        return underlinedField;
    }

    // get a press state for image list and buttons
    // changes the brightness of the image
    @Override
    public Drawable getPressedState(String imageName, Drawable drawable, boolean pressedState)
    {
        // Returns any drawable already stored in images under imageName as it is, ignoring both
        // drawable and pressedState, so a name built by getCompositeDrawable takes this path.
        // Otherwise the given drawable is turned into a bitmap and passed through tintImage, and
        // the result is not cached.
        Drawable pressedStateImage = null;
        Bitmap bitmapImage = null;
        Bitmap pressedStateBitmap = null;

        try
        {
            pressedStateImage = (Drawable)images.get(imageName);
            if(pressedStateImage != null) return pressedStateImage;
        }
        catch(Exception ex)
        {
            program.raiseException(ex);
            return pressedStateImage;
        }

        try
        {
            // Only BitmapDrawable and NinePatchDrawable are handled; a nine-patch is drawn at its
            // intrinsic size. Any other type, or null, leaves bitmapImage null. tintImage then
            // throws, the error is reported and null is returned.
            if(drawable != null && drawable instanceof BitmapDrawable )
            {
                bitmapImage = ((BitmapDrawable)drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            }
            else if(drawable != null && drawable instanceof NinePatchDrawable )
            {
                bitmapImage = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapImage);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

            }

            pressedStateBitmap = tintImage(bitmapImage, pressedState);
            pressedStateImage = new BitmapDrawable(program.getActivity().getResources(), pressedStateBitmap);
        }
        catch(Exception ex)
        {
            program.raiseException(ex);
        }

        return pressedStateImage;

    }

    // method to tint an image.  change color value(s) to adjust the tint
    public Bitmap tintImage(Bitmap bitmap, boolean pressedState)
    {

        // Returns a new bitmap of the same size and does not change the input, which must be
        // non-null. The scale values multiply each channel, so the pixel (200, 100, 60, 255)
        // becomes (170, 85, 51, 51) when pressed and (170, 85, 51, 255) otherwise. The two modes
        // also differ in transfer mode, LIGHTEN or DST_OVER, onto the empty target.
        Bitmap tintedImage = null;
        ColorMatrix cm = new ColorMatrix();
        Canvas canvas = null;
        Paint paint = null;
            cm.setSaturation(0);
            paint = new Paint();

            if(pressedState)
            {
                cm.setScale(.85f, .85f, .85f, .20f);
                PorterDuffXfermode blackOverBitmapDST_OVER = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
                paint.setXfermode(blackOverBitmapDST_OVER);
            }
            else
            {
                cm.setScale(.85f, .85f, .85f, 1f);
                PorterDuffXfermode blackOverBitmapDST_OVER = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
                paint.setXfermode(blackOverBitmapDST_OVER);
            }

            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            tintedImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(tintedImage);
            canvas.drawBitmap(bitmap, 0, 0, paint);


        return tintedImage;
    }

    @Override
    public Font getFont(String fontWeight, String fontSize)
    {
        Typeface fontFamily = normalTypeface;
        int weight = Typeface.NORMAL;
        String fontFilePrefix = fontName;
        String fontFileSuffix = "";

        // Weight names are matched whole and without case. Any other value, such as "NORMAL",
        // keeps the normal typeface and no file suffix. Each check runs on its own, but at most
        // one can match a given string.
        if (fontWeight.compareToIgnoreCase("BOLD")==0)
        {
            fontFamily = boldTypeface;
            weight = Typeface.BOLD;
            fontFileSuffix = "bd";
        }
        if (fontWeight.compareToIgnoreCase("ITALIC")==0)
        {
            fontFamily = italicTypeface;
            weight = Typeface.ITALIC;
            fontFileSuffix = "i";
        }
        if (fontWeight.compareToIgnoreCase("BOLDITALIC")==0)
        {
            fontFamily = boldItalicTypeface;
            weight = Typeface.BOLD_ITALIC;
            fontFileSuffix = "bi";
        }

        fontFilePrefix+=(fontFileSuffix);
        // Any size name containing MAIN_PAGE_TEXT, including the portrait and small variants,
        // switches to the platform family named after the "android:" prefix, that is "Monospace"
        // plus the weight suffix.
        if(fontSize.contains("MAIN_PAGE_TEXT"))
        {
            fontFilePrefix = "android:Monospace" + fontFileSuffix;
        }

        if (fontFamily==null)
        {
            // The 8-character substring strips the "android:" prefix before Typeface.create looks
            // the family up by name. Asset fonts use the lowercased file name, e.g. "arialbi.ttf"
            // for BOLDITALIC. A missing asset falls back to Typeface.create with the plain family
            // name and weight.
            if (fontFilePrefix.toLowerCase().contains("android:"))
            {
                fontFamily = Typeface.create(fontFilePrefix.substring(8), weight);
            }
            else
            {
                String fontFileName = fontFilePrefix + (".ttf");

                try
                {
                    fontFamily = Typeface.createFromAsset(program.getAssets(), (fontFileName.toLowerCase()));
                }
                catch(Exception ex)
                {
                    fontFamily = Typeface.create(fontName,weight);
                }

            }
        }

        // Names map to fixed sizes: the first six read the instance fields and the rest are
        // literals. An unmatched name uses defaultFontSize and is marked as the default, so the
        // scaling check below treats it as already scaled in the density mode.
        float programFontSize = defaultFontSize;
        boolean defaultSizeUsed = false;

        if (fontSize.compareToIgnoreCase("SMALL")==0) programFontSize = smallFontSize;
        else if (fontSize.compareToIgnoreCase("MEDIUM")==0) programFontSize = mediumFontSize;
        else if (fontSize.compareToIgnoreCase("MEDIUMHEADING")==0) programFontSize = mediumHeadingFontSize;
        else if (fontSize.compareToIgnoreCase("MEDIUMLARGE")==0) programFontSize = mediumLargeFontSize;
        else if (fontSize.compareToIgnoreCase("LARGE")==0) programFontSize = largeFontSize;
        else if (fontSize.compareToIgnoreCase("EXTRALARGE")==0) programFontSize = extraLargeFontSize;
        else if (fontSize.compareToIgnoreCase("NUM_PAD_FONT")==0) programFontSize = 55f;

        else if (fontSize.compareToIgnoreCase("LOGIN_COPYRIGHT")==0) programFontSize = 15f;
        else if (fontSize.compareToIgnoreCase("LOGIN_COPYRIGHT_SMALL")==0) programFontSize = 9f;
        else if (fontSize.compareToIgnoreCase("LOGIN_PASSWORD")==0) programFontSize = 30f;
        else if (fontSize.compareToIgnoreCase("SELECT_PAYLEVEL_TEXT")==0) programFontSize = 35f;
        else if (fontSize.compareToIgnoreCase("SELECT_PAYLEVEL_TEXT_SMALL")==0) programFontSize = 28f;
        else if (fontSize.compareToIgnoreCase("SELECT_PAYLEVEL_BUTTONS")==0) programFontSize = 17f;
        else if (fontSize.compareToIgnoreCase("MAIN_PAGE_TEXT")==0) programFontSize = 65f;
        else if (fontSize.compareToIgnoreCase("MAIN_PAGE_TEXT_PORTRAIT")==0) programFontSize = 34f;
        else if (fontSize.compareToIgnoreCase("MAIN_PAGE_TEXT_SMALL")==0) programFontSize = 30f;
        else if (fontSize.compareToIgnoreCase("MAIN_PAGE_TEXT_PORTRAIT_SMALL")==0) programFontSize = 12f;
        else if (fontSize.compareToIgnoreCase("MESSAGE_DIALOG_BUTTON")==0) programFontSize = 35f;
        else if (fontSize.compareToIgnoreCase("MESSAGE_DIALOG_BUTTON_HANDHELD")==0) programFontSize = 24f;
        else if (fontSize.compareToIgnoreCase("CONFIRMATION_HEADING")==0) programFontSize = 35f;
        else if (fontSize.compareToIgnoreCase("MESSAGE_BOX_TEXT_SMALL")==0) programFontSize = 25f;
        else if (fontSize.compareToIgnoreCase("CONFIRMATION_DIALOG_TEXT")==0) programFontSize = 24f;
        else if (fontSize.compareToIgnoreCase("UPDATE_PRICE_BUTTONS")==0) programFontSize = 30f;

        else if (fontSize.compareToIgnoreCase("COUNT_TEXT_SMALL")==0) programFontSize = 18f;
        else if (fontSize.compareToIgnoreCase("COUNT_TEXT")==0) programFontSize = 22f;
        else if (fontSize.compareToIgnoreCase("COUNT_TEXT_SMALL_PORTRAIT")==0) programFontSize = 11f;
        else if (fontSize.compareToIgnoreCase("COUNT_TEXT_PORTRAIT")==0) programFontSize = 15f;
        else if (fontSize.compareToIgnoreCase("PRICE_LEVEL_BACK_BUTTON")==0) programFontSize = 20f;
        else defaultSizeUsed = true;


        float scaledFontSize;
        // scale is 0 if initialize never ran with scaling on, which would make every font size 0.
        // Size fields that initialize already multiplied by the density-derived scale are not
        // multiplied again.
        boolean alreadyScaled = scaleFactor <= 0.0 && (defaultSizeUsed || fontSize.compareToIgnoreCase("SMALL")==0
                || fontSize.compareToIgnoreCase("MEDIUM")==0 || fontSize.compareToIgnoreCase("MEDIUMLARGE")==0
                || fontSize.compareToIgnoreCase("LARGE")==0);
        // With a density scale of 1.23, LARGE returns its field as already scaled (35 × 1.23 =
        // 43.05), while NUM_PAD_FONT is multiplied here to 55 × 1.23 = 67.65. With ScaleFactor 1.5
        // configured, every size is multiplied here, so LARGE gives 52.5. With scaling off, the
        // table value is returned unchanged.
        if(this.scaleFonts && !alreadyScaled) scaledFontSize = programFontSize * scale;
        else scaledFontSize = programFontSize;

        return new Font(fontFamily, scaledFontSize);
    }

    // get the color from the color name to be used for text/fields
    @Override
    public int getTextColor(String colorName)
    {
        // Looks up text colours by screen element name, ignoring case. Unknown names return 0, a
        // fully transparent colour, and null throws from equalsIgnoreCase. Some names also appear
        // in getBackgroundColor with different values, so the method chosen decides the colour.
        int colorValue = 0;

        if (colorName.equalsIgnoreCase("LOGIN_SCREEN_HEADING"))
            colorValue = Color.parseColor("#192D57");
        else if (colorName.equalsIgnoreCase("NUMBER_PAD_TEXT"))
            colorValue = Color.parseColor("#060506");
        else if (colorName.equalsIgnoreCase("LOGIN_SCREEN"))
            colorValue = Color.parseColor("#000000");
        else if (colorName.equalsIgnoreCase("LOGIN_SCREEN_MESSAGE"))
            colorValue = Color.parseColor("#192D57");
        else if (colorName.equalsIgnoreCase("LOGO_HEADING"))
            colorValue = Color.parseColor("#3754A0");
        else if (colorName.equalsIgnoreCase("LOGIN_SCREEN_NUMPAD"))
            colorValue = Color.parseColor("#5798C7");
        else if (colorName.equalsIgnoreCase("LOGIN_COPYRIGHT"))
            colorValue = Color.parseColor("#000000");
        else if (colorName.equalsIgnoreCase("SELECT_PAYLEVEL_TEXT"))
            colorValue = Color.parseColor("#000000");
        else if (colorName.equalsIgnoreCase("SELECT_PAYLEVEL_BUTTONS"))
            colorValue = Color.parseColor("#000000");
        else if (colorName.equalsIgnoreCase("CONFIRMATION_SCREEN_CANCEL_BUTTON"))
            colorValue = Color.parseColor("#EE2035");
        else if (colorName.equalsIgnoreCase("CONFIRMATION_SCREEN_CONFIRM_BUTTON"))
            colorValue = Color.parseColor("#7EC828");
        else if (colorName.equalsIgnoreCase("CancelScreenText"))
            colorValue = Color.parseColor("#000000");
        else if (colorName.equalsIgnoreCase("HOME_BUTTONS"))
            colorValue = Color.parseColor("#193B8C");
        else if (colorName.equalsIgnoreCase("LOGIN_SCREEN_PASSWORD"))
            colorValue = Color.parseColor("#d6d9db");
        else if (colorName.equalsIgnoreCase("SESSION_ROW"))
            colorValue = Color.parseColor("#000000");
        else if (colorName.equalsIgnoreCase("SESSION_HEADINGBLACK"))
            colorValue = Color.parseColor("#000000");
        else if (colorName.equalsIgnoreCase("SESSION_HEADING"))
            colorValue = Color.parseColor("#ffffff");
        else if (colorName.equalsIgnoreCase("SESSION_SELECTED"))
            colorValue = Color.parseColor("#ffffff");
        else if (colorName.equalsIgnoreCase("VENDOR_ROW"))
            colorValue = Color.parseColor("#000000");
        else if (colorName.equalsIgnoreCase("VENDOR_HEADING"))
            colorValue = Color.parseColor("#ffffff");
        else if (colorName.equalsIgnoreCase("VENDOR_SELECTED"))
            colorValue = Color.parseColor("#ffffff");
        else if (colorName.equalsIgnoreCase("BANNER_TEXT"))
            colorValue = Color.parseColor("#1c3989");


        return colorValue;
    }

    // get the color from the color name to be used for backgrounds
    @Override
    public int getBackgroundColor(String colorName)
    {
        // Uses the same lookup scheme for background colours, with 0 for an unknown name.
        int colorValue = 0;

        if (colorName.equalsIgnoreCase("LOGIN_SCREEN_BACKGROUND"))
            colorValue = Color.parseColor("#192D57");
        else if (colorName.equalsIgnoreCase("NUM_PAD_BUTTON"))
            colorValue = Color.parseColor("#DCDCDB");
        else if (colorName.equalsIgnoreCase("LOGIN_SCREEN_HEADING"))
            colorValue = Color.parseColor("#FFFFFF");
        else if (colorName.equalsIgnoreCase("LoginScreen"))
            colorValue = Color.parseColor("#E2E4E6");
        else if (colorName.equalsIgnoreCase("SELECT_PAYLEVEL_SCREEN"))
            colorValue = Color.parseColor("#FFFFFF");
        else if (colorName.equalsIgnoreCase("HOME_SCREEN"))
            colorValue = Color.parseColor("#F7F6FC");
        else if (colorName.equalsIgnoreCase("SESSION_BACKGROUND"))
            colorValue = Color.parseColor("#ffffff");
        else if (colorName.equalsIgnoreCase("BANNER_BACKGROUND"))
            colorValue = Color.parseColor("#FFFFFF");
        else if (colorName.equalsIgnoreCase("BANNER_BACKGROUND_BORDER"))
            colorValue = Color.parseColor("#217DBF");
        else if (colorName.equalsIgnoreCase("SESSION_HEADINGWHITE"))
            colorValue = Color.parseColor("#FFFFFF");
        else if (colorName.equalsIgnoreCase("SESSION_HEADING"))
            colorValue = Color.parseColor("#217DBF");
        else if (colorName.equalsIgnoreCase("SESSION_SELECTED"))
            colorValue = Color.parseColor("#1c3989");
        else if (colorName.equalsIgnoreCase("SESSION_STRIPE"))
            colorValue = Color.parseColor("#eff0f2");
        else if (colorName.equalsIgnoreCase("VENDOR_BACKGROUND"))
            colorValue = Color.parseColor("#ffffff");
        else if (colorName.equalsIgnoreCase("VENDOR_SELECTED"))
            colorValue = Color.parseColor("#1c3989");
        else if (colorName.equalsIgnoreCase("VENDOR_STRIPE"))
            colorValue = Color.parseColor("#eff0f2");


        return colorValue;
    }

    public int getBitMapHeight(Bitmap bmap)
    {
        // Returns the bitmap height plus the number of non-opaque pixels in the centre column
        // above the middle row, but only when the centre pixel is fully opaque. Otherwise, as for
        // outline-only tiles with a transparent fill, it returns the plain height. A 90-px solid
        // key whose outline starts 4 rows down gives 94, which moves the centre line that callers
        // use down by half the top margin.
        int height = 0;
        int startPoint = 0;

        if(bmap == null) return height;
        height = bmap.getHeight();
        if(bmap == null) return 0;
        
        int width = bmap.getWidth();
        if(width <= 0) return 0;
        int startX = width / 2;
        int startY = bmap.getHeight() / 2;

        if(Color.alpha(bmap.getPixel(startX, startY)) < 255)
            return height;
        
        for(int i = 0; i < startY; i++)
        {
            if(Color.alpha(bmap.getPixel(startX, i)) < 255) startPoint += 1;
        }

        return height + startPoint;
    }

    // draw one bitmap onto another at the position given by the alignment
    private Bitmap addBitmapToImage(Bitmap bmp, Bitmap bmp2, String alignment)
    {
        // Draws bmp2 onto bmp in place and returns bmp itself, so bmp must be mutable; the Canvas
        // constructor rejects immutable bitmaps. Alignment names are matched whole, ignoring case,
        // and an unmatched name draws at (0,0). Coordinates can be negative or run past the edges,
        // in which case the overlay is clipped.
        Bitmap overlayImage = bmp;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        int containerImageHalfCenterX = bmp.getWidth() / 2;
        int containerImageHalfCenterY = bmp.getHeight() / 2;
        int addtionalImageHalfCenterX = bmp2.getWidth() / 2;
        int addtionalImageHalfCenterY = bmp2.getHeight() / 2;

        int xPosition = 0;
        int yPosition = 0;

        if(alignment.equalsIgnoreCase("RIGHT"))
        {
            xPosition = bmp.getWidth() - bmp2.getWidth();
            yPosition = 0;
        }
        else if(alignment.equalsIgnoreCase("RIGHT|CENTER"))
        {   
            xPosition = bmp.getWidth() - bmp2.getWidth();
            yPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;
        }
        else if(alignment.equalsIgnoreCase("RIGHTPADDED|CENTER"))
        {
            // The padding is an eighth of the container height, e.g. 11 px on a 92-px bitmap.
            xPosition = (bmp.getWidth() - bmp2.getWidth()) - (bmp.getHeight() / 8);
            yPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;
        }
        else if(alignment.equalsIgnoreCase("RIGHTPADDED|CENTER|PADOFFSET"))
        {
            xPosition = (bmp.getWidth() - bmp2.getWidth()) - (bmp.getHeight() / 8) - (bmp.getWidth() / 16);
            yPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;
        }
        else if(alignment.equalsIgnoreCase("RIGHTPADDEDWITHPREPAD|CENTER"))
        {
            // The padding is a fifteenth of the container width, e.g. 20 px on a 302-px bitmap.
            xPosition = (bmp.getWidth() - bmp2.getWidth()) - (bmp.getWidth() / 15);
            yPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;
        }
        else if(alignment.equalsIgnoreCase("RIGHT|ALIGN"))
        {
            xPosition = (bmp.getWidth()) - (bmp2.getWidth());
            yPosition = 0;
        }

        else if(alignment.equalsIgnoreCase("RIGHT|BOTTOM"))
        {
            xPosition = bmp.getWidth() - bmp2.getWidth();
            // The bottom is taken from getBitMapHeight, which can exceed the bitmap height, so on
            // a solid shape the overlay sits lower than the true bottom edge.
            yPosition = getBitMapHeight(bmp) - bmp2.getHeight();
        }
         else if(alignment.equalsIgnoreCase("CENTER"))
         {
            xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            yPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;
         }
         else if(alignment.equalsIgnoreCase("CENTER|TOP"))
         {
            // These formulas put the overlay's lower-right corner on the container's lower-right
            // corner. getDropDownField and getUnderlinedField rely on this to draw their line
            // along the bottom row.
            xPosition = bmp.getWidth() - bmp2.getWidth();
            yPosition = bmp.getHeight() - bmp2.getHeight();
         }
         else if(alignment.equalsIgnoreCase("RIGHTPADDEDWITHPREPAD|TOP"))
         {
            xPosition = bmp.getWidth() - bmp2.getWidth() - (bmp.getWidth() / 15);
            yPosition = bmp.getHeight() - bmp2.getHeight();
         }
         else if(alignment.equalsIgnoreCase("CENTER|TOP|RADIUSOFFSET"))
         {
             // used for adjust button image
            xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            // The overlay is centred, raised by a seventh of the height and lowered by a
            // sixteenth. A 120-px container and a 60-px icon give 30 − 17 + 7 = 20.
            yPosition = ((containerImageHalfCenterY - addtionalImageHalfCenterY) - (bmp.getHeight() / 7)) + (bmp.getHeight() / 16);
         }
         else if(alignment.equalsIgnoreCase("CENTER|BOTTOM"))
         {
            xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            yPosition = getBitMapHeight(bmp) - bmp2.getHeight();
         }
         else if(alignment.equalsIgnoreCase("CENTER|BOTTOM|RADIUSOFFSET"))
         {
            xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            yPosition = (bmp.getHeight() - bmp2.getHeight()) - (bmp.getWidth() / 4);
         }
         else if(alignment.equalsIgnoreCase("CENTER|BOTTOM|PADOFFSET"))
         {
            xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            yPosition = (bmp.getHeight() - bmp2.getHeight()) - (bmp.getHeight() / 10);
         }
         else if(alignment.equalsIgnoreCase("CENTER|BOTTOM|BUTTONOFFSET"))
         {
            xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            // The overlay ends nine twentieths of the height above the bottom. A 100-px container
            // and a 20-px overlay give 80 − 45 = 35.
            yPosition = (bmp.getHeight() - bmp2.getHeight()) - ((bmp.getHeight() / 20) * 9);
         }
          else if(alignment.equalsIgnoreCase("CENTER|BOTTOMPADDED"))
         {
            xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            yPosition = (bmp.getHeight() - bmp2.getHeight()) - ((bmp.getHeight() / 10) * 4);
         }
        else if(alignment.equalsIgnoreCase("LEFT"))
         {
            xPosition = 0;
            yPosition = 0;
         }
        else if(alignment.equalsIgnoreCase("LEFT|CENTER"))
         {
            // The overlay ends at the horizontal centre, so a container narrower than twice the
            // overlay gives a negative x.
            xPosition = (bmp.getWidth() / 2) - bmp2.getWidth();
            yPosition = (bmp.getHeight() - bmp2.getHeight()) - ((bmp.getHeight() / 10) * 4);
         }
        else if(alignment.equalsIgnoreCase("LEFT|CENTER|BUTTONOFFSET"))
         {
            xPosition = (bmp.getWidth() / 2) - bmp2.getWidth();
            yPosition = (bmp.getHeight() - bmp2.getHeight()) - ((bmp.getHeight() / 20) * 9);
         }
        else if(alignment.equalsIgnoreCase("LEFT|ALIGN|CENTER"))
         {
            // Takes two thirds of the x that would end the overlay at the centre. Width 300 and a
            // 50-px overlay give 100 − 33 = 67.
            xPosition = ((bmp.getWidth() / 2) - bmp2.getWidth() ) - ((bmp.getWidth() / 2) - bmp2.getWidth() ) / 3;
            yPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;
         }
        else if(alignment.equalsIgnoreCase("LEFT|MENUBUTTON|LANDSCAPE"))
         {
            xPosition = bmp.getWidth() / 4;
            yPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;
         }
         else if(alignment.equalsIgnoreCase("LEFT|MENUBUTTON|PORTRAIT"))
         {
            xPosition = bmp.getWidth() / 30;
            yPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;
         }

        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bmp2, xPosition, yPosition, paint);

        return overlayImage;
    }

    /**
     * Centres bmp2 horizontally and places its top at height when that is positive; otherwise it
     * centres bmp2 on half of getBitMapHeight. Failures are reported, and bmp is returned either
     * way. Because 0 means centre, callers that want the top row must pass 1.
     */
    private Bitmap addBitmapToImage(Bitmap bmp,Bitmap bmp2, int height)
    {
        try
        {
            Bitmap overlayImage = bmp;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            int containerImageHalfCenterX = bmp.getWidth() / 2;
            int containerImageHalfCenterY = getBitMapHeight(bmp) / 2;
            int addtionalImageHalfCenterX = bmp2.getWidth() / 2;
            int addtionalImageHalfCenterY = bmp2.getHeight() / 2;

            int xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            int yPosition = height > 0 ? height : (containerImageHalfCenterY - addtionalImageHalfCenterY);

            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(bmp2, xPosition, yPosition, paint);
        }
        catch(Exception ex)
        {
            this.program.raiseException(ex);
        }

        return bmp;
    }

     private Bitmap addTextToImage(Bitmap bmp, String textToAdd,Font fontToUse, int textColor, String alignment)
    {
        // Works out a text position for the alignment from text and container measurements, then
        // hands it to the overload below, which renders and draws the text. That overload replaces
        // any coordinate of 0 or less with the centre on that axis. RIGHT is therefore vertically
        // centred, and an empty branch such as LEFT|ALIGN is fully centred. fontToUse must be
        // non-null, because its fields are read before any check.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        int containerImageHalfCenterX = bmp.getWidth() / 2;
        int containerImageHalfCenterY = getBitMapHeight(bmp) / 2;

        Rect textBounds = new Rect();
        Rect letterBounds = new Rect();
        Rect capitalLetterBounds = new Rect();

        paint.setTypeface(fontToUse.typeface);
        paint.setTextSize(fontToUse.size);

        paint.getTextBounds(textToAdd, 0, textToAdd.length(), textBounds);
        paint.getTextBounds("AbCdEfGhIjK", 0, 11, capitalLetterBounds);
        // The width of "x" in this font serves as a spacing unit for the LEFT and TOPCENTER
        // alignments.
        paint.getTextBounds("x", 0, 1, letterBounds);

        int addtionalImageHalfCenterX = textBounds.width() / 2;
        int addtionalImageHalfCenterY = textBounds.height()/ 2;
        int heightToSubtract = 0;

        // Multi-line text counts each line at the height of the whole text's bounds, plus half
        // that height once; 2 lines with 40-px bounds give 100. Only the TOPCENTER alignments read
        // this value.
        if(textToAdd.contains("\n"))
        {
            String[] lines = textToAdd.split("\n");

            int numberOfLines = lines.length;
            int heightOffset = textBounds.height() / 2;
            int lineHeight = textBounds.height();

            heightToSubtract = (numberOfLines * lineHeight) + heightOffset;
        }
        else heightToSubtract = textBounds.height();

        // Half the extra rows that getBitMapHeight adds for a transparent top margin. Only
        // CENTER|BOTTOMPADDED uses it, and it stays 0 if the measurement throws.
        int verticalOffset = 0;
        try
        {   
            // calculate the extra top padding to account for transparency
            verticalOffset = (getBitMapHeight(bmp) - bmp.getHeight()) / 2;
        }
        catch(Exception ex)
        {
           
        }
        

        int xPosition = 0;
        int yPosition = 0;

        if(alignment.equalsIgnoreCase("RIGHT"))
        {
            xPosition = bmp.getWidth() - textBounds.width();
            yPosition = 0;
        }
         else if(alignment.equalsIgnoreCase("RIGHT|TOP"))
        {
            xPosition = bmp.getWidth() - textBounds.width();
            yPosition =  0 + addtionalImageHalfCenterY;
        }

        else if(alignment.equalsIgnoreCase("RIGHT|CLOSE"))
        {
            xPosition = bmp.getWidth() - (addtionalImageHalfCenterX * 6);
            yPosition =  0 + (((addtionalImageHalfCenterY/ 2)*5));
        }
        else if(alignment.equalsIgnoreCase("RIGHT|CENTER"))
        {
            xPosition = bmp.getWidth() - textBounds.width();
            yPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;
        }
        else if(alignment.equalsIgnoreCase("RIGHT|ALIGN|CENTER"))
        {
            xPosition = (bmp.getWidth() - textBounds.width()) - ((bmp.getWidth() / 2) - (textBounds.width() ));
            yPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;
        }
        else if(alignment.equalsIgnoreCase("RIGHT|ALIGN|TOPCENTER"))
        {
            xPosition = (bmp.getWidth() / 2) + (letterBounds.width());
            yPosition = (bmp.getHeight() / 2) - heightToSubtract;
        }
        else if(alignment.equalsIgnoreCase("RIGHT|ALIGN|TOPCENTER|OFFSET"))
        {
            xPosition = (bmp.getWidth() / 2) + (letterBounds.width());
            yPosition = (bmp.getHeight() / 2) - heightToSubtract - (heightToSubtract/4);
        }
        else if(alignment.equalsIgnoreCase("RIGHT|ALIGN"))
        {
            xPosition = (bmp.getWidth()) - (textBounds.width());
            yPosition = 0;
        }
        else if(alignment.equalsIgnoreCase("RIGHT|BOTTOM"))
        {
            xPosition = bmp.getWidth() - textBounds.width();
            yPosition = getBitMapHeight(bmp) - textBounds.height();
        }
        else if(alignment.equalsIgnoreCase("RIGHT|CENTER|BOTTOMPADDED"))
        {
            xPosition = (bmp.getWidth() / 2) + (letterBounds.width()*2);
            yPosition =(getBitMapHeight(bmp) - (bmp.getHeight() / 3)) + addtionalImageHalfCenterY;
        }
        else if(alignment.equalsIgnoreCase("CENTER"))
         {
            // A StaticLayout at the text's desired width gives the full height of all lines, so
            // the block is centred on the real bitmap height. A 112-px bitmap and a 50-px layout
            // give y 31.
            TextPaint myTextPaint = new TextPaint(paint);

            StaticLayout sl;
            
            myTextPaint.setTextAlign(Paint.Align.LEFT);
            myTextPaint.setTypeface(fontToUse.typeface);
            myTextPaint.setTextSize(fontToUse.size);

            int textWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(textToAdd,myTextPaint));

            sl = new StaticLayout(textToAdd, myTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, (float)1.0, 0, false);
                
            int halfCenterY = sl.getHeight()/2;
            xPosition = containerImageHalfCenterX - (sl.getWidth()/2);
            yPosition = (bmp.getHeight() / 2) - (halfCenterY);
         }
         else if(alignment.equalsIgnoreCase("CENTER|TOP"))
         {
            xPosition = bmp.getWidth() - textBounds.width();
            yPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;
         }
         else if(alignment.equalsIgnoreCase("CENTER|BOTTOM"))
         {
            xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            // The vertical position uses a third of the width, so on a 112×112 key the top of the
            // text sits at 112 − 37 = 75.
            yPosition = bmp.getHeight() - (bmp.getWidth() / 3);
         }
         else if(alignment.equalsIgnoreCase("CENTER|BOTTOM|ROUNDBUTTON"))
         {
            xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            yPosition =  (bmp.getHeight()) - (bmp.getHeight() / 3);
         }
         else if(alignment.equalsIgnoreCase("CENTER|BOTTOM|RADIUSOFFSET"))
         {
            xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            yPosition = (bmp.getHeight() - textBounds.height()) - (bmp.getWidth() / 4) - ((bmp.getHeight() / 2) / 16);
         }
         else if (alignment.equalsIgnoreCase("CENTER|BOTTOMPADDED"))
         {
            xPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            // The centre line is lifted by half the text height, half the transparent top margin
            // and a fixed 16 px.
            yPosition = (bmp.getHeight() / 2) - (addtionalImageHalfCenterY + verticalOffset + 16);
         }
         else if(alignment.equalsIgnoreCase("LEFT"))
         {
            xPosition = (letterBounds.width() * 3 );
            yPosition = (getBitMapHeight(bmp) - (bmp.getHeight() / 3) ) + (addtionalImageHalfCenterY);

         }
         else if(alignment.equalsIgnoreCase("LEFT|CENTER"))
         {
            xPosition = (letterBounds.width() * 3 );
            yPosition = (getBitMapHeight(bmp) / 2 ) + (addtionalImageHalfCenterY);

         }
        else if(alignment.equalsIgnoreCase("LEFT|ALIGN"))
        {
           
        }
        else if(alignment.equalsIgnoreCase("LEFT|CENTER|BOTTOMPADDED"))
        {
            xPosition = ((bmp.getWidth() / 2) - (letterBounds.width() * 2)) - textBounds.width();
            yPosition = (bmp.getHeight() - (bmp.getHeight() / 2) ) + (addtionalImageHalfCenterY);
        }

        return addTextToImage(bmp,textToAdd,fontToUse,textColor, yPosition, xPosition);
    }

    private Bitmap addTextToImage(Bitmap bmp, String textToAdd,Font fontToUse, int textColor, int yPosition, int xPosition)
    {
        // Renders the trimmed text into its own transparent bitmap, sized by a StaticLayout at the
        // width of the longest line, then draws it onto bmp, which is returned. A null font
        // returns null instead of bmp. Text that is empty after trimming gives a 0-width bitmap;
        // createBitmap then throws, the error is reported and bmp comes back unchanged.
        if(fontToUse == null) return null;

        try
        {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setAntiAlias(true);

            TextPaint myTextPaint = new TextPaint(paint);

            StaticLayout sl;

            myTextPaint.setTextAlign(Paint.Align.LEFT);
            myTextPaint.setTypeface(fontToUse.typeface);
            myTextPaint.setTextSize(fontToUse.size);

            int textWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(textToAdd.trim(),myTextPaint));

            sl = new StaticLayout(textToAdd.trim(), myTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, (float)1.0, 0, false);

            Bitmap bmp2 = Bitmap.createBitmap(textWidth, sl.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp2);
            canvas.drawColor(Color.TRANSPARENT);

            canvas.translate(0, 0);
            sl.draw(canvas);

            int containerImageHalfCenterX = bmp.getWidth() / 2;
            int containerImageHalfCenterY = getBitMapHeight(bmp) / 2;
            int addtionalImageHalfCenterX = bmp2.getWidth() / 2;
            int addtionalImageHalfCenterY = bmp2.getHeight() / 2;

            int newxPosition = containerImageHalfCenterX - addtionalImageHalfCenterX;
            int newyPosition = containerImageHalfCenterY - addtionalImageHalfCenterY;

            // Only positive coordinates replace the centred ones, which are computed from the text
            // bitmap size and getBitMapHeight.
            if(yPosition > 0) newyPosition = yPosition;
            if(xPosition > 0) newxPosition = xPosition;

            canvas = new Canvas(bmp);
            canvas.drawBitmap(bmp2, newxPosition, newyPosition, paint);
        }
        catch(Exception ex)
        {
            program.raiseException(ex);
        }

        return bmp;
    }

    private Bitmap createBitmapWithText(String textToAdd,Font fontToUse, int textColor)
    {
        // Renders text the same way as the overload above but without drawing onto a container.
        // The result is exactly as wide as the longest trimmed line and as tall as the layout. It
        // returns null for a null font or any failure, including text that is empty after
        // trimming, so callers that read its size must expect null.
        Bitmap returnBitmap = null;

        if(fontToUse == null) return returnBitmap;

        try
        {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setAntiAlias(true);

            TextPaint myTextPaint = new TextPaint(paint);

            StaticLayout sl;

            myTextPaint.setTextAlign(Paint.Align.LEFT);
            myTextPaint.setTypeface(fontToUse.typeface);
            myTextPaint.setTextSize(fontToUse.size);

            int textWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(textToAdd.trim(),myTextPaint));

            sl = new StaticLayout(textToAdd.trim(), myTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, (float)1.0, 0, false);

            returnBitmap = Bitmap.createBitmap(textWidth, sl.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(returnBitmap);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.translate(0, 0);
            sl.draw(canvas);
        }
        catch(Exception ex)
        {
            program.raiseException(ex);
        }

        return returnBitmap;
    }

    // get a single image, either from the objects hashtable (cached) or the drawable resources
    private Drawable getImage(String requestedImage)
    {
        // Checks images first, then asks the resources for a drawable of that name. An unknown
        // name gets identifier 0, and the whiteroundedtile drawable is used instead. That fallback
        // is then cached under the requested name, so later calls return it without a lookup. null
        // comes back only when the lookups throw.
        Drawable imageToReturn = null;

        // it is possible that we may have this image in the list of
        // previously loaded images...
        try
        {   
            imageToReturn = (Drawable)images.get(requestedImage);
        }
        catch(Exception ex)
        {
            program.raiseException(ex);
            return imageToReturn;
        }
        
        if (imageToReturn!=null)
            return imageToReturn;

        // not found in local list
        try
        {
            // look up the drawable resource by name, falling back to the default tile
            int tempImageId = 0;
            tempImageId = this.program.getActivity().getResources().getIdentifier(requestedImage, "drawable", program.getActivity().getPackageName());
            
            if (tempImageId>0)
                imageToReturn = program.getActivity().getResources().getDrawable(tempImageId);
           
            if(imageToReturn == null) imageToReturn = program.getActivity().getResources().getDrawable(R.drawable.whiteroundedtile);
        }
        catch (Exception e)
        {
            program.raiseException(e);
        }

        if (imageToReturn == null)
        {
            return imageToReturn;
        }

        try
        {
            if(images == null) images = new Hashtable();
            images.put(requestedImage, imageToReturn);
        }
        catch (Exception e)
        {
            program.raiseException(e);
        }

        return imageToReturn;
    }

    // pass in the new width and height to scale to and the bitmap to be scaled
    private Bitmap getScaledImage(int newWidth, int newHeight, Bitmap currentBitmap, boolean drawBitmapWithBoundaries)
    {
        // Works in two modes. Without boundaries, the result is exactly newWidth by newHeight,
        // with the source stretched on each axis separately. With boundaries, a ScaleToFit.CENTER
        // matrix scales both axes by the smaller factor and createBitmap sizes the result to the
        // scaled source, so a 100×50 image asked for at 60×60 comes back 60×30. Failures are
        // reported and null is returned.
        Bitmap bitmapToReturn = null;
        Matrix scaleMatrix = null;
        Canvas g2 = null;
        Paint paint = null;

        try
        {
            float scaleValueWidth = ((float) newWidth) / currentBitmap.getWidth();
            float scaleValueHeight = ((float) newHeight) / currentBitmap.getHeight();

            if(!drawBitmapWithBoundaries)
            {
                bitmapToReturn = Bitmap.createBitmap(newWidth, newHeight, currentBitmap.getConfig());
                
                scaleMatrix = new Matrix();
                scaleMatrix.setScale(scaleValueWidth, scaleValueHeight, 0, 0);

                g2 = new Canvas(bitmapToReturn);
                g2.setMatrix(scaleMatrix);

                paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);

                g2.drawBitmap(currentBitmap, 0, 0, paint);

            }
            else
            {
                scaleMatrix = new Matrix();
                
                scaleMatrix.setRectToRect(new RectF(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()),
                        new RectF(0, 0, newWidth, newHeight),
                        Matrix.ScaleToFit.CENTER);

                bitmapToReturn = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), scaleMatrix, true);

            }
        }
        catch (Exception e)
        {
            program.raiseException(e);
        }

        return bitmapToReturn;
    }

    // pass in the new width and height to scale to and the bitmap to be scaled
    private Bitmap getScaledImage(int newWidth, int newHeight, Bitmap currentBitmap)
    {
        // Defaults to stretching, the mode getGraphicImage uses for resources requested at a size.
        return getScaledImage(newWidth, newHeight, currentBitmap, false);
    }

    private Bitmap createBitmapWithWrappedText(String textToAdd, int maxTextWidth, Font fontToUse, int textColor)
    {
        // Wraps the text to maxTextWidth, renders each line with createBitmapWithText and stacks
        // the lines into one bitmap of that width. Embedded newlines are deleted, not turned into
        // spaces, before wrapping. Any failure, such as a line that renders to null, is reported,
        // and null may be returned.
        Bitmap returnBitmap = null;
        if(fontToUse == null) return returnBitmap;

        try
        {
            String lineSeperator = "\n";
            String newLineSeperator = "";
            String sentence = textToAdd.replace(lineSeperator, newLineSeperator);

            String strArr[] = wrapText(sentence, fontToUse, (double)maxTextWidth);
            ArrayList bitmapArray = new ArrayList();
            Bitmap singleLineTextBitmap = null;

            int x = 0;
            int singleLineHeight = 0;

            for(String line : strArr)
            {
                singleLineTextBitmap = createBitmapWithText(line, fontToUse, textColor);
                bitmapArray.add(singleLineTextBitmap);
                // All lines share one font, so the height of the last rendered line is used for
                // every row.
                singleLineHeight = singleLineTextBitmap.getHeight();
            }

            // lines overlap by a quarter of the line height
            int heightAdjustment = singleLineHeight / 4 * -1;
            // With 40-px lines and three lines, the adjustment is −10, giving a 100-px bitmap with
            // rows placed at 1, 31 and 61. Zero lines give a height of 0, which createBitmap
            // rejects.
            returnBitmap = Bitmap.createBitmap(maxTextWidth, (singleLineHeight * strArr.length) + (strArr.length - 1) * heightAdjustment, Bitmap.Config.ARGB_8888);
            // The row overload treats 0 as centre, so the first row starts at 1 to stay at the
            // top.
            x = 1;

            for(int i = 0; i < bitmapArray.size(); i++)
            {
                Bitmap b = (Bitmap)bitmapArray.get(i);
                returnBitmap = addBitmapToImage(returnBitmap, b, x);
                x += singleLineHeight + heightAdjustment;
            }
        }
        catch(Exception ex)
        {
            program.raiseException(ex);
        }

        return returnBitmap;
    }

    private String[] wrapText(String text, Font font, double width)
    {
        // A greedy character-by-character wrap. smallString is the word being read, including its
        // trailing space once one arrives, and bigString is the line of finished words. When the
        // line plus the current word no longer fits, the finished words are emitted as a line. For
        // "Manage Prices", where "Manage Pr" fits but "Manage Pri" does not, reading 'i' emits
        // "Manage ", and the result is ["Manage ", "Prices"].
        ArrayList stringsToReturn = new ArrayList();
        String currentString = "";
        int length=text.length();
        String smallString="";
        String bigString="";

        // paint used to measure the text
        Paint paint = new Paint();
        Rect bounds = new Rect();

        // Measuring with the same typeface and size as the renderer keeps the wrap widths
        // consistent with the drawn text.
        paint.setTypeface(font.typeface); 
        paint.setTextSize(font.size);

        for (int i=0;i<=(length-1);i++)
        {
            char ch=text.charAt(i);

            currentString = smallString + ch;

            paint.getTextBounds(currentString, 0, currentString.length(), bounds);

            // the current word is too wide for a line on its own.
            // emit it as a line and start a new word
            if (bounds.width() > width)
            {
                // A single word wider than the limit is cut: the characters read so far become a
                // line of their own, and the word continues on the next line.
                stringsToReturn.add(smallString);
                smallString = "";
            }

            smallString+=ch;
            paint.getTextBounds(bigString + smallString, 0, (bigString + smallString).length(), bounds);

            // the line is too wide.  emit the words collected so far
            // and start a new line
            if(bounds.width() > width)
            {  
                // An empty line is not emitted here, so a word that overflows the first line does
                // not produce a blank row.
                if(bigString.length() > 0) stringsToReturn.add(bigString);
                bigString = "";
            }
            else if (ch == '\n')
            {
                stringsToReturn.add(bigString + smallString);
                smallString = "";
                bigString = "";
            }

            // A space closes the word and moves it, together with the space, onto the current
            // line.
            if(ch == ' ')
            {
                bigString += smallString;
                smallString = "";
            }
            
        }

        // Leftover characters join the last line, and an empty input returns an empty array.
        if(smallString.length() > 0) bigString += smallString;
        if(bigString.length() > 0) stringsToReturn.add(bigString);

        String[] stringArray = new String[stringsToReturn.size()];
        for(int x = 0; x < stringsToReturn.size(); x++)
        {
            stringArray[x] = (stringsToReturn.get(x)).toString();
        }

        return stringArray;
    }

    

    /** should return a copyright notice.
     * Relating to the GraphicsProviderBase */
    @Override
    public String getCopyright()
    {
        // Returns a constant string that does not depend on any field or call order.
        return "Copyright 2025 by Example Vendor Software, et al, all rights reserved.";
    }

}
