/*
 * Routes three callback outcomes to managed Mono code: an error with code and message, a request
 * carrying an Intent, and success carrying a User. Class loading registers the three native
 * methods with the runtime, the constructor activates the matching managed peer, and each public
 * callback hands its argument unchanged to its native twin.
 */
package zenrotra;


public class MFIUtil_SilentStartCallbackImpl
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.mfi.SilentStartEventCallback,
		com.felicanetworks.mfc.mfi.BaseMfiEventCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Felicanetworks.Mfc.Mfi._SilentStartEventCallbackInvoker, MFCBindingLibrary\n" +
			"n_onRequestActivity:(Landroid/content/Intent;)V:GetOnRequestActivity_Landroid_content_Intent_Handler:Com.Felicanetworks.Mfc.Mfi._SilentStartEventCallbackInvoker, MFCBindingLibrary\n" +
			"n_onSuccess:(Lcom/felicanetworks/mfc/mfi/User;)V:GetOnSuccess_Lcom_felicanetworks_mfc_mfi_User_Handler:Com.Felicanetworks.Mfc.Mfi._SilentStartEventCallbackInvoker, MFCBindingLibrary\n" +
			"";
		// Because this runs during class initialization, all three n_ methods are bound before any
		// constructor or callback of this class can run.
		mono.android.Runtime.register ("MFCBindingLibrary.Services.MFIUtil+SilentStartCallbackImpl, MFCBindingLibrary", MFIUtil_SilentStartCallbackImpl.class, __md_methods);
	}


	public MFIUtil_SilentStartCallbackImpl ()
	{
		super ();
		// The exact-class check keeps a subclass from activating this managed type in place of its
		// own.
		if (getClass () == MFIUtil_SilentStartCallbackImpl.class)
			mono.android.TypeManager.Activate ("MFCBindingLibrary.Services.MFIUtil+SilentStartCallbackImpl, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onError (int p0, java.lang.String p1)
	{
		n_onError (p0, p1);
	}

	private native void n_onError (int p0, java.lang.String p1);


	public void onRequestActivity (android.content.Intent p0)
	{
		// The Intent is passed on as received; this method starts no activity itself.
		n_onRequestActivity (p0);
	}

	private native void n_onRequestActivity (android.content.Intent p0);


	public void onSuccess (com.felicanetworks.mfc.mfi.User p0)
	{
		n_onSuccess (p0);
	}

	private native void n_onSuccess (com.felicanetworks.mfc.mfi.User p0);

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
