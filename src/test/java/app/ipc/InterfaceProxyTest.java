/*
 * Checks a small Binder pairing: a proxy writes a request parcel and a stub answers it. It also
 * checks that a CallbackHandler gives its callback the first chance at each message.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import app.callback.HandlerCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterfaceProxyTest {
    static final String DESCRIPTOR = "app.ipc.Counter";

    /** Answers code 1 with the number it was sent, doubled. */
    static final class DoublingStub extends InterfaceStub {
        DoublingStub() {
            super(DESCRIPTOR);
        }

        @Override
        public boolean handleTransaction(int code, Parcel data, Parcel reply) {
            // Unknown transaction codes are refused with false, as Binder's onTransact convention
            // expects.
            if (code != 1) {
                return false;
            }
            // The reply begins with the no-exception header. callDouble reads the int right away,
            // so transactWithReply must already have consumed that header.
            reply.writeNoException();
            reply.writeInt(data.readInt() * 2);
            return true;
        }
    }

    /**
     * The caller owns the reply parcel and recycles it even if reading fails.
     */
    static int callDouble(InterfaceProxy proxy, int value) throws RemoteException {
        Parcel data = proxy.createRequestParcel();
        data.writeInt(value);
        Parcel reply = proxy.transactWithReply(data, 1);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Test
    public void proxyCallsStubAndReadsReply() throws RemoteException {
        DoublingStub stub = new DoublingStub();
        // The stub returns itself for its own descriptor, so a caller in the same process can use
        // it without a proxy.
        assertEquals(stub, stub.queryLocalInterface(DESCRIPTOR));
        // The proxy sends 21 with code 1, and the stub replies with 42.
        assertEquals(42, callDouble(new InterfaceProxy(stub, DESCRIPTOR), 21));
    }

    @Test
    public void wrongInterfaceTokenIsRefused() {
        InterfaceProxy proxy = new InterfaceProxy(new DoublingStub(), "app.ipc.Other");
        // The proxy's descriptor differs from the stub's, so the stub refuses the call with a
        // SecurityException.
        assertThrows(SecurityException.class, () -> callDouble(proxy, 21));
    }

    @Test
    public void callbackSeesMessagesFirst() {
        List<String> seen = new ArrayList<>();
        HandlerCallback callback = msg -> {
            seen.add("callback " + msg.what);
            // Returning true for message 1 consumes it, so handleMessage sees only message 2.
            return msg.what == 1;
        };
        CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), callback) {
            @Override
            public void handleMessage(Message msg) {
                seen.add("handler " + msg.what);
            }
        };
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(2);
        // Idling the main looper delivers both queued messages in order before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("callback 1", "callback 2", "handler 2"), seen);
    }
}
