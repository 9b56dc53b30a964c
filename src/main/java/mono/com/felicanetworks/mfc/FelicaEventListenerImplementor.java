/*
 * Forwards FeliCa listener callbacks to native methods that are registered for the managed
 * implementor when the class loads; one callback is an error with code, message and AppInfo, the
 * other a finish signal. The constructor creates the managed peer, and refList holds strong
 * references to objects the runtime attaches.
 */
package mono.com.felicanetworks.mfc;

public class FelicaEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.FelicaEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_errorOccurred:(ILjava/lang/String;Lcom/felicanetworks/mfc/AppInfo;)V:GetErrorOccurred_ILjava_lang_String_Lcom_felicanetworks_mfc_AppInfo_Handler:Com.Felicanetworks.Mfc._FelicaEventListenerInvoker, MFCBindingLibrary\n" +
			"n_finished:()V:GetFinishedHandler:Com.Felicanetworks.Mfc._FelicaEventListenerInvoker, MFCBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Felicanetworks.Mfc._FelicaEventListenerImplementor, MFCBindingLibrary", FelicaEventListenerImplementor.class, __md_methods);
	}
	
	public FelicaEventListenerImplementor () {
		super ();
		// Checking the exact class keeps a subclass from being activated as this base type.
		if (getClass () == FelicaEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Felicanetworks.Mfc._FelicaEventListenerImplementor, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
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
		// Clearing empties the list but keeps it, so later additions reuse it; if nothing was
		// added yet, it does nothing.
		if (refList != null)
			refList.clear ();
	}
}
