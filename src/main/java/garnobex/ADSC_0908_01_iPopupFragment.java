/*
 * Dialog fragment whose onCreate and onCreateDialog run in managed code: registration binds both
 * to native methods, each constructor activates the managed peer, and refList keeps Java objects
 * alive for it.
 */
package garnobex;

public class ADSC_0908_01_iPopupFragment
	extends crc64ffd8fef0348bdbf2.ReactiveDialogFragmentBase
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime.
	static {
		// The second entry binds onCreateDialog rather than a view callback; each line is name:JNI
		// signature:handler getter.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onCreateDialog:(Landroid/os/Bundle;)Landroid/app/Dialog;:GetOnCreateDialog_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("Suica.Droid.Fragments.ADSC_0908_01_iPopupFragment, Suica.Droid", ADSC_0908_01_iPopupFragment.class, __md_methods);
	}


	public ADSC_0908_01_iPopupFragment ()
	{
		super ();
		// Activation happens only when this exact class is built, leaving Java subclasses to
		// activate their own managed types.
		if (getClass () == ADSC_0908_01_iPopupFragment.class)
			mono.android.TypeManager.Activate ("Suica.Droid.Fragments.ADSC_0908_01_iPopupFragment, Suica.Droid", "", this, new java.lang.Object[] {  });
	}


	public ADSC_0908_01_iPopupFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// The Int32 signature matches the managed constructor that takes contentLayoutId.
		if (getClass () == ADSC_0908_01_iPopupFragment.class)
			mono.android.TypeManager.Activate ("Suica.Droid.Fragments.ADSC_0908_01_iPopupFragment, Suica.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public void onCreate (android.os.Bundle bundle)
	{
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	public android.app.Dialog onCreateDialog (android.os.Bundle bundle)
	{
		// The dialog is built entirely by the managed handler; no Java default applies.
		return n_onCreateDialog (bundle);
	}

	private native android.app.Dialog n_onCreateDialog (android.os.Bundle bundle);


	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list exists only after the first reference is added.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}


	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}

	// References kept alive on behalf of the managed peer.
	private java.util.ArrayList refList;
}
