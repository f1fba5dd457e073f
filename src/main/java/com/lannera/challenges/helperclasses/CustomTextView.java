/*
 * Applies a font chosen in XML to a TextView: the constructor reads the app-namespace ttf_name
 * attribute, resolves it through a string resource to an asset path, and init loads that asset as
 * the typeface or falls back to the default one.
 */
package com.lannera.challenges.helperclasses;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

 public class CustomTextView extends TextView {
     String TAG = getClass().getName();
 	 Context context;
     String ttfName;

 	 public CustomTextView(Context context, AttributeSet attrs) {
 		 super(context, attrs);   
 		this.context = context;
 		 
        String namespace = "http://schemas.android.com/apk/res/com.lannera.challenges";
        String font = attrs.getAttributeValue(namespace, "ttf_name");   
        if( font != null ) {
        	// the raw attribute value is a resource reference such as "@123456"
        	String substr = font.substring(1);        	      
        	// resId stays 0 in the layout editor, where both lookups are skipped so no resource is
        	// read.
        	int resId = 0;
        	if(!isInEditMode() )
        		resId= Integer.parseInt( substr );        	
            if(!isInEditMode() )
            	this.ttfName = context.getResources().getString(resId);
        }                       
           
        if (!isInEditMode()) {
        	init();
        }
 	 }
 	 
 	 /**
 	  * Views built in code skip the attribute and init, so they keep TextView's standard typeface.
 	  */
 	 public CustomTextView(Context context) {
 		 super(context);
 	 }
 	
 	 private void init() {
 		Typeface tf = null;
	        if (ttfName != null) 
	        	tf = Typeface.createFromAsset(context.getAssets(), ttfName);  
	        else 
	        	 tf = Typeface.DEFAULT;
	        this.setTypeface(tf);	        	
 	 }

 	 @Override
 	  public void setTypeface(Typeface typeface) {
 	     super.setTypeface(typeface);
 	 }

 }
