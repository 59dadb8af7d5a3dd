/*
 * Serializes a Properties table by hand: writeExternal writes the entry count, then each key and
 * value object in turn, and readExternal reads that many pairs back in the same order. String
 * values carry one extra leading character, added on write and stripped on read, so the two
 * methods must change together.
 */
package DE.zenlara.followme.tempStuff;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Properties;

/**
 * java.util.Properties with Serialization interface
 */

public class FMProperties extends Properties implements Externalizable {
	
	public FMProperties() {
		super();
		Debug.trace(this,"FMProperties created");
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(size());
		Enumeration keys=keys();
		Object key;
		Object value;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			value = get(key);
			out.writeObject(key);
			if (value.getClass()==String.class) {
				/* String values are written with an "X" prepended */
				out.writeObject("X"+value);
			} else {
				out.writeObject(value);
			}
			Debug.trace(this,"   wrote "+key+" : "+value);
		}
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		Object key, value;
		int size=in.readInt();
		for(int i = 0; i <size; i++) {
			key = in.readObject();
			value = in.readObject();
			// Every String value read here is taken to carry that leading character, so the stream
			// must come from writeExternal.
			if (value.getClass()==String.class) {
				/* Workaround: remove the "X" at the beginning */
				put(key,((String)value).substring(1));
			} else {
				put(key,value);
			}
			Debug.trace(this,"   read "+key+" : "+get(key)+"("+value+")");
		}
	}

	
}
