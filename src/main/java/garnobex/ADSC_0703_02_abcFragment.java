/*
 * Gives an Android fragment a managed peer: loading the class registers the type and its onCreate
 * and onCreateView bindings with the mono.android runtime, both constructors activate the peer
 * after the base constructor, and each callback is a single native call.
 */
package garnobex;

public class ADSC_0703_02_abcFragment
	extends GreenFragmentBase_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		// Registration ties the managed type name to this Java class and its method list before
		// any instance exists.
		mono.android.Runtime.register ("Suica.Droid.Fragments.ADSC_0703_02_abcFragment, Suica.Droid", ADSC_0703_02_abcFragment.class, __md_methods);
	}


	public ADSC_0703_02_abcFragment ()
	{
		super ();
		// An exact-class test guards activation, so subclasses do not activate this managed type.
		if (getClass () == ADSC_0703_02_abcFragment.class)
			mono.android.TypeManager.Activate ("Suica.Droid.Fragments.ADSC_0703_02_abcFragment, Suica.Droid", "", this, new java.lang.Object[] {  });
	}

	public ADSC_0703_02_abcFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ADSC_0703_02_abcFragment.class)
			mono.android.TypeManager.Activate ("Suica.Droid.Fragments.ADSC_0703_02_abcFragment, Suica.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public void onCreate (android.os.Bundle bundle)
	{
		// The saved-state Bundle may be null on first creation and is passed on unchanged.
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle bundle)
	{
		return n_onCreateView (inflater, container, bundle);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle bundle);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Because the list is created lazily, fragments that never receive references allocate no
		// list.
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
