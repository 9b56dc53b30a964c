/*
 * Bridges an Android fragment's creation callbacks to a managed implementation in the Mono
 * runtime. Loading the class registers the two native callbacks. Either constructor binds the Java
 * instance to its managed peer. onCreate and onCreateView pass their arguments straight through,
 * so the managed side decides which view is returned.
 */
package galrito;

public class ADSC_0201_01Fragment
	extends garnobex.SuicaReactiveFragmentBase_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("Suica.Droid.Fragments.ADSC_02.ADSC_0201_01Fragment, Suica.Droid", ADSC_0201_01Fragment.class, __md_methods);
	}

	public ADSC_0201_01Fragment ()
	{
		super ();
		// Only the exact class activates its managed peer here, so a subclass does not get a
		// second activation from this constructor.
		if (getClass () == ADSC_0201_01Fragment.class)
			mono.android.TypeManager.Activate ("Suica.Droid.Fragments.ADSC_02.ADSC_0201_01Fragment, Suica.Droid", "", this, new java.lang.Object[] {  });
	}


	public ADSC_0201_01Fragment (int p0)
	{
		super (p0);
		// Same guard as above; p0 goes both to the base constructor and to the managed constructor
		// whose single parameter is System.Int32.
		if (getClass () == ADSC_0201_01Fragment.class)
			mono.android.TypeManager.Activate ("Suica.Droid.Fragments.ADSC_02.ADSC_0201_01Fragment, Suica.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] {  p0 });
	}


	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	public android.view.View onCreateView (android.view.LayoutInflater p0, android.view.ViewGroup p1, android.os.Bundle p2)
	{
		return n_onCreateView (p0, p1, p2);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater p0, android.view.ViewGroup p1, android.os.Bundle p2);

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
