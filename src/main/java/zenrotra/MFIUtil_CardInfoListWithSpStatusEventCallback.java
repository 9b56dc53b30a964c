/*
 * Relays the error or success result delivered through the CardInfoListWithSpStatusEventCallback
 * interface to a managed handler in the Mono runtime. The static block registers the native
 * callbacks, and the constructor links the instance to its managed peer. On success an array of
 * CardInfoWithSpStatus is forwarded as is.
 */
package zenrotra;

public class MFIUtil_CardInfoListWithSpStatusEventCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.mfi.CardInfoListWithSpStatusEventCallback,
		com.felicanetworks.mfc.mfi.BaseMfiEventCallback
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Felicanetworks.Mfc.Mfi.ICardInfoListWithSpStatusEventCallbackInvoker, MFCBindingLibrary\n" +
			"n_onSuccess:([Lcom/felicanetworks/mfc/mfi/CardInfoWithSpStatus;)V:GetOnSuccess_arrayLcom_felicanetworks_mfc_mfi_CardInfoWithSpStatus_Handler:Com.Felicanetworks.Mfc.Mfi.ICardInfoListWithSpStatusEventCallbackInvoker, MFCBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("MFCBindingLibrary.Services.MFIUtil+CardInfoListWithSpStatusEventCallback, MFCBindingLibrary", MFIUtil_CardInfoListWithSpStatusEventCallback.class, __md_methods);
	}

	public MFIUtil_CardInfoListWithSpStatusEventCallback ()
	{
		super ();
		if (getClass () == MFIUtil_CardInfoListWithSpStatusEventCallback.class)
			mono.android.TypeManager.Activate ("MFCBindingLibrary.Services.MFIUtil+CardInfoListWithSpStatusEventCallback, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onError (int p0, java.lang.String p1)
	{
		n_onError (p0, p1);
	}

	private native void n_onError (int p0, java.lang.String p1);


	/**
	 * The array reference is handed over directly, so an empty array reaches the managed side as
	 * an empty array.
	 */
	public void onSuccess (com.felicanetworks.mfc.mfi.CardInfoWithSpStatus[] p0)
	{
		n_onSuccess (p0);
	}

	private native void n_onSuccess (com.felicanetworks.mfc.mfi.CardInfoWithSpStatus[] p0);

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
