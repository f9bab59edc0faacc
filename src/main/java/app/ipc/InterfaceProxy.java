/*
 * Client-side Binder proxy. Callers take a Parcel stamped with the interface descriptor from
 * createRequestParcel, fill it, then pass it with a transaction code to transactWithReply. That
 * method always recycles the request and returns the reply for the caller to read and recycle.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceProxy implements IInterface {
    public final String mDescriptor;
    public final IBinder mRemote;

    public InterfaceProxy(IBinder impl, String descriptor) {
        this.mRemote = impl;
        this.mDescriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.mRemote;
    }

    public final Parcel createRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.mDescriptor);
        return data;
    }

    /**
     * readException rethrows any exception the remote side wrote into the reply; on a
     * RuntimeException the reply is recycled before the exception propagates.
     */
    public final Parcel transactWithReply(Parcel data, int transactionCode) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.mRemote.transact(transactionCode, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException ex) {
            reply.recycle();
            throw ex;
        } finally {
            data.recycle();
        }
    }
}
