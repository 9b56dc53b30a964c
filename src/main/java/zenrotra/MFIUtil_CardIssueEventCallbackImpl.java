/*
 * Forwards the outcome delivered through the CardIssueEventCallback interface to a managed handler
 * in the Mono runtime. Registration of both native callbacks happens at class load, and the
 * constructor connects the instance to its managed peer. An error passes an int code and a
 * message; a success passes one Card.
 */
package zenrotra;

public class MFIUtil_CardIssueEventCallbackImpl
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.mfi.CardIssueEventCallback,
		com.felicanetworks.mfc.mfi.BaseMfiEventCallback
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Felicanetworks.Mfc.Mfi._CardIssueEventCallbackInvoker, MFCBindingLibrary\n" +
			"n_onSuccess:(Lcom/felicanetworks/mfc/mfi/Card;)V:GetOnSuccess_Lcom_felicanetworks_mfc_mfi_Card_Handler:Com.Felicanetworks.Mfc.Mfi._CardIssueEventCallbackInvoker, MFCBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("MFCBindingLibrary.Services.MFIUtil+CardIssueEventCallbackImpl, MFCBindingLibrary", MFIUtil_CardIssueEventCallbackImpl.class, __md_methods);
	}

	public MFIUtil_CardIssueEventCallbackImpl ()
	{
		super ();
		// Only a direct instance of this class triggers activation; subclasses rely on their own
		// constructors.
		if (getClass () == MFIUtil_CardIssueEventCallbackImpl.class)
			mono.android.TypeManager.Activate ("MFCBindingLibrary.Services.MFIUtil+CardIssueEventCallbackImpl, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onError (int p0, java.lang.String p1)
	{
		n_onError (p0, p1);
	}

	private native void n_onError (int p0, java.lang.String p1);


	/**
	 * The Card goes to the managed handler without inspection or copying on the Java side.
	 */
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
