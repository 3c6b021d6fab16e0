/*
 * Starts a client console: it looks up the server's RemoteControl in the RMI registry, hands it to
 * a ControlFrame, and then asks the frame to show the current state.
 */
package net.sourceforge.quanevio.remote;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import net.sourceforge.quanevio.util.ExtendedProperties;

public class RemoteConsole {
  private final RemoteControl remoteControl;

  @SuppressWarnings({"ConstantConditions"})
  public RemoteConsole(String host, int port) throws MalformedURLException, RemoteException, NotBoundException {
    // For host localhost and the default port, this looks up
    // //localhost:29569/QuaneVioRemoteControl.
    remoteControl = (RemoteControl) Naming.lookup("//" + host + ":" + port + "/" + RemoteControl.RMI_BINDING_NAME);
  }

  public RemoteControl getRemoteControl() {
    return remoteControl;
  }

  /**
   * Host and port are read from the system properties "host" and "port".
   */
  public static void main(String[] args) throws Exception {
    final ExtendedProperties<String, String> extProps = ExtendedProperties.createFrom(System.getProperties());
    // Falls back to localhost and RemoteControl.DEFAULT_RMI_PORT when the properties are absent.
    String host = extProps.get("host", "localhost");
    int port = extProps.getInt("port", RemoteControl.DEFAULT_RMI_PORT);

    RemoteConsole console = new RemoteConsole(host, port);

    ControlFrame controlFrame = new ControlFrame(console.getRemoteControl());
    controlFrame.refreshState();
  }
}
