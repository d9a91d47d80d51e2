/*
 * Caches one ICommand instance per class name, creating it by reflection through the no-argument
 * constructor on first request; later requests for that name return the same shared instance.
 */
package com.lordara.ssonapps.android.command;

import java.util.Hashtable;

public class CommandRegistry {

	private static CommandRegistry instance = null;
	
	/**
	 * Keys are fully qualified class names; values are the ICommand instances built for them.
	 */
	private Hashtable commands = new Hashtable();
		
	public synchronized static CommandRegistry getInstance() {
		if (instance == null) {
			instance = new CommandRegistry();
		}
		return instance;
	}
	
	public synchronized ICommand getCommand(String classNm) {
		try {
			ICommand cmd = (ICommand)commands.get(classNm);
			if (cmd != null)
				return cmd;
			
			try {
				Class cls = Class.forName(classNm);
				// A class that is missing, cannot be instantiated or does not implement ICommand
				// fails here and is rethrown unchecked.
				cmd = (ICommand)cls.newInstance();
				
			} catch (Exception e) {
				throw e;
			}
			
			commands.put(classNm, cmd);
			
			return cmd;
		} 
		catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	// 검사 예외를 선언 없이 그대로 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
