/*
 * Wraps one socket.io client socket for a single server URL and turns its events into calls on an
 * IOCallback. The constructor only builds the socket. connect() registers the listeners and then
 * opens the connection, and isConnected() and disconnect() act on that same socket.
 */
package taxi.city.citytaxiclient.io.socket;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The app's socket client; the work is done by the socket.io client library.
 */
public class SocketIO {

    private final Socket socket;

    /**
     * A URL the library cannot parse surfaces as MalformedURLException carrying the parser's
     * message, so callers handle a single checked exception.
     */
    public SocketIO(String url) throws MalformedURLException {
        try {
            socket = IO.socket(url);
        } catch (URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
    }

    /**
     * Connects; connection changes and every event of the server reach the callback.
     */
    public void connect(final IOCallback callback) {
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callback.onConnect();
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callback.onDisconnect();
            }
        });
        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // When the library passes no detail with the error, the fixed text "connect error"
                // is used instead.
                callback.onError(new SocketIOException(args.length > 0 ? String.valueOf(args[0]) : "connect error"));
            }
        });
        // The first argument is the event name and the rest are its payload, so an event with two
        // values reaches the callback with a two-element array.
        socket.onAnyIncoming(new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callback.on((String) args[0], null, Arrays.copyOfRange(args, 1, args.length));
            }
        });
        // Listeners are attached before connecting, so an early connect or error event has
        // somewhere to go.
        socket.connect();
    }

    public boolean isConnected() {
        return socket.connected();
    }

    public void disconnect() {
        socket.disconnect();
    }
}
