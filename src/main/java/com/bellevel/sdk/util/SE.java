/*
 * Holds one pair of AES ciphers in a lazily created singleton and converts between strings, UTF-8
 * bytes and Base64 text with them. Every static helper goes through getInstance, so the first call
 * builds the key and initializes both ciphers. Failures are printed and turned into null or ""
 * instead of being thrown.
 */
package com.bellevel.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SE {
	/**
	 * Set by init, which runs once because only one instance is ever created.
	 */
	private static String key="";
    
    private static SE instance=null;
    
    private SecretKeySpec skeySpec;
    private Cipher encrypt;
	private Cipher decrypt;
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance and key.
	 */
	public static synchronized SE getInstance(){
		if(instance==null) 
		    instance=new SE();
		return instance;
	}
	
	private SE(){
		init();
	}
	
	/**
	 * If anything here throws, the ciphers stay null, and later encrypt or decrypt calls throw
	 * inside their own try and return null.
	 */
	private void init(){
		try {
			char[] tmp={'U','E','x','B','Q','0','V','I','T','0','x','E','R','V','J','L','R','V','k','x','N','g','=','='};
			byte[] t=Base64.decode(String.valueOf(tmp),Base64.DEFAULT);
			key=new String(t);
		    // AES accepts only 16, 24 or 32 key bytes; any other length makes Cipher.init throw
		    // here.
		    byte[] enKey=key.getBytes("ASCII");
		    skeySpec = new SecretKeySpec(enKey, "AES");
			// "AES" without a mode or padding uses the provider's default transformation; both
			// ciphers must match for round trips.
			encrypt = Cipher.getInstance("AES");
			encrypt.init(Cipher.ENCRYPT_MODE, skeySpec);
			decrypt = Cipher.getInstance("AES");
			decrypt.init(Cipher.DECRYPT_MODE, skeySpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for null input, for "" (encrypt rejects empty input) and on failure.
	 */
	public static byte[] DO_ENCRYPT(String data){
		if(data==null) return null;
		try {
			byte[] dt=data.getBytes("utf-8");
			return getInstance().encrypt(dt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Base64.DEFAULT wraps lines at 76 characters and ends with a newline. For "" encrypt returns
	 * null, encodeToString throws, and "" is returned.
	 */
	public static String DO_ENCRYPT_BASE64(String data){
		if(data==null) return "";
		String ret="";
		try {
			byte[] dt=data.getBytes("utf-8");
			byte[] t=getInstance().encrypt(dt);
			ret=Base64.encodeToString(t, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns "" for null, for empty input and whenever decryption fails, so "" cannot be told
	 * apart from a failure.
	 */
	public static String DO_DECRYPT(byte[] data){
		if(data==null) return "";
		try {
			byte[] dt=getInstance().decrypt(data, 0, data.length);
			return new String(dt,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String DO_DECRYPT_BASE64(String data){
		if(data==null) return "";
		String ret="";
		try {
			// DEFAULT decoding skips the line breaks that DO_ENCRYPT_BASE64 adds, so that method's
			// output decodes directly.
			byte[] dt=Base64.decode(data,Base64.DEFAULT);
			byte[] t=getInstance().decrypt(dt, 0, dt.length);	
			ret=new String(t,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
    /**
     * Returns null for null or empty input, and null when doFinal throws.
     */
    public byte[] encrypt(byte[] input){
    	if(input!=null&&input.length>0){
    		byte[] en=null;
    		try {
    			en = encrypt.doFinal(input);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return en;
    	}else{
    		return null;
    	}
	}
    
    /**
     * Only len is checked; an offset or len outside the array makes doFinal throw, which is caught
     * and gives null.
     */
    public byte[] decrypt(byte[] input,int offset,int len){
    	if(input!=null&&len>0){
    	    byte[] de=null;
    	    try{
    	        de=decrypt.doFinal(input, offset, len);
    	    }catch (Exception e) {
				 e.printStackTrace();
			}
			return de;
    	}
		return null;
	}
}
