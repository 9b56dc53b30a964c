/*
 * Relays a success or error outcome to managed Mono code. The static block registers the two
 * native methods, the constructor activates the managed peer, onError and onSuccess forward
 * directly to them, and refList holds extra references for the runtime.
 */
package zenrotra;


public class MFIUtil_StopEventCallbackImpl
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.mfi.StopEventCallback,
		com.felicanetworks.mfc.mfi.BaseMfiEventCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		// Same entry layout as the other callbacks: method name, JNI signature, handler getter,
		// invoker type, each line ending in a newline.
		__md_methods = 
			"n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Felicanetworks.Mfc.Mfi.IStopEventCallbackInvoker, MFCBindingLibrary\n" +
			"n_onSuccess:()V:GetOnSuccessHandler:Com.Felicanetworks.Mfc.Mfi.IStopEventCallbackInvoker, MFCBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("MFCBindingLibrary.Services.MFIUtil+StopEventCallbackImpl, MFCBindingLibrary", MFIUtil_StopEventCallbackImpl.class, __md_methods);
	}


	public MFIUtil_StopEventCallbackImpl ()
	{
		super ();
		if (getClass () == MFIUtil_StopEventCallbackImpl.class)
			mono.android.TypeManager.Activate ("MFCBindingLibrary.Services.MFIUtil+StopEventCallbackImpl, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onError (int p0, java.lang.String p1)
	{
		n_onError (p0, p1);
	}

	private native void n_onError (int p0, java.lang.String p1);


	public void onSuccess ()
	{
		n_onSuccess ();
	}

	private native void n_onSuccess ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing drops every held reference but keeps the list object; if nothing was ever added
		// there is no list and nothing happens.
		if (refList != null)
			refList.clear ();
	}
}
