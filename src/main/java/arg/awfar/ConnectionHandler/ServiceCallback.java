/*
 * Receives request results: onSuccess must be implemented, while onFail does nothing unless it is
 * overridden.
 */
package arg.awfar.ConnectionHandler;

public abstract class ServiceCallback {

    public abstract  void onSuccess(String response);
public void onFail(String Message){

};
}
