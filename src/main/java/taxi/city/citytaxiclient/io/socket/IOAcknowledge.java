/*
 * Single-method callback that receives any number of arguments as an acknowledgement.
 */
package taxi.city.citytaxiclient.io.socket;

public interface IOAcknowledge {

	public void ack(Object... args);

}
