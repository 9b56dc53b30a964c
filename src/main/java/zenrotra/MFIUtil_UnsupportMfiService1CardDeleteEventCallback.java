/*
 * Hands the success or error result of a card-delete operation to managed Mono code. Class loading
 * registers the native methods with the runtime, the constructor activates the managed peer, and
 * each callback forwards to its native method, which holds no logic on the Java side.
 */
package zenrotra;


public class MFIUtil_UnsupportMfiService1CardDeleteEventCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.mfi.UnsupportMfiService1CardDeleteEventCallback,
		com.felicanetworks.mfc.mfi.BaseMfiEventCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Felicanetworks.Mfc.Mfi.IUnsupportMfiService1CardDeleteEventCallbackInvoker, MFCBindingLibrary\n" +
			"n_onSuccess:()V:GetOnSuccessHandler:Com.Felicanetworks.Mfc.Mfi.IUnsupportMfiService1CardDeleteEventCallbackInvoker, MFCBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("MFCBindingLibrary.Services.MFIUtil+UnsupportMfiService1CardDeleteEventCallback, MFCBindingLibrary", MFIUtil_UnsupportMfiService1CardDeleteEventCallback.class, __md_methods);
	}


	public MFIUtil_UnsupportMfiService1CardDeleteEventCallback ()
	{
		super ();
		// Activation is skipped for subclasses, which are expected to activate their own managed
		// type.
		if (getClass () == MFIUtil_UnsupportMfiService1CardDeleteEventCallback.class)
			mono.android.TypeManager.Activate ("MFCBindingLibrary.Services.MFIUtil+UnsupportMfiService1CardDeleteEventCallback, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onError (int p0, java.lang.String p1)
	{
		n_onError (p0, p1);
	}

	private native void n_onError (int p0, java.lang.String p1);


	public void onSuccess ()
	{
		// Success carries no data, so the managed side only learns that the operation finished
		// without error.
		n_onSuccess ();
	}

	private native void n_onSuccess ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Each call appends, even for an object already held, so the list keeps it reachable until
		// monodroidClearReferences runs.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
