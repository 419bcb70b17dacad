/*
 * Holds one lazily created shared object of public int flags, each starting at 0, that callers set
 * and read to share state.
 */
package com.sylavik.singleton;

public class SingletonJump {
	
	private static SingletonJump mSingletonJump;
	
	/**
	 * The first call creates the instance and every later call returns that same one, so a flag
	 * set anywhere is seen by every later reader.
	 */
	public static SingletonJump getSingletonJump(){
		if (mSingletonJump == null) {
			mSingletonJump = new SingletonJump();
		}
		return mSingletonJump;
	}
	
	public int controlJump = 0;
	
	public int detailsJump = 0;
	
	public int tcDJumpMap2 = 0;
	
	public int indexJumpCity = 0;
	
	public int controlBtnMapList = 0;
	
	public int jumpResumeApp = 0;
	
	public int jumpApplied = 0;
	
	public int jumpRecord = 0;
	
	public int jumpTheCompany = 0;
	
	public int netMap = 0;
	
	public int netMapJumpMap = 0;
	
	public int eJump = 0;
	
	public int ecity = 0;
	
	public int eMTJumpMap = 0;
	
}
