/*
 * Stand-in for the Bluetooth controller's handler that GameCanvas loads by name. It keeps the
 * button it is given, where a test or a try can press it.
 */
package zeehandler;

import src.ZeeBridge;
import src.ZeeButton;

public class ZeeHandler implements ZeeBridge {

    public ZeeButton button;

    public void addZeeButton(ZeeButton button) {
        this.button = button;
    }
}
