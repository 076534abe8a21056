/*
 * Pairs an Android Typeface with a text size, which defaults to 10 when not given.
 */
package QuasaRen;

import android.graphics.Typeface;

public class Font {
    public Typeface  typeface=null;
    public float               size=10;

    public Font(){
    
    }
    public Font(Typeface typeface, float size){
        this.typeface=typeface;
        this.size=size;
        
    }   
}
