/*
 * Receives the buttons of a Bluetooth controller.
 */
package src;

public interface ZeeButton {

    void buttonPressed(int button);

    void buttonReleased(int button);
}
