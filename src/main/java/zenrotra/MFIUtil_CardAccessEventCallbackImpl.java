/*
 * Receives success or error notifications through the CardAccessEventCallback interface and relays
 * them to a managed handler in the Mono runtime. The static block registers the two native
 * callbacks. The constructor binds the Java object to its managed peer. onError and onSuccess then
 * forward their arguments unchanged.
 */
package zenrotra;

public class MFIUtil_CardAccessEventCallbackImpl
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.mfi.CardAccessEventCallback,
		com.felicanetworks.mfc.mfi.BaseMfiEventCallback
{
	public static final String __md_methods;
	static {
		// Unlike the plain override entries, each entry here carries a fourth field naming a
		// managed invoker type next to the handler name.
		__md_methods = 
			"n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Felicanetworks.Mfc.Mfi._CardAccessEventCallbackInvoker, MFCBindingLibrary\n" +
			"n_onSuccess:()V:GetOnSuccessHandler:Com.Felicanetworks.Mfc.Mfi._CardAccessEventCallbackInvoker, MFCBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("MFCBindingLibrary.Services.MFIUtil+CardAccessEventCallbackImpl, MFCBindingLibrary", MFIUtil_CardAccessEventCallbackImpl.class, __md_methods);
	}

	public MFIUtil_CardAccessEventCallbackImpl ()
	{
		super ();
		if (getClass () == MFIUtil_CardAccessEventCallbackImpl.class)
			mono.android.TypeManager.Activate ("MFCBindingLibrary.Services.MFIUtil+CardAccessEventCallbackImpl, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The int code and the message reach the managed side exactly as given, since no check or
	 * mapping happens here.
	 */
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
		if (refList != null)
			refList.clear ();
	}
}
