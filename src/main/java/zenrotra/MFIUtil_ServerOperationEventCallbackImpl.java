/*
 * Passes an operation's success or error outcome to managed Mono code. The static block registers
 * onError and onSuccess as native methods, the constructor activates the managed peer, and both
 * callbacks forward their arguments straight through. The refList field keeps Java objects
 * reachable for as long as this instance is.
 */
package zenrotra;


public class MFIUtil_ServerOperationEventCallbackImpl
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.mfi.ServerOperationEventCallback,
		com.felicanetworks.mfc.mfi.BaseMfiEventCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Felicanetworks.Mfc.Mfi._ServerOperationEventCallbackInvoker, MFCBindingLibrary\n" +
			"n_onSuccess:()V:GetOnSuccessHandler:Com.Felicanetworks.Mfc.Mfi._ServerOperationEventCallbackInvoker, MFCBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("MFCBindingLibrary.Services.MFIUtil+ServerOperationEventCallbackImpl, MFCBindingLibrary", MFIUtil_ServerOperationEventCallbackImpl.class, __md_methods);
	}


	public MFIUtil_ServerOperationEventCallbackImpl ()
	{
		super ();
		if (getClass () == MFIUtil_ServerOperationEventCallbackImpl.class)
			mono.android.TypeManager.Activate ("MFCBindingLibrary.Services.MFIUtil+ServerOperationEventCallbackImpl, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onError (int p0, java.lang.String p1)
	{
		// The integer code and message go to the managed handler without any check or mapping
		// here.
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
		// The list is created on first use, so an instance that never stores a reference allocates
		// none; duplicates and nulls are kept as given.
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
