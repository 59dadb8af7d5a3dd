package DE.zenlara.followme.useraccess.device.httpdevice;

/*
 * An internal error occured at the entry point.
 */

public class EntryPointException extends java.lang.Exception{

	/**
	 * The message is the only detail kept; callers fold the cause's message into it.
	 */
	public EntryPointException(String s){
		super(s);
	}
}
