/*
 * Passes the result delivered through the CardListEventCallback interface on to a managed handler
 * in the Mono runtime. Loading the class registers both native callbacks. Construction binds the
 * Java object to its managed peer. Success delivers an array of Card objects, and errors deliver a
 * code and a message.
 */
package zenrotra;

public class MFIUtil_CardListEventCallbackImpl
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.mfi.CardListEventCallback,
		com.felicanetworks.mfc.mfi.BaseMfiEventCallback
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Felicanetworks.Mfc.Mfi._CardListEventCallbackInvoker, MFCBindingLibrary\n" +
			"n_onSuccess:([Lcom/felicanetworks/mfc/mfi/Card;)V:GetOnSuccess_arrayLcom_felicanetworks_mfc_mfi_Card_Handler:Com.Felicanetworks.Mfc.Mfi._CardListEventCallbackInvoker, MFCBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("MFCBindingLibrary.Services.MFIUtil+CardListEventCallbackImpl, MFCBindingLibrary", MFIUtil_CardListEventCallbackImpl.class, __md_methods);
	}

	public MFIUtil_CardListEventCallbackImpl ()
	{
		super ();
		// Guarded by the exact-class test so that activation happens once per object, even when a
		// subclass is instantiated.
		if (getClass () == MFIUtil_CardListEventCallbackImpl.class)
			mono.android.TypeManager.Activate ("MFCBindingLibrary.Services.MFIUtil+CardListEventCallbackImpl, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onError (int p0, java.lang.String p1)
	{
		n_onError (p0, p1);
	}

	private native void n_onError (int p0, java.lang.String p1);


	/**
	 * The Card array is forwarded by reference, so whatever length it has, including zero, the
	 * managed side sees the same array.
	 */
	public void onSuccess (com.felicanetworks.mfc.mfi.Card[] p0)
	{
		n_onSuccess (p0);
	}

	private native void n_onSuccess (com.felicanetworks.mfc.mfi.Card[] p0);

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
