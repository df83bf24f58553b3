// Stand-in for Minecraft's CameraType: first person or one of the third-person views.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
