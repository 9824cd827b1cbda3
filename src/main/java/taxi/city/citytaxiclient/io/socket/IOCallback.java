/*
 * Listener for socket activity: JSON or text messages and named events with an acknowledgement
 * handle, plus connect, disconnect and errors.
 */
package taxi.city.citytaxiclient.io.socket;

import org.json.JSONObject;

public interface IOCallback {

	public void onMessage(JSONObject json, IOAcknowledge ack);

	public void onMessage(String data, IOAcknowledge ack);

	public void onError(SocketIOException socketIOException);

	public void onDisconnect();

	public void onConnect();

	public void on(String event, IOAcknowledge ack, Object... args);

}
