/*
 * Exposes a set of string getters and setters plus result callbacks to JavaScript in an Android
 * WebView, forwarding every call to a managed peer object in the Mono runtime. The static block
 * registers the native methods with that runtime once, when the class loads. The constructor binds
 * each new Java object to its managed counterpart. Each annotated public method then just calls
 * its private native twin. The reference list keeps Java-side objects reachable for the managed
 * peer until it is cleared.
 */
package dorbedor;

public class JCNInterface
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Each newline-terminated entry reads name:JNI signature:handler, and each must match a native
	 * declaration below in both name and signature; the trailing empty string adds nothing.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getPan:()Ljava/lang/String;:__export__\n" +
			"n_setPan:(Ljava/lang/String;)V:__export__\n" +
			"n_getKameitenId:()Ljava/lang/String;:__export__\n" +
			"n_setKameitenId:(Ljava/lang/String;)V:__export__\n" +
			"n_getKameitenSubId:()Ljava/lang/String;:__export__\n" +
			"n_setKameitenSubId:(Ljava/lang/String;)V:__export__\n" +
			"n_getOneTimePassword:()Ljava/lang/String;:__export__\n" +
			"n_setOneTimePassword:(Ljava/lang/String;)V:__export__\n" +
			"n_onSuccess:(Ljava/lang/String;)V:__export__\n" +
			"n_onError:(Ljava/lang/String;Ljava/lang/String;)V:__export__\n" +
			"n_result3DSuccess:()V:__export__\n" +
			"n_result3DError:(Ljava/lang/String;Ljava/lang/String;)V:__export__\n" +
			"";
		// Runs once at class load, before any instance or native call exists, tying this Java
		// class to the named managed type and its method list.
		mono.android.Runtime.register ("ZennoTixNGTestTool.Droid.Services.JCNInterface, Suica.Droid", JCNInterface.class, __md_methods);
	}

	public JCNInterface ()
	{
		super ();
		// Only the exact class activates its managed peer with the no-argument constructor; a
		// subclass skips this so that its own constructor does the activation instead.
		if (getClass () == JCNInterface.class)
			mono.android.TypeManager.Activate ("ZennoTixNGTestTool.Droid.Services.JCNInterface, Suica.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Only methods that carry this annotation are callable from page script; every getter hands
	 * the managed return value straight back to script unchanged.
	 */
	@android.webkit.JavascriptInterface
	public java.lang.String getPan ()
	{
		return n_getPan ();
	}

	private native java.lang.String n_getPan ();

	@android.webkit.JavascriptInterface
	public void setPan (java.lang.String p0)
	{
		n_setPan (p0);
	}

	private native void n_setPan (java.lang.String p0);

	@android.webkit.JavascriptInterface
	public java.lang.String getKameitenId ()
	{
		return n_getKameitenId ();
	}

	private native java.lang.String n_getKameitenId ();

	@android.webkit.JavascriptInterface
	public void setKameitenId (java.lang.String p0)
	{
		n_setKameitenId (p0);
	}

	private native void n_setKameitenId (java.lang.String p0);

	@android.webkit.JavascriptInterface
	public java.lang.String getKameitenSubId ()
	{
		return n_getKameitenSubId ();
	}

	private native java.lang.String n_getKameitenSubId ();

	@android.webkit.JavascriptInterface
	public void setKameitenSubId (java.lang.String p0)
	{
		n_setKameitenSubId (p0);
	}

	private native void n_setKameitenSubId (java.lang.String p0);

	@android.webkit.JavascriptInterface
	public java.lang.String getOneTimePassword ()
	{
		return n_getOneTimePassword ();
	}

	private native java.lang.String n_getOneTimePassword ();

	@android.webkit.JavascriptInterface
	public void setOneTimePassword (java.lang.String p0)
	{
		n_setOneTimePassword (p0);
	}

	private native void n_setOneTimePassword (java.lang.String p0);

	@android.webkit.JavascriptInterface
	public void onSuccess (java.lang.String p0)
	{
		n_onSuccess (p0);
	}

	private native void n_onSuccess (java.lang.String p0);

	@android.webkit.JavascriptInterface
	public void onError (java.lang.String p0, java.lang.String p1)
	{
		n_onError (p0, p1);
	}

	private native void n_onError (java.lang.String p0, java.lang.String p1);

	@android.webkit.JavascriptInterface
	public void result3DSuccess ()
	{
		n_result3DSuccess ();
	}

	private native void n_result3DSuccess ();

	@android.webkit.JavascriptInterface
	public void result3DError (java.lang.String p0, java.lang.String p1)
	{
		n_result3DError (p0, p1);
	}

	private native void n_result3DError (java.lang.String p0, java.lang.String p1);

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use, and duplicates are kept as separate entries; each entry
	 * holds a strong Java reference for as long as it stays in the list.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated; called before any add, it does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
