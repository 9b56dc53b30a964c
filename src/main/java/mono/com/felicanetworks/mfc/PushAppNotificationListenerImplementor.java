/*
 * Receives push app notifications for managed code: pushAppNotified passes the segment straight to
 * a native method whose handler is registered, under a managed type name, when the class
 * initializes.
 */
package mono.com.felicanetworks.mfc;

public class PushAppNotificationListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.felicanetworks.mfc.PushAppNotificationListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_pushAppNotified:(Lcom/felicanetworks/mfc/PushNotifyAppSegment;)V:GetPushAppNotified_Lcom_felicanetworks_mfc_PushNotifyAppSegment_Handler:Com.Felicanetworks.Mfc.IPushAppNotificationListenerInvoker, MFCBindingLibrary\n" +
			"";
		// Registration runs once per class load, so the descriptor string must already be built
		// above.
		mono.android.Runtime.register ("Com.Felicanetworks.Mfc.IPushAppNotificationListenerImplementor, MFCBindingLibrary", PushAppNotificationListenerImplementor.class, __md_methods);
	}
	
	public PushAppNotificationListenerImplementor () {
		super ();
		if (getClass () == PushAppNotificationListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Felicanetworks.Mfc.IPushAppNotificationListenerImplementor, MFCBindingLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void pushAppNotified (com.felicanetworks.mfc.PushNotifyAppSegment p0)
	{
		n_pushAppNotified (p0);
	}
	private native void n_pushAppNotified (com.felicanetworks.mfc.PushNotifyAppSegment p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily on the first reference, so instances that never receive one
		// allocate nothing.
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
