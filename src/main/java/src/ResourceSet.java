/*
 * The images of one name, each loaded on first use with GameUtils.loadImage and dropped again on
 * release.
 */
package src;

import javax.microedition.lcdui.Image;

public final class ResourceSet {
    private String name;
    private Image[] images = new Image[4];

    public ResourceSet(String name) {
        this.name = name;
    }

    public Image get(int index) {
        if (images[index] == null) {
            images[index] = GameUtils.loadImage(name, index);
        }
        return images[index];
    }

    public void release() {
        images = new Image[images.length];
    }
}
