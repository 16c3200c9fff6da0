// Stand-in for MCEF's MCEFRenderer; not the real mod (no browser engine runs here).
package com.cinemamod.mcef;

public class MCEFRenderer {
    int textureId;

    public int getTextureID() { return textureId; }
}
