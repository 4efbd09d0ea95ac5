/*
 * Raw ArrayList subclass with helpers for byte buffers held either as lists of Byte or as byte
 * arrays. It can find a two-byte marker scanning backward or forward, append an array to a list,
 * copy a list range into an array, and remove a range. Except myRemoveRange, each helper works on
 * the list passed in, not on this one. Logging is controlled by bIsDebug, which is false.
 */
package com.sysazo.hotmac.wifi;

import android.util.Log;

import java.util.ArrayList;

public class myListEx  extends ArrayList{

	private boolean bIsDebug=false;
	
	/**
	 * Scans from the end for al[0] directly followed by al[1] and returns the index of al[0], or
	 * -1. al must hold exactly 2 bytes and the list at least 2, and every element must be a Byte.
	 * Example: [5,A,B,7,A,B] with {A,B} sets the flag at index 5, matches A at 4 and returns 4.
	 */
	public int LastIndexOfArrayList(ArrayList original,byte[] al){
		int index=-1;
		boolean bCheckStatus=false;
				
	    if(al.length!=2||original.size()<2){
	    	return index;
	    }
		
	    for(int last=original.size()-1;last>=0;--last){
	    	byte temp=(Byte)original.get(last);
	    	// The extra test matters when al[0] equals al[1]. For {7,7} over [7,7], index 1 sets
	    	// the flag, and index 0 falls through to the match instead of setting the flag again,
	    	// returning 0.
	    	if(temp==al[1]&&!(bCheckStatus&&temp==al[0])){
	    		bCheckStatus=true;
	    		
	    	}else if(bCheckStatus==true){
	    		if(temp==al[0]){
	    			index=last;
	    			if(bIsDebug){
	        			Log.v("myList","myList--LastIndexOfArrayList==al[0]===="+Integer.toHexString(al[0]));
	        			Log.v("myList","myList--LastIndexOfArrayList==al[1]===="+Integer.toHexString(al[1]));
	        			Log.v("myList","myList--LastIndexOfArrayList==last-1===="+Integer.toHexString(temp));
		    			Log.v("myList","myList--LastIndexOfArrayList==last===="+Integer.toHexString(((Byte)original.get(last+1)).byteValue()));
		    		   					    		
	    			}
	   				break;	    			
	    		}else{
	    			bCheckStatus=false;	    			
	    		}
	    	}
	    	
	    }
	    return index;
		
	}
	
	/**
	 * Same backward search as LastIndexOfArrayList, over a byte array.
	 */
	public int LastIndexOfArray(byte[] original,byte[] al){
		int index=-1;
		boolean bCheckStatus=false;
				
	    if(al.length!=2||original.length<2){
	    	return index;
	    }
		
	    for(int last=original.length-1;last>=0;--last){
	    	byte temp=original[last];
	    	if(temp==al[1]&&!(bCheckStatus&&temp==al[0])){
	    		bCheckStatus=true;	    		
	    	}else if(bCheckStatus==true){
	    		if(temp==al[0]){
	    			index=last;
	    			if(bIsDebug){
	       				Log.v("myList","myList--LastIndexOfArrayList==al[0]===="+Integer.toHexString(al[0]));
	       				Log.v("myList","myList--LastIndexOfArrayList==al[1]===="+Integer.toHexString(al[1]));
	       				Log.v("myList","myList--LastIndexOfArrayList==last-1===="+Integer.toHexString(temp));
		  				Log.v("myList","myList--LastIndexOfArrayList==last===="+Integer.toHexString(original[last+1]));
		    		   					    		
	    			}
	   				break;	    			
	    		}else{
	    			bCheckStatus=false;
	    			
	    		}
	    	}
	    	
	    }
	    
	    return index;
		
	}
	/**
	 * Scans forward for al[0] followed by al[1] and returns the index of the second byte, not the
	 * first, or -1. Example: [A,B,9] with {A,B} returns 1.
	 */
	public int firstIndexOfArrayList(ArrayList original,byte[] al){
		int index=-1;
		boolean bCheckStatus=false;
				
	    if(al.length!=2||original.size()<2){
	    	return index;
	    }
	    if(bIsDebug){
    		Log.v("myList","myList--firstIndexOfArrayList==test===="+1);
	    }

	    for(int last=0;last<original.size();++last){
	    	byte temp=(Byte)original.get(last);
	    	if(temp==al[0]&&!(bCheckStatus&&temp==al[1])){
	    		bCheckStatus=true;
	    		
	    	}else if(bCheckStatus==true){
	    		if(temp==al[1]){
	    			index=last;
	    			if(bIsDebug){
	        			Log.v("myList","myList--firstIndexOfArrayList==al[0]===="+Integer.toHexString(al[0]));
	        			Log.v("myList","myList--firstIndexOfArrayList==al[1]===="+Integer.toHexString(al[1]));
	        			Log.v("myList","myList--firstIndexOfArrayList==last-1===="+Integer.toHexString(temp));
		    			Log.v("myList","myList--firstIndexOfArrayList==last===="+Integer.toHexString(((Byte)original.get(last+1)).byteValue()));
		    		   					    		
	    			}
	   				break;	    			
	    		}else{
	    			bCheckStatus=false;
	    			
	    		}
	    	}
	    	
	    }
	    return index;
		
	}

	/**
	 * Same forward search as firstIndexOfArrayList, over a byte array; it also returns the index
	 * of al[1].
	 */
	public int firstIndexOfArray(byte[] original,byte[] al){
		int index=-1;
		boolean bCheckStatus=false;
				
	    if(al.length!=2||original.length<2){
	    	return index;
	    }
	    if(bIsDebug){
    		Log.v("myList","myList--firstIndexOfArray==test===="+1);
	    }
	    
	    for(int last=0;last<original.length;++last){
	    	byte temp=original[last];
	    	if(temp==al[0]&&!(bCheckStatus&&temp==al[1])){
	    		bCheckStatus=true;
	    		
	    	}else if(bCheckStatus==true){
	    		if(temp==al[1]){
	    			index=last;
	    			if(bIsDebug){
		    			Log.v("myList","myList--firstIndexOfArrayList==al[0]===="+Integer.toHexString(al[0]));
		    			Log.v("myList","myList--firstIndexOfArrayList==al[1]===="+Integer.toHexString(al[1]));
		    			Log.v("myList","myList--firstIndexOfArrayList==last-1===="+Integer.toHexString(temp));
				    	Log.v("myList","myList--firstIndexOfArrayList==last===="+Integer.toHexString(original[last+1]));
			    					    		
	    			}
	    			break;	    			
	    		}else{
	    			bCheckStatus=false;	    			
	    		}
	    	}
	    	
	    }
	    
	    return index;
		
	}

	/**
	 * Appends every byte of by, boxed, to al and returns the new size, or 0 when al is null.
	 * Example: a 3-element list plus 4 bytes returns 7.
	 */
	public int copyToEndOfArray(ArrayList al,byte[] by){
		int listSize;
		if(bIsDebug){
    		Log.v("myList","myList--copyToEndOfArray-entry");
		}

		if(al==null){
			listSize=0;
		}else{
		   int len=by.length;
		   if(bIsDebug){
			   Log.v("myList","myList--copyToEndOfArray-len="+len);
		   }
		   for(int i=0;i<len;i++){
			   al.add(Byte.valueOf(by[i]));
		   }
		   
		   listSize=al.size();
		}
		return listSize;
	}
	
	/**
	 * Copies al[indexStart .. indexStart+len-1] into by[0 .. len-1] and returns the list size. It
	 * returns 0 without copying when by is too short, the range runs past the list end, or
	 * indexStart is -1, the miss value of the finders above. Example: indexStart 2 and len 3 copy
	 * elements 2, 3 and 4.
	 */
	public int objectToBaseType(ArrayList al, int indexStart,byte[] by,int len){
		int listSize=0;		
		int i=0;
		int k;
		 if(by.length<len||al.size()<indexStart+len||indexStart==-1){
		    	return listSize;
		 }

		if(bIsDebug){
			Log.v("myList","myList--objectToBaseType-len="+len);			
		}
		
		for( k=indexStart;k < (indexStart+len);k++,i++)
		{	
			by[i]=(Byte)al.get(k);
		}
		
		if(bIsDebug){
			Log.v("myList","myList--objectToBaseType==last-1===="+Integer.toHexString(by[len-2]));			
			Log.v("myList","myList--objectToBaseType==last===="+Integer.toHexString(by[len-1]));			
		}
		
		listSize=al.size();	
		return listSize;
	}
	
	/**
	 * Exposes ArrayList's protected removeRange on this list, removing fromIndex inclusive up to
	 * toIndex exclusive.
	 */
	public void myRemoveRange(int fromIndex,int toIndex){
		this.removeRange(fromIndex, toIndex);
		
	}
	
}
