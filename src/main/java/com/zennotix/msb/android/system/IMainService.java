/*
 * Binder IPC contract for the main service with two calls, quitting and passing an action string
 * with an optional Bundle. Stub is the service side: onTransact decodes incoming parcels and calls
 * the implementation, while Proxy, handed out by asInterface for remote binders, encodes the same
 * calls. Both sides must agree on the descriptor, the transaction codes and the order of values in
 * each parcel.
 */
package com.zennotix.msb.android.system;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * メインサービスのIPCインタフェース.
 */
public interface IMainService extends IInterface {
	/**
	 * アプリの終了.
	 */
	void quit() throws RemoteException;

	/**
	 * バンドルの送信.
	 */
	void putBundle(String action, Bundle bundle) throws RemoteException;

	/**
	 * IMainServiceスタブ.
	 */
	public static abstract class Stub extends Binder implements IMainService {
		/**
		 * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
		 * so both sides must use the same string.
		 */
		private static final String DESCRIPTOR = 
				"com.zennotix.msb.android.system.IMainService";
		
		/**
		 * Constant Parameters.
		 */
		static final int TRANSACTION_quit = (IBinder.FIRST_CALL_TRANSACTION + 0);
		/**
		 * These codes select the case in onTransact and must be the same ones Proxy sends.
		 */
		static final int TRANSACTION_putBundle = (IBinder.FIRST_CALL_TRANSACTION + 1);

		/**
		 * supply interface.
		 */
		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object for callers in
			// the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * supply asinterface.
		 */
		public static IMainService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			
			// In the same process the binder returns the Stub itself, so calls skip parceling;
			// otherwise a Proxy wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			
			if (((iin != null)&&(iin instanceof IMainService))) {
				return ((IMainService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		/**
		 * トランザクションの処理.
		 */
		@Override
		public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_putBundle:
					data.enforceInterface(DESCRIPTOR);
					// Reads mirror Proxy.putBundle: the string, then an int flag, then the Bundle
					// only when the flag is non-zero, else null.
					putBundle(data.readString(), (data.readInt() !=0)
					? Bundle.CREATOR.createFromParcel(data): null);
					reply.writeNoException();
					return true;
				case TRANSACTION_quit:
					data.enforceInterface(DESCRIPTOR);
					quit();
					reply.writeNoException();
					return true;
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Aidl実装のProxy.
		 */
		private static class Proxy implements IMainService {
			private IBinder mRemote;
			
			/**
			 * BinderをProxyに接続.
			 */
			Proxy(final IBinder obj) {
				mRemote = obj;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * アプリの終了.
			 */
			@Override
			public void quit() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_quit, _data, _reply, 0);
					// readException rethrows any exception the remote side wrote into the reply.
					_reply.readException();
				} finally {
					// Pooled parcels are recycled in finally even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void putBundle(String action, Bundle bundle) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(action);
					// The 1 or 0 flag tells onTransact whether Bundle contents follow.
					if	( bundle != null) {
					_data.writeInt(1);
						bundle.writeToParcel(_data, 0);
					}else{
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_putBundle, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
