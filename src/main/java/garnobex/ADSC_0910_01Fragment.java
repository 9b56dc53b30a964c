/*
 * Android fragment whose onCreate, onCreateView and onResume all run in managed code: the static
 * block binds the three to native methods, constructors activate the managed peer, and refList
 * keeps Java objects alive for it.
 */
package garnobex;

public class ADSC_0910_01Fragment
	extends garnobex.SuicaReactiveFragmentBase_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime.
	static {
		// Three entries, name:JNI signature:handler getter each; the onResume line has an empty
		// argument list and void return.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"";
		mono.android.Runtime.register ("Suica.Droid.Fragments.ADSC_0910_01Fragment, Suica.Droid", ADSC_0910_01Fragment.class, __md_methods);
	}


	public ADSC_0910_01Fragment ()
	{
		super ();
		// Only an exact instance activates; a Java subclass activates its own managed type, and
		// the empty signature picks the parameterless constructor.
		if (getClass () == ADSC_0910_01Fragment.class)
			mono.android.TypeManager.Activate ("Suica.Droid.Fragments.ADSC_0910_01Fragment, Suica.Droid", "", this, new java.lang.Object[] {  });
	}


	public ADSC_0910_01Fragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// The Int32 signature selects the managed constructor that takes contentLayoutId.
		if (getClass () == ADSC_0910_01Fragment.class)
			mono.android.TypeManager.Activate ("Suica.Droid.Fragments.ADSC_0910_01Fragment, Suica.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	public void onCreate (android.os.Bundle bundle)
	{
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle bundle)
	{
		// The view comes wholly from the managed handler.
		return n_onCreateView (inflater, container, bundle);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle bundle);


	public void onResume ()
	{
		// Each resume is forwarded with no Java work of its own; this is the one callback beyond
		// creation that this fragment binds.
		n_onResume ();
	}

	private native void n_onResume ();


	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is built on first use and keeps duplicates.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}


	public void monodroidClearReferences ()
	{
		// Clearing leaves the list allocated for later additions.
		if (refList != null)
			refList.clear ();
	}

	// References kept alive on behalf of the managed peer.
	private java.util.ArrayList refList;
}
