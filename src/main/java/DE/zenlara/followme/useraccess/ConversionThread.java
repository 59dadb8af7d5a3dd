package DE.zenlara.followme.useraccess;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.PrintWriter;

import ser.nexus.Backend;
import ser.nexus.XSLInterpreter;

import textuality.lark.Element;

// Performs the XSL conversion in a separate thread and closes the output when done.
class ConversionThread extends Thread {
    Element root;
    PrintWriter out;
    Backend backend;
    String mode;
    XSLInterpreter interpreter;
    
    public ConversionThread(XSLInterpreter interpreter,Element root,
			    Backend backend,
			    PrintWriter out,String mode)
    {
	this.root=root;
	this.backend=backend;
	this.out=out;
	this.mode=mode;
	this.interpreter=interpreter;
    }
    /**
     * Closes the writer after evaluation so the output ends, also when evaluate throws.
     */
    public void run() {
	Debug.trace(this, "Now applying XML to XSL in mode: "+mode);
	try {
	interpreter.evaluate(root, backend, out, mode);
	Debug.trace(this,"XML conversion finished");
	} finally {
	out.close();
	}
    }

}
