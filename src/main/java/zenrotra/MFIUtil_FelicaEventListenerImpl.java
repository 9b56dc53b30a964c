/*
 * Lets managed Mono code receive the library's listener callbacks: class loading registers the
 * native methods with the runtime, the constructor activates the managed peer, and each callback
 * forwards its arguments unchanged to its native counterpart.
 */
package zenrotra;


public class MFIUtil_FelicaEventListenerImpl
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.FelicaEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// One newline-ended entry per native method gives its name, JNI signature, handler getter
		// and invoker type; the string must be complete before register below reads it.
		__md_methods = 
			"n_errorOccurred:(ILjava/lang/String;Lcom/felicanetworks/mfc/AppInfo;)V:GetErrorOccurred_ILjava_lang_String_Lcom_felicanetworks_mfc_AppInfo_Handler:Com.Felicanetworks.Mfc._FelicaEventListenerInvoker, MFCBindingLibrary\n" +
			"n_finished:()V:GetFinishedHandler:Com.Felicanetworks.Mfc._FelicaEventListenerInvoker, MFCBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("MFCBindingLibrary.Services.MFIUtil+FelicaEventListenerImpl, MFCBindingLibrary", MFIUtil_FelicaEventListenerImpl.class, __md_methods);
	}


	public MFIUtil_FelicaEventListenerImpl ()
	{
		super ();
		// Only an instance of exactly this class activates the managed peer here, so a subclass
		// can activate its own managed type instead.
		if (getClass () == MFIUtil_FelicaEventListenerImpl.class)
			mono.android.TypeManager.Activate ("MFCBindingLibrary.Services.MFIUtil+FelicaEventListenerImpl, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}


	public void errorOccurred (int p0, java.lang.String p1, com.felicanetworks.mfc.AppInfo p2)
	{
		n_errorOccurred (p0, p1, p2);
	}

	private native void n_errorOccurred (int p0, java.lang.String p1, com.felicanetworks.mfc.AppInfo p2);


	public void finished ()
	{
		n_finished ();
	}

	private native void n_finished ();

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
