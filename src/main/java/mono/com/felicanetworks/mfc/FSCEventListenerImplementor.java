/*
 * Lets managed code implement the FSC event listener: each interface callback is forwarded
 * unchanged to a native method, whose handler the static block registers with the Mono runtime
 * before any instance exists. Construction then binds the Java object to a managed peer, and
 * refList keeps objects handed over by the runtime reachable until cleared.
 */
package mono.com.felicanetworks.mfc;

public class FSCEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.FSCEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives the native method name, JNI signature, handler
		// getter and invoker type with assembly; the trailing empty string adds nothing.
		__md_methods = 
			"n_errorOccurred:(ILjava/lang/String;)V:GetErrorOccurred_ILjava_lang_String_Handler:Com.Felicanetworks.Mfc._FSCEventListenerInvoker, MFCBindingLibrary\n" +
			"n_finished:(I)V:GetFinished_IHandler:Com.Felicanetworks.Mfc._FSCEventListenerInvoker, MFCBindingLibrary\n" +
			"n_operationRequested:(ILjava/lang/String;[B)[B:GetOperationRequested_ILjava_lang_String_arrayBHandler:Com.Felicanetworks.Mfc._FSCEventListenerInvoker, MFCBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Felicanetworks.Mfc._FSCEventListenerImplementor, MFCBindingLibrary", FSCEventListenerImplementor.class, __md_methods);
	}
	
	public FSCEventListenerImplementor () {
		super ();
		// Only an exact instance activates the managed peer here; subclasses skip this call.
		if (getClass () == FSCEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Felicanetworks.Mfc._FSCEventListenerImplementor, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void errorOccurred (int p0, java.lang.String p1)
	{
		n_errorOccurred (p0, p1);
	}
	private native void n_errorOccurred (int p0, java.lang.String p1);
	
	public void finished (int p0)
	{
		n_finished (p0);
	}
	private native void n_finished (int p0);
	
	public byte[] operationRequested (int p0, java.lang.String p1, byte[] p2)
	{
		// The native result is returned unchanged.
		return n_operationRequested (p0, p1, p2);
	}
	private native byte[] n_operationRequested (int p0, java.lang.String p1, byte[] p2);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
