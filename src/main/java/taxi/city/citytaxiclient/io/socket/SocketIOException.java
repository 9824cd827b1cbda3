/*
 * A checked exception that carries only a message; SocketIO uses it to report connection errors.
 */
package taxi.city.citytaxiclient.io.socket;

public class SocketIOException extends Exception {

    public SocketIOException(String message) {
        super(message);
    }
}
