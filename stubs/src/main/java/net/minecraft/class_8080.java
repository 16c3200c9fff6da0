// Stand-in for Minecraft's LimbAnimator (intermediary class_8080); not the real class.
package net.minecraft;

public class class_8080 {
    private float speed;

    public float method_48566() { return speed; }
    public void method_48567(float speed) { this.speed = speed; }
}
