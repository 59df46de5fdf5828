/*
 * The handler of a Bluetooth controller, which hands its buttons to a ZeeButton.
 */
package src;

public interface ZeeBridge {

    void addZeeButton(ZeeButton button);
}
