/*
 * Takes the error or success outcome delivered through the CardReissuableDeleteEventCallback
 * interface and hands it to a managed handler in the Mono runtime. Class loading registers both
 * native callbacks, and the constructor binds the instance to its managed peer. A successful call
 * carries a Card object that is passed through untouched.
 */
package zenrotra;

public class MFIUtil_CardDeleteEventCallbackImpl
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.mfi.CardReissuableDeleteEventCallback,
		com.felicanetworks.mfc.mfi.BaseMfiEventCallback
{
	public static final String __md_methods;
	static {
		// The error entry uses the same JNI signature as the other MFI callbacks, while the
		// success entry takes a single Card.
		__md_methods = 
			"n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Felicanetworks.Mfc.Mfi._CardReissuableDeleteEventCallbackInvoker, MFCBindingLibrary\n" +
			"n_onSuccess:(Lcom/felicanetworks/mfc/mfi/Card;)V:GetOnSuccess_Lcom_felicanetworks_mfc_mfi_Card_Handler:Com.Felicanetworks.Mfc.Mfi._CardReissuableDeleteEventCallbackInvoker, MFCBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("MFCBindingLibrary.Services.MFIUtil+CardDeleteEventCallbackImpl, MFCBindingLibrary", MFIUtil_CardDeleteEventCallbackImpl.class, __md_methods);
	}

	public MFIUtil_CardDeleteEventCallbackImpl ()
	{
		super ();
		// Activation runs only for this exact class, so a subclass is not bound twice.
		if (getClass () == MFIUtil_CardDeleteEventCallbackImpl.class)
			mono.android.TypeManager.Activate ("MFCBindingLibrary.Services.MFIUtil+CardDeleteEventCallbackImpl, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onError (int p0, java.lang.String p1)
	{
		n_onError (p0, p1);
	}

	private native void n_onError (int p0, java.lang.String p1);


	public void onSuccess (com.felicanetworks.mfc.mfi.Card p0)
	{
		n_onSuccess (p0);
	}

	private native void n_onSuccess (com.felicanetworks.mfc.mfi.Card p0);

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
