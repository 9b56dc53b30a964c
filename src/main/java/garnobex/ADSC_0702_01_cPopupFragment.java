/*
 * Links an Android dialog fragment to a managed peer: the static block registers it and its two
 * callbacks with the mono.android runtime, the constructors activate the managed object, and
 * onCreate and onCreateDialog hand their Bundle to native code.
 */
package garnobex;

public class ADSC_0702_01_cPopupFragment
	extends crc64ffd8fef0348bdbf2.ReactiveDialogFragmentBase_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Here the second binding is onCreateDialog, which returns android.app.Dialog rather than
		// a View.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onCreateDialog:(Landroid/os/Bundle;)Landroid/app/Dialog;:GetOnCreateDialog_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("Suica.Droid.Fragments.ADSC_0702_01_cPopupFragment, Suica.Droid", ADSC_0702_01_cPopupFragment.class, __md_methods);
	}


	public ADSC_0702_01_cPopupFragment ()
	{
		super ();
		// Only an instance whose class is exactly this one is activated here.
		if (getClass () == ADSC_0702_01_cPopupFragment.class)
			mono.android.TypeManager.Activate ("Suica.Droid.Fragments.ADSC_0702_01_cPopupFragment, Suica.Droid", "", this, new java.lang.Object[] {  });
	}

	public ADSC_0702_01_cPopupFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ADSC_0702_01_cPopupFragment.class)
			mono.android.TypeManager.Activate ("Suica.Droid.Fragments.ADSC_0702_01_cPopupFragment, Suica.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public void onCreate (android.os.Bundle bundle)
	{
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	/**
	 * The Dialog comes entirely from the native side; nothing is built in Java.
	 */
	public android.app.Dialog onCreateDialog (android.os.Bundle bundle)
	{
		return n_onCreateDialog (bundle);
	}

	private native android.app.Dialog n_onCreateDialog (android.os.Bundle bundle);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list starts null and is created when the first reference is added.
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
